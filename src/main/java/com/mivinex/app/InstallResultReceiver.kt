package com.mivinex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.core.content.IntentCompat

/**
 * Gets the installer's status for a session that FVUpdater.installDownloaded committed. When the
 * user must confirm, it opens the system's confirmation screen; a failure is published as
 * "install-failed" with the installer's message, from which installDownloaded may retry; success
 * removes the downloaded file and returns the state to "idle".
 */
class InstallResultReceiver : BroadcastReceiver() {
  override fun onReceive(ctx: Context, intent: Intent) {
    val snap = UpdateStore.snapshot(ctx)
    when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
      PackageInstaller.STATUS_PENDING_USER_ACTION -> {
        val confirm = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
        // The receiver's context is not an activity, so the screen needs a task of its own.
        confirm?.let { ctx.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
      }
      PackageInstaller.STATUS_SUCCESS -> {
        UpdateStore.clean(ctx, snap.version)
        UpdateStore.publish(ctx, UpdateSnapshot("idle", null, 0, 0, 0, null))
      }
      else -> UpdateStore.publish(ctx, snap.copy(
          state = "install-failed",
          error = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)))
    }
  }
}
