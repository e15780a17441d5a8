package com.mivinex.app

import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import java.security.Security
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import keystore.AndroidKeyStoreProvider
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The host's part: the app from its manifest, MainActivity launched, JS calls and listeners. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
  val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication
  private var controller: ActivityController<MainActivity>? = null
  val react: ReactApplicationContext get() = app.reactHost.currentReactContext!!

  fun launch(): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()

  fun close() = controller?.pause()?.stop()?.destroy().also { controller = null }

  @After fun closeActivity() { close() }

  @Suppress("UNCHECKED_CAST")
  fun <T> module(name: String): T = react.getNativeModule(name) as T

  /** What JS's listener for the event receives. */
  fun events(name: String): MutableList<Any?> =
    CopyOnWriteArrayList<Any?>().also { list -> react.addJSEventListener(name) { list.add(it) } }

  fun idle() = shadowOf(Looper.getMainLooper()).idle()

  fun waitFor(what: String, ms: Long = 10_000, check: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!check()) {
      if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
      idle()
      Thread.sleep(10)
    }
  }

  companion object {
    @JvmStatic @BeforeClass fun installKeystore() {
      Security.addProvider(AndroidKeyStoreProvider())
    }
  }
}

/** A JS call's promise. */
class JsPromise : Promise {
  private val latch = CountDownLatch(1)
  @Volatile var value: Any? = null
  @Volatile var code: String? = null

  override fun resolve(value: Any?) { this.value = value; latch.countDown() }
  override fun reject(code: String, message: String?) { this.code = code; latch.countDown() }
  override fun reject(code: String, throwable: Throwable?) = reject(code, throwable?.message)
  override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)

  val settled: Boolean get() = latch.count == 0L

  fun await(): JsPromise = apply {
    if (!latch.await(10, TimeUnit.SECONDS)) throw AssertionError("the promise never settled")
  }
}
