/*
 * Stand-in for React Native's ReactApplicationContext (the bridge needs React Native's Android-only
 * native libraries). One context per React instance: it holds the instance's native modules, the
 * current activity and the activity listeners, and hands what modules emit to the JS side's
 * listeners while the instance is active.
 */
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  internal val modules = LinkedHashMap<String, NativeModule>()
  internal val activityListeners = CopyOnWriteArrayList<BaseActivityEventListener>()
  private val jsListeners = ConcurrentHashMap<String, CopyOnWriteArrayList<(Any?) -> Unit>>()

  @Volatile internal var active = false

  @Volatile var currentActivity: Activity? = null
    internal set

  val nativeModules: Collection<NativeModule> get() = modules.values

  private val emitter = RCTDeviceEventEmitter { name, data ->
    if (active) jsListeners[name]?.forEach { it(data) }
  }

  fun hasActiveReactInstance(): Boolean = active

  fun <T> getJSModule(cls: Class<T>): T = cls.cast(emitter)

  fun <T : NativeModule> getNativeModule(cls: Class<T>): T? =
    modules.values.firstOrNull { cls.isInstance(it) }?.let { cls.cast(it) }

  fun getNativeModule(name: String): NativeModule? = modules[name]

  fun addActivityEventListener(listener: BaseActivityEventListener) {
    activityListeners.add(listener)
  }

  /** The JS side's subscription to an event that modules emit. */
  fun addJSEventListener(name: String, listener: (Any?) -> Unit) {
    jsListeners.getOrPut(name) { CopyOnWriteArrayList() }.add(listener)
  }
}
