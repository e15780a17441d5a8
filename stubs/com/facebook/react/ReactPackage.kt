/* Stand-in for React Native's ReactPackage: what a package gives the React host. */
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

interface ReactPackage {
  fun createNativeModules(ctx: ReactApplicationContext): List<NativeModule>

  fun createViewManagers(ctx: ReactApplicationContext): List<ViewManager<*, *>>
}
