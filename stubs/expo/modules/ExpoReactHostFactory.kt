/*
 * Stand-in for Expo's ExpoReactHostFactory (Expo's needs React Native's JS runtime): makes the
 * React host stand-in for the given packages.
 */
package expo.modules

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object ExpoReactHostFactory {
  @JvmStatic
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
    ReactHost(context, packageList)
}
