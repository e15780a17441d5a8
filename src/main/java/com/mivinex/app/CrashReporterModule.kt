/*
 * Lets JS fetch the crash report that CrashReporter's handler wrote on an earlier run. Each call
 * consumes the report, because take deletes the file, and the promise resolves null when none is
 * pending.
 */
package com.mivinex.app

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/** Exposes any pending on-disk crash report to JS. */
class CrashReporterModule(private val ctx: ReactApplicationContext) :
  ReactContextBaseJavaModule(ctx) {

  override fun getName() = "FVCrash"

  @ReactMethod
  fun takeLastCrash(promise: Promise) {
    try {
      promise.resolve(CrashReporter.take(ctx))
    } catch (e: Exception) {
      promise.reject("crash_read", e)
    }
  }
}
