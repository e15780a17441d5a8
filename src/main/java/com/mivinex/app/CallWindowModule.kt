/*
 * Exposes CallWindow to JS as the FVCallWindow native module. Creating the module stores its React
 * context in CallWindow, so native mode changes can be emitted back. Methods that touch the
 * activity or its picture-in-picture params hop to the UI thread and resolve their promise from
 * there. Each acts on whatever activity is current, and does nothing or resolves false or null
 * when there is none. Aspect and permission live in CallWindow, so params built here reflect the
 * latest setPipAllowed and fitPipToVideo calls.
 */
package com.mivinex.app

import android.app.Activity
import android.app.NotificationManager
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.util.Rational
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Lets the JS side control picture-in-picture, full-screen call permission and showing the
 * call over the lock screen.
 */
class CallWindowModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

  override fun getName() = "FVCallWindow"

  init {
    // Each new module instance replaces the stored context, so events go to the most recently
    // created React context.
    CallWindow.react = ctx
  }

  /** Lets the screen ask for the current picture-in-picture state. */
  @ReactMethod fun isInPip(promise: Promise) = promise.resolve(CallWindow.inPip)

  /**
   * Puts the current activity into picture-in-picture; resolves whether that happened.
   */
  @ReactMethod
  fun enterPip(promise: Promise) {
    val activity = reactApplicationContext.currentActivity
    if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      promise.resolve(false)
      return
    }
    activity.runOnUiThread {
      try {
        val params = CallWindow.pipParams()
        // Resolves false when no params could be built; otherwise it resolves the system's own
        // answer from enterPictureInPictureMode.
        promise.resolve(if (params != null) activity.enterPictureInPictureMode(params) else false)
      } catch (e: Exception) {
        promise.reject("pip", e)
      }
    }
  }

  /**
   * Before API 34 full-screen intents need no check. From 14 the system is asked whether the
   * app may use them.
   */
  @ReactMethod
  fun canUseFullScreen(promise: Promise) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      promise.resolve(true)
      return
    }
    val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    promise.resolve(nm.canUseFullScreenIntent())
  }

  @ReactMethod
  fun openFullScreenSettings(promise: Promise) {
    try {
      // From Android 14 this opens the dedicated full-screen-intent page for this package; before
      // that, it opens the app's notification settings.
      val intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
          Intent(
            Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
            Uri.parse("package:${ctx.packageName}"),
          )
        } else {
          Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
        }
      // The module context is not an activity, so NEW_TASK is needed to start the settings screen
      // from it.
      ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      promise.resolve(null)
    } catch (e: Exception) {
      promise.reject("full_screen_settings", e)
    }
  }

  /**
   * Looks at the video that is actually being received and sizes the picture window to it.
   * Resolves the new aspect ratio, or null when it could not be read.
   */
  @ReactMethod
  fun fitPipToVideo(promise: Promise) {
    val activity = reactApplicationContext.currentActivity
    if (activity == null) {
      promise.resolve(null)
      return
    }
    activity.runOnUiThread {
      val r = CallWindow.fitVideo(activity)
      // Params are applied again only when the ratio actually changed; a null ratio leaves the
      // stored aspect and the window as they were.
      if (r != null && r != CallWindow.pipAspect) {
        CallWindow.pipAspect = r
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          CallWindow.pipParams()?.let { applyPipParams(activity, it) }
        }
      }
      // The ratio reaches JS as a double, for example about 1.778 for 16:9, and it is resolved
      // even when unchanged.
      promise.resolve(r?.toFloat()?.toDouble())
    }
  }

  /**
   * Allows or forbids automatic picture-in-picture; forbidding it also resets the aspect
   * ratio to 16:9. The new params are applied to the current activity.
   */
  @ReactMethod
  fun setPipAllowed(on: Boolean) {
    CallWindow.pipAllowed = on
    if (!on) CallWindow.pipAspect = Rational(16, 9)
    val activity = reactApplicationContext.currentActivity ?: return
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    activity.runOnUiThread {
      CallWindow.pipParams()?.let { applyPipParams(activity, it) }
    }
  }

  private fun applyPipParams(activity: Activity, params: PictureInPictureParams) {
    // A finishing or destroyed activity is skipped, so params are never set on a window that is
    // going away.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.isFinishing || activity.isDestroyed) return
    try {
      activity.setPictureInPictureParams(params)
    } catch (e: IllegalStateException) {
      // The window can be gone by now; that is not an error worth failing for.
      Log.w("CallWindow", "Picture-in-picture not updated: the window is gone (${e.message})")
    }
  }

  @ReactMethod
  fun setOverLockScreen(on: Boolean) {
    val activity = reactApplicationContext.currentActivity ?: return
    // The window and lock-screen changes are made on the UI thread.
    activity.runOnUiThread { CallWindow.setOverLockScreen(activity, on) }
  }

  /**
   * Empty stubs that the JS event emitter calls when subscribing; events are sent through the
   * device event emitter, so nothing needs tracking here.
   */
  @ReactMethod fun addListener(eventName: String) {}
  @ReactMethod fun removeListeners(count: Double) {}
}
