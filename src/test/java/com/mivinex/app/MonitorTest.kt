/*
 * Checks what a boot broadcast does on a phone set as dedicated through FVMonitor. After
 * ACTION_BOOT_COMPLETED or QUICKBOOT_POWERON, MainActivity is started when overlays may be drawn,
 * and a relaunch notice is posted either way. The notice gets a full-screen intent only when the
 * start could not be made. clearRelaunchNotice removes the notice. A boot before the phone is
 * dedicated, or ACTION_LOCKED_BOOT_COMPLETED, starts and posts nothing.
 */
package com.mivinex.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

class MonitorTest : AppTest() {
  private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  /**
   * The broadcast is limited to the app's package, and idle() lets its handling finish before the
   * caller asserts.
   */
  private fun boot(action: String = Intent.ACTION_BOOT_COMPLETED) {
    app.sendBroadcast(Intent(action).setPackage(app.packageName))
    idle()
  }

  /**
   * The promise's result is not checked.
   */
  private fun setDedicated(on: Boolean) = module<MonitorServiceModule>("FVMonitor").setDedicated(on, JsPromise())

  @Test fun dedicatedPhoneRelaunchesAfterBootAndTheNoticeCanBeCleared() {
    launch()
    setDedicated(true)
    ShadowSettings.setCanDrawOverlays(true)
    boot()
    assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    val note = shadowOf(nm).allNotifications.single()
    // The full-screen intent is null because the activity was started.
    assertNull("the start happened, so the notice does not take the screen", note.fullScreenIntent)

    module<MonitorServiceModule>("FVMonitor").clearRelaunchNotice(JsPromise())
    assertEquals(0, shadowOf(nm).allNotifications.size)
  }

  @Test fun withoutOverlaysTheNoticeTakesTheScreenAndQuickBootCountsAsBoot() {
    launch()
    setDedicated(true)
    ShadowSettings.setCanDrawOverlays(false)
    boot("android.intent.action.QUICKBOOT_POWERON")
    assertNull(shadowOf(app).nextStartedActivity)
    assertNotNull(shadowOf(nm).allNotifications.single().fullScreenIntent)
  }

  @Test fun notDedicatedOrNotBootDoesNothing() {
    launch()
    ShadowSettings.setCanDrawOverlays(true)
    boot()
    setDedicated(true)
    // This boot action goes straight to a new BootReceiver instead of being broadcast, and it is
    // ignored even on a dedicated phone.
    BootReceiver().onReceive(app, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
    assertNull(shadowOf(app).nextStartedActivity)
    assertEquals(0, shadowOf(nm).allNotifications.size)
  }
}
