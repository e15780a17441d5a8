/*
 * Holds the picture-in-picture and lock-screen state for calls in one process-wide object;
 * CallWindowModule writes pipAllowed, pipAspect and react into it. The fields are volatile because
 * JS-called methods write them while the UI thread reads them. pipParams turns the current aspect
 * and permission into system params, and fitVideo finds a new aspect from the received video.
 * ringing and syncFromNotification read the ring notifications on the call channel to decide
 * whether to show the activity over the lock screen, which setOverLockScreen switches on or off.
 */
package com.mivinex.app

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.PictureInPictureParams
import android.content.Context
import android.os.Build
import android.util.Log
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Picture-in-picture and lock-screen state for calls, in one place.
 */
object CallWindow {
  /**
   * Must match the channel id that CallPushReceiver posts rings on, or ringing never sees them.
   */
  private const val RING_CHANNEL = "calls_ring_v2"

  /** Whether the activity is currently in picture-in-picture mode. */
  @Volatile
  var inPip: Boolean = false

  /** Whether the call may enter picture-in-picture automatically. */
  @Volatile
  var pipAllowed: Boolean = false

  /** React context used to report picture-in-picture changes to JS. */
  @Volatile
  var react: ReactApplicationContext? = null

  /** Aspect ratio used for the picture-in-picture window. */
  @Volatile
  var pipAspect: Rational = Rational(16, 9)

  /**
   * inPip is updated even when JS cannot be reached; the fvPipMode event goes out only while a
   * React instance is active, so JS can ask isInPip for the current value.
   */
  fun pipModeChanged(on: Boolean) {
    inPip = on
    val rn = react ?: return
    if (!rn.hasActiveReactInstance()) return
    rn.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("fvPipMode", on)
  }

  /**
   * The shape of the video that is actually being received, found in the native view tree so
   * that PiP can be sized to it. Null when no video view or no frame size is known.
   */
  fun fitVideo(activity: Activity): Rational? {
    var found: View? = null
    // Matches the view class by name, so no compile-time reference to it is needed, and recurses
    // through every ViewGroup from the decor view down.
    fun walk(v: View) {
      if (v.javaClass.name == "com.oney.WebRTCModule.WebRTCView") {
        // With several video views mounted, keep the largest one.
        val cur = found
        // Example: with a 320x180 thumbnail and a 1080x1920 main view, the main view wins on area.
        if (cur == null || v.width * v.height > cur.width * cur.height) found = v
      } else if (v is ViewGroup) {
        for (i in 0 until v.childCount) walk(v.getChildAt(i))
      }
    }
    walk(activity.window.decorView)
    val v = found ?: return null
    return try {
      // Read the frame size the view already holds, via reflection.
      fun field(name: String): Int = v.javaClass.getDeclaredField(name).apply { isAccessible = true }.getInt(v)
      // A missing field or a failed access throws and lands in the catch below, which yields null.
      var w = field("frameWidth")
      var h = field("frameHeight")
      // A non-positive size returns null from fitVideo, so the caller keeps its current aspect.
      // Example of the swap below: 640x480 with rotation 90 becomes 480x640.
      if (w <= 0 || h <= 0) return null
      // A frame rotated by 90 or 270 degrees has width and height swapped.
      if (field("frameRotation") % 180 != 0) { val t = w; w = h; h = t }
      // Picture-in-picture only takes ratios between 1:2.39 and 2.39:1, so clamp to that range.
      val aspect = w.toFloat() / h
      // Example: 1920x1080 gives 1.78 and stays Rational(1920, 1080); 3000x1000 gives 3.0 and is
      // clamped to 239:100.
      when {
        aspect > 239f / 100f -> Rational(239, 100)
        aspect < 100f / 239f -> Rational(100, 239)
        else -> Rational(w, h)
      }
    } catch (e: Exception) {
      Log.w("FVPip", "video shape unreadable; the window stays $pipAspect", e)
      null
    }
  }

  fun pipParams(): PictureInPictureParams? {
    // Below Android 8 there is no picture-in-picture params API, so callers get null.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
    val b = PictureInPictureParams.Builder().setAspectRatio(pipAspect)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      // Android 12+ can enter picture-in-picture by itself when the app is left.
      b.setAutoEnterEnabled(pipAllowed).setSeamlessResizeEnabled(true)
    }
    return b.build()
  }

  /** Whether a ring notification of ours is currently showing. */
  fun ringing(ctx: Context): Boolean {
    val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    return nm.activeNotifications.any {
      // The version check sits inside the predicate because channelId exists only from Android 8;
      // below that, no notification matches and the result is false.
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        it.notification.channelId == RING_CHANNEL
    }
  }

  /**
   * Shows the activity over the lock screen and turns the screen on, or undoes that. From
   * Android 8.1 the activity methods are used; before that, window flags.
   */
  fun setOverLockScreen(activity: Activity, on: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      activity.setShowWhenLocked(on)
      activity.setTurnScreenOn(on)
    } else {
      val flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
      if (on) activity.window.addFlags(flags) else activity.window.clearFlags(flags)
    }
    // The screen is kept on only while the call is shown this way.
    if (on) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  /**
   * Shows the activity over the lock screen when the phone is locked and a call is ringing.
   */
  fun syncFromNotification(activity: Activity) {
    val km = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    // This only ever turns the lock-screen state on; turning it off is left to
    // setOverLockScreen(activity, false).
    if (km.isKeyguardLocked && ringing(activity)) setOverLockScreen(activity, true)
  }
}
