/*
 * Stand-in for Expo's ApplicationLifecycleDispatcher, which hands application events to Expo
 * modules' listeners. No Expo module with listeners is present, so there is no one to hand them to.
 */
package expo.modules

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
  @JvmStatic fun onApplicationCreate(application: Application) {}

  @JvmStatic fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}
