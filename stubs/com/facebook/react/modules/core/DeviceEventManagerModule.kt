/*
 * Stand-in for React Native's DeviceEventManagerModule: the emitter through which native modules
 * send events to JS. ReactApplicationContext.getJSModule hands out its implementation.
 */
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  fun interface RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?)
  }
}
