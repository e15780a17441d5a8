package com.mivinex.app

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * JS-facing control for the dedicated-monitor flag that BootReceiver reads on boot, and for the
 * notice that its relaunch posts.
 */
class MonitorServiceModule(private val ctx: ReactApplicationContext) :
    ReactContextBaseJavaModule(ctx) {

  override fun getName() = "FVMonitor"

  @ReactMethod
  fun setDedicated(on: Boolean, promise: Promise) {
    BootReceiver.setDedicated(ctx, on)
    promise.resolve(null)
  }

  @ReactMethod
  fun clearRelaunchNotice(promise: Promise) {
    BootReceiver.clearRelaunchNotice(ctx)
    promise.resolve(null)
  }
}
