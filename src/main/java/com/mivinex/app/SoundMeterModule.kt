/*
 * Forwards JS calls under the name "FVSoundMeter" to the SoundMeter singleton, resolving each
 * promise with null once the call returns. Creating the module stores its context in
 * SoundMeter.react, which SoundMeter needs before it can emit events. invalidate stops measuring
 * when the module is torn down.
 */
package com.mivinex.app

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * JS-facing control for SoundMeter.
 */
class SoundMeterModule(ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

  init {
    // This overwrites any earlier context, so events go to the most recently created module's
    // context.
    SoundMeter.react = ctx
  }

  override fun getName() = "FVSoundMeter"

  @ReactMethod
  fun start(promise: Promise) {
    SoundMeter.start()
    promise.resolve(null)
  }

  @ReactMethod
  fun stop(promise: Promise) {
    SoundMeter.stop()
    promise.resolve(null)
  }

  /**
   * Pauses the meter's own microphone recording; WebRTC samples are still
   * measured.
   */
  @ReactMethod
  fun pauseOwnRecording(promise: Promise) {
    SoundMeter.pauseOwn()
    promise.resolve(null)
  }

  @ReactMethod
  fun resumeOwnRecording(promise: Promise) {
    SoundMeter.resumeOwn()
    promise.resolve(null)
  }

  override fun invalidate() {
    SoundMeter.stop()
    super.invalidate()
  }

  /**
   * These are empty because they exist only so JS event emitters can register; events are sent
   * regardless of listener count.
   */
  @ReactMethod fun addListener(eventName: String) {}
  @ReactMethod fun removeListeners(count: Double) {}
}
