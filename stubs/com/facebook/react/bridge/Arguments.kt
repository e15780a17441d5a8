/*
 * Stand-in for React Native's Arguments and WritableMap (the real map is a WritableNativeMap that
 * needs React Native's native libraries). The map is a plain map, so JS's side reads it back as is.
 */
package com.facebook.react.bridge

class WritableMap : HashMap<String, Any?>() {
  fun putString(key: String, value: String?) { put(key, value) }

  fun putNull(key: String) { put(key, null) }

  fun putDouble(key: String, value: Double) { put(key, value) }

  fun putInt(key: String, value: Int) { put(key, value) }

  fun putBoolean(key: String, value: Boolean) { put(key, value) }
}

object Arguments {
  @JvmStatic fun createMap(): WritableMap = WritableMap()
}
