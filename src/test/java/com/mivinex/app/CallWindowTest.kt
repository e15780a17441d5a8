/*
 * Covers FVCallWindow's picture-in-picture, full-screen-intent and lock-screen handling on a
 * launched MainActivity. PiP settings go through the module into CallWindow's shared pipParams and
 * pipAspect. The activity's PiP mode changes are both returned by isInPip and sent to JS as
 * fvPipMode events. fitPipToVideo sizes PiP from the larger of two WebRTCViews. An incoming-call
 * push on a locked phone makes the next activity show over the lock screen and keep the screen on
 * until setOverLockScreen(false).
 */
package com.mivinex.app

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.provider.Settings
import android.util.Rational
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.widget.FrameLayout
import com.oney.WebRTCModule.WebRTCView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CallWindowTest : AppTest() {
  private val window get() = module<CallWindowModule>("FVCallWindow")

  /**
   * Inside this extension, window is the activity's Window and not the module property, because
   * the extension receiver is searched first.
   */
  private fun MainActivity.keptOn() =
    window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

  @Test fun enterPipUsesTheParamsAndPipModeChangesReachJs() {
    val activity = launch()
    val pipEvents = events("fvPipMode")
    window.setPipAllowed(true)
    assertEquals(true, JsPromise().also { window.enterPip(it) }.value)
    assertTrue(activity.isInPictureInPictureMode)
    // Allowing PiP also turns on auto-enter in the shared params.
    assertTrue(CallWindow.pipParams()!!.isAutoEnterEnabled)

    activity.onPictureInPictureModeChanged(true, Configuration())
    assertEquals(true, JsPromise().also { window.isInPip(it) }.value)
    activity.onPictureInPictureModeChanged(false, Configuration())
    // The events arrive in order: entering PiP, then leaving it.
    assertEquals(listOf(true, false), pipEvents)
    assertEquals(false, JsPromise().also { window.isInPip(it) }.value)
  }

  @Test fun fitPipToVideoTakesTheLargestViewRotatedAndClamped() {
    val activity = launch()
    val small = WebRTCView(activity).apply { onFrameResolutionChanged(320, 180, 0) }
    // A rotation of 90 swaps the 640x480 frame to 480x640, so the aspect is 480/640 = 0.75.
    val large = WebRTCView(activity).apply { onFrameResolutionChanged(640, 480, 90) }
    activity.setContentView(FrameLayout(activity).apply {
      addView(small, LayoutParams(160, 90))
      addView(large, LayoutParams(1080, 1920))
    })
    idle()
    assertEquals(0.75, JsPromise().also { window.fitPipToVideo(it) }.value as Double, 1e-6)
    assertEquals(Rational(480, 640), CallWindow.pipAspect)

    large.onFrameResolutionChanged(3000, 1000, 180)
    // A rotation of 180 keeps the frame at 3000x1000. Its ratio of 3.0 is over the platform's PiP
    // limit, so it is clamped to 2.39.
    assertEquals(2.39, JsPromise().also { window.fitPipToVideo(it) }.value as Double, 1e-6)

    window.setPipAllowed(false)
    // Disallowing PiP resets the aspect to 16:9 and turns auto-enter off.
    assertEquals(Rational(16, 9), CallWindow.pipAspect)
    assertFalse(CallWindow.pipParams()!!.isAutoEnterEnabled)
  }

  @Test fun fullScreenPermissionAndItsSettings() {
    launch()
    val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The expected value is whatever the platform's NotificationManager answers, so the module
    // passes that answer through unchanged.
    assertEquals(nm.canUseFullScreenIntent(), JsPromise().also { window.canUseFullScreen(it) }.value)
    window.openFullScreenSettings(JsPromise())
    assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, shadowOf(app).nextStartedActivity.action)
  }

  @Test fun ringingCallOnALockedPhoneShowsOverTheLockScreenUntilTurnedOff() {
    // The keyguard is locked and the call push is handled before launch, so the activity is
    // created with a call already ringing.
    shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setKeyguardLocked(true)
    app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
      .putExtra("type", "incoming_call").putExtra("callId", "c9"))
    idle()
    val activity = launch()
    assertTrue(shadowOf(activity).showWhenLocked)
    assertTrue(shadowOf(activity).turnScreenOn)
    assertTrue(activity.keptOn())

    // Turning this off clears both show-when-locked and keep-screen-on, and turning it back on
    // restores both.
    window.setOverLockScreen(false)
    assertFalse(shadowOf(activity).showWhenLocked)
    assertFalse(activity.keptOn())
    window.setOverLockScreen(true)
    assertTrue(shadowOf(activity).showWhenLocked)
    assertTrue(activity.keptOn())
  }
}
