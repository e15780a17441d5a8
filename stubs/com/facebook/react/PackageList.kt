/*
 * Stand-in for React Native's generated PackageList: the packages of the autolinked libraries, here
 * react-native-webrtc's (itself a stand-in).
 */
package com.facebook.react

import android.app.Application
import com.oney.WebRTCModule.WebRTCModulePackage

class PackageList(application: Application) {
  val packages: ArrayList<ReactPackage>
    get() = arrayListOf(WebRTCModulePackage())
}
