/*
 * On a boot broadcast, reopens the monitor screen if a stored preference marks this phone as a
 * dedicated monitor. The companion keeps that flag in private preferences and holds
 * relaunchMonitor, which tries a direct activity start and always posts a notification on one
 * fixed channel and id. clearRelaunchNotice cancels that same id. setDedicated must have stored
 * true before a boot, because the flag defaults to false and nothing happens otherwise.
 */
package com.mivinex.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat

/**
 * Brings the baby monitor back after the phone boots.
 *
 * Whether this phone is a dedicated monitor is recorded in preferences; on boot the app is
 * re-launched directly when overlays are allowed. When the direct launch is not possible or
 * is refused, a full-screen notification is posted instead.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // Both the standard boot action and the quick-boot action count; any other broadcast
        // delivered here is ignored.
        val isBoot = intent.action == Intent.ACTION_BOOT_COMPLETED ||
            intent.action == "android.intent.action.QUICKBOOT_POWERON"
        if (!isBoot || !isDedicated(ctx)) return
        relaunchMonitor(
            ctx,
            title = "Starting the baby monitor",
            text = "The phone restarted. Tap if the monitor does not open by itself.",
        )
    }

    companion object {
        private const val PREFS = "fv_monitor"
        private const val KEY = "dedicated"
        private const val CHANNEL = "monitor_restart"
        /**
         * One fixed value serves as both the PendingIntent request code and the notification id,
         * so each relaunch replaces the previous notice and clearRelaunchNotice removes exactly
         * that one.
         */
        private const val ID = 4711

        /** Records whether this phone is a dedicated monitor. */
        fun setDedicated(ctx: Context, on: Boolean) {
            // apply() writes asynchronously, and isDedicated reads the value back from the same
            // file and key.
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, on).apply()
        }

        /**
         * Defaults to false, so a phone never marked dedicated is never relaunched on boot.
         */
        fun isDedicated(ctx: Context): Boolean =
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false)

        /**
         * Open the app, and post a notification that leads back to it. If the direct start
         * did not happen, the notification also takes the screen.
         */
        fun relaunchMonitor(ctx: Context, title: String, text: String) {
            val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Full importance so the notice can reach a locked phone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only once; after that the system keeps its importance, so
                // this check only avoids creating it again.
                if (nm.getNotificationChannel(CHANNEL) == null) {
                    nm.createNotificationChannel(
                        NotificationChannel(CHANNEL, "Baby monitor restart", NotificationManager.IMPORTANCE_HIGH)
                    )
                }
            }
            val launch = Intent(ctx, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code, updated with the
            // latest intent; CLEAR_TOP brings an existing MainActivity forward instead of stacking
            // a new one.
            val pi = PendingIntent.getActivity(
                ctx, ID, launch, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )

            // Starting the activity directly is only tried when overlays are allowed.
            var launched = false
            if (Settings.canDrawOverlays(ctx)) {
                try {
                    ctx.startActivity(launch)
                    // Set only after startActivity returns without throwing; below, it decides
                    // whether the notice also takes the screen.
                    launched = true
                } catch (e: Exception) {
                    // Not fatal: the full-screen notification below takes over.
                    Log.w("FVBoot", "direct start refused; the notification is the way back", e)
                }
            }

            val note = NotificationCompat.Builder(ctx, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setContentIntent(pi)
                .setAutoCancel(true)
                // When the launch worked, the note is only a shortcut. When it did not, it
                // takes the screen.
                .apply { if (!launched) setFullScreenIntent(pi, true) }
            // Posted in both cases, so a tap can still bring the monitor back later; auto-cancel
            // removes it once tapped.
            nm.notify(ID, note.build())
        }

        /** Removes the relaunch notification. */
        fun clearRelaunchNotice(ctx: Context) {
            val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(ID)
        }
    }
}
