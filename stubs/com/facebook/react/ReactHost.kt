/*
 * Stand-in for React Native's ReactHost (React Native's own needs its JS runtime and native
 * libraries). The React instance starts when a ReactActivity is created: one
 * ReactApplicationContext holding every package's native modules, made once. The host tracks the
 * current activity, hands activity results to the context's listeners, and ends the instance,
 * invalidating its modules, when that activity is destroyed.
 */
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.ReactApplicationContext

class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
  @Volatile var currentReactContext: ReactApplicationContext? = null
    private set

  fun onHostResume(activity: Activity) {
    val ctx = currentReactContext ?: ReactApplicationContext(context).also { ctx ->
      for (module in packages.flatMap { it.createNativeModules(ctx) }) ctx.modules[module.getName()] = module
      ctx.active = true
      currentReactContext = ctx
    }
    ctx.currentActivity = activity
  }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    currentReactContext?.activityListeners?.forEach {
      it.onActivityResult(activity, requestCode, resultCode, data)
    }
  }

  fun onHostDestroy(activity: Activity) {
    val ctx = currentReactContext ?: return
    if (ctx.currentActivity !== activity) return
    currentReactContext = null
    ctx.active = false
    ctx.currentActivity = null
    ctx.nativeModules.forEach { it.invalidate() }
  }
}
