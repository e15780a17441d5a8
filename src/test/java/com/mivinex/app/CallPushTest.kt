/*
 * Sends FCM data-message broadcasts, as c2dm RECEIVE intents aimed at the app's own package, and
 * checks the notifications they leave. An incoming_call rings on channel calls_ring_v2 with an
 * insistent, full-screen notification whose id is the callId's hashCode, and a call_ended with the
 * same callId clears it. A push missing either type or callId posts nothing.
 */
package com.mivinex.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CallPushTest : AppTest() {
  private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  /**
   * Each pair becomes a String extra. idle() follows the broadcast so that its handling has
   * finished before the caller asserts.
   */
  private fun push(vararg extras: Pair<String, String>) {
    val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
    extras.forEach { (k, v) -> intent.putExtra(k, v) }
    app.sendBroadcast(intent)
    idle()
  }

  @Test fun incomingCallRingsInsistentlyAndCallEndedStopsIt() {
    push("type" to "incoming_call", "callId" to "c1", "callerName" to "Grandma", "callerDeviceType" to "TV")
    // The notification has a null tag, and its id is the callId's String.hashCode().
    val ring = shadowOf(nm).getNotification(null, "c1".hashCode())
    assertEquals("calls_ring_v2", ring.channelId)
    assertEquals("Grandma", ring.extras.getString(Notification.EXTRA_TITLE))
    // callerDeviceType goes into the text as "from the TV"; with no device type, the text is only
    // "Video call".
    assertEquals("Video call from the TV", ring.extras.getString(Notification.EXTRA_TEXT))
    assertTrue(ring.flags and Notification.FLAG_INSISTENT != 0)
    assertNotNull(ring.fullScreenIntent)
    assertNotNull(nm.getNotificationChannel("calls_ring_v2").sound)

    push("type" to "call_ended", "callId" to "c1")
    assertEquals(0, shadowOf(nm).allNotifications.size)
  }

  @Test fun unnamedCallerIsSomeoneAndIncompletePushesAreDropped() {
    push("type" to "incoming_call", "callId" to "c2")
    val ring = shadowOf(nm).allNotifications.single()
    assertEquals("Someone", ring.extras.getString(Notification.EXTRA_TITLE))
    assertEquals("Video call", ring.extras.getString(Notification.EXTRA_TEXT))

    // One push lacks callId and the other lacks type, so the count stays at the one earlier ring.
    push("type" to "incoming_call")
    push("callId" to "c3")
    assertEquals(1, shadowOf(nm).allNotifications.size)
  }
}
