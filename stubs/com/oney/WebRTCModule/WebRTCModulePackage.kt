/*
 * Stand-ins for react-native-webrtc's package and options (its source needs React Native's
 * runtime): the autolinked package that makes WebRTCModule, and the options through which the app
 * hands WebRTC its audio device module.
 */
package com.oney.WebRTCModule

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import org.webrtc.audio.JavaAudioDeviceModule

class WebRTCModulePackage : ReactPackage {
  override fun createNativeModules(ctx: ReactApplicationContext): List<NativeModule> =
    listOf(WebRTCModule(ctx))

  override fun createViewManagers(ctx: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}

class WebRTCModuleOptions {
  var audioDeviceModule: JavaAudioDeviceModule? = null

  companion object {
    private val instance = WebRTCModuleOptions()

    @JvmStatic fun getInstance(): WebRTCModuleOptions = instance
  }
}
