/*
 * Stand-ins for React Native's native-module types (the bridge needs React Native's Android-only
 * native libraries): the module interface, its context-holding base class, the method annotation,
 * the promise a JS call settles and the activity-result listener.
 */
package com.facebook.react.bridge

import android.app.Activity
import android.content.Intent

interface NativeModule {
  fun getName(): String

  /** Called when the React instance that made the module ends. */
  fun invalidate() {}
}

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) :
  NativeModule {
  open fun getConstants(): Map<String, Any>? = null

  override fun invalidate() {}
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod(val isBlockingSynchronousMethod: Boolean = false)

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?)

  fun reject(code: String, throwable: Throwable?)

  fun reject(code: String, message: String?, throwable: Throwable?)
}

open class BaseActivityEventListener {
  open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}
