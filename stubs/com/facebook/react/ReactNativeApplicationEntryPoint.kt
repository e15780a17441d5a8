/*
 * Stand-in for React Native's entry point. On a phone loadReactNative loads React Native's native
 * libraries; here the host below runs without them, so there is nothing to load.
 */
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  @JvmStatic fun loadReactNative(context: Context) {}
}
