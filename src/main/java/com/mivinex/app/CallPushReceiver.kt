/*
 * Handles call pushes delivered as broadcasts, keyed by the extras type and callId; a broadcast
 * missing either is dropped. An incoming call posts an insistent, full-screen ring notification
 * whose id is the callId hash code, and a call_ended message cancels the notification with that
 * same id. The ring channel id is shared with CallWindow, which looks for active notifications on
 * it to decide whether a call is ringing.
 */
package com.mivinex.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Receives call pushes natively and rings without the JS runtime.
 *
 * An "incoming_call" message posts a full-screen-intent ring notification; a "call_ended"
 * message cancels it.
 */
class CallPushReceiver : BroadcastReceiver() {

  companion object {
    private const val TAG = "CallPushReceiver"
    private const val CHANNEL_ID = "calls_ring_v2"
    private const val RING_MS = 45_000L
  }

  override fun onReceive(context: Context, intent: Intent) {
    val extras = intent.extras ?: return
    val type = extras.getString("type") ?: return
    val callId = extras.getString("callId") ?: return

    // Unknown types are ignored, and any exception while ringing or cancelling is logged and
    // swallowed, so a bad push cannot crash the receiver.
    try {
      when (type) {
        "incoming_call" -> ring(
          context,
          callId,
          extras.getString("callerName"),
          extras.getString("callerDeviceType"),
        )
        "call_ended" -> NotificationManagerCompat.from(context).cancel(null, callId.hashCode())
        else -> Unit
      }
    } catch (e: Exception) {
      Log.w(TAG, "Native ring not shown for $callId: ${e.message}")
    }
  }

  private fun ring(context: Context, callId: String, callerName: String?, callerDeviceType: String?) {
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Android keeps a channel's sound and vibration once the channel exists, so these settings
    // take effect only when it is first created; changing them needs a new channel id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
      nm.getNotificationChannel(CHANNEL_ID) == null) {
      val sound = Uri.parse(
        "android.resource://${context.packageName}/raw/familyview_ring_v2",
      )
      nm.createNotificationChannel(
        NotificationChannel(CHANNEL_ID, "Incoming calls", NotificationManager.IMPORTANCE_HIGH).apply {
          lockscreenVisibility = Notification.VISIBILITY_PUBLIC
          setSound(
            sound,
            AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
              .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
              .build(),
          )
          // The pattern runs 400 ms off, 800 ms on, twice, which makes 2.4 seconds per cycle.
          enableVibration(true)
          // even = quiet pause, odd = vibrate.
          vibrationPattern = longArrayOf(400, 800, 400, 800)
        },
      )
    }

    // Without a launch intent for the package, nothing is posted and the method returns silently.
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
      ?.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP) }
      ?: return

    // The callId hash code is both the request code and the notification id, so one call reuses
    // and updates one PendingIntent and one notification, while different calls keep theirs apart.
    val contentIntent = PendingIntent.getActivity(
      context,
      callId.hashCode(),
      launch,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )

    // Ongoing and not auto-cancelled, the ring stays until call_ended cancels it or the timeout
    // runs out.
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
      .setSmallIcon(context.applicationInfo.icon)
      .setContentTitle(callerName ?: "Someone")
      .setContentText(if (callerDeviceType == "TV") "Video call from the TV" else "Video call")
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
      .setOngoing(true)
      .setAutoCancel(false)
      // The ring dismisses itself after RING_MS.
      .setTimeoutAfter(RING_MS)
      .setContentIntent(contentIntent)
      .setFullScreenIntent(contentIntent, true)
      .build()

    // FLAG_INSISTENT makes the system loop the sound until the notification is handled.
    notification.flags = notification.flags or NotificationCompat.FLAG_INSISTENT
    // A null tag with the hash-code id matches the cancel in onReceive exactly; a repeated
    // incoming_call for the same callId replaces the ring instead of adding a second one.
    NotificationManagerCompat.from(context).notify(null, callId.hashCode(), notification)

    Log.i(TAG, "Ringing $callId natively")
  }
}
