/*
 * The start: the host's part, played under Robolectric. It installs the Android Keystore stand-in
 * as a phone's system would, lets Robolectric start the app from its manifest
 * (MainApplication.onCreate), launches MainActivity and prints the native modules that the React
 * host made from MainApplication's package list.
 */
package example

import com.mivinex.app.MainActivity
import com.mivinex.app.MainApplication
import java.security.Security
import keystore.AndroidKeyStoreProvider
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartApp {
  companion object {
    @JvmStatic @BeforeClass fun installKeystore() {
      Security.addProvider(AndroidKeyStoreProvider())
    }
  }

  @Test fun start() {
    Robolectric.buildActivity(MainActivity::class.java).setup().use {
      val app = RuntimeEnvironment.getApplication() as MainApplication
      val modules = app.reactHost.currentReactContext!!.nativeModules
      println("Native modules: " + modules.joinToString { it.getName() })
    }
  }
}
