package com.mivinex.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Downloads a sideload update in the foreground.
 *
 * FVUpdater.start starts it with the extras url, version, size and sha256 (lowercase hex). It
 * fetches the APK on its own thread into UpdateStore.apkFile, publishing "downloading" snapshots at
 * most once per PUBLISH_EVERY_MS, then checks the byte count and the SHA-256 and publishes "ready",
 * or "failed" with the reason. Stopping it (FVUpdater.cancel) ends the download, and from then on
 * it publishes nothing, so cancel's "idle" stands. It stops itself when done.
 */
class UpdateDownloadService : Service() {

  @Volatile private var stopped = false

  override fun onBind(intent: Intent?): IBinder? = null

  // Only FVUpdater.start starts it, always with these extras; START_NOT_STICKY never restarts it
  // with a null intent.
  override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
    val url = intent.getStringExtra("url")!!
    val version = intent.getStringExtra("version")!!
    val size = intent.getLongExtra("size", 0)
    val sha256 = intent.getStringExtra("sha256").orEmpty()

    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      nm.createNotificationChannel(
          NotificationChannel(CHANNEL, "App update", NotificationManager.IMPORTANCE_LOW))
    }
    ServiceCompat.startForeground(this, NOTIFICATION_ID, progress(0, size),
        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    UpdateStore.publish(this, UpdateSnapshot("downloading", version, 0, size, 0, null))

    Thread({
      download(nm, url, version, size, sha256)
      ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
      stopSelf(startId)
    }, "FVUpdateDownload").start()
    return START_NOT_STICKY
  }

  override fun onDestroy() {
    // The download thread sees this after its next read, and ends.
    stopped = true
    super.onDestroy()
  }

  private fun download(nm: NotificationManager, url: String, version: String, size: Long, sha256: String) {
    val file = UpdateStore.apkFile(this, version)
    val started = SystemClock.elapsedRealtime()
    var received = 0L
    var conn: HttpURLConnection? = null
    val error = try {
      file.parentFile?.mkdirs()
      conn = URL(url).openConnection() as HttpURLConnection
      if (conn.responseCode != HttpURLConnection.HTTP_OK) {
        throw IOException("HTTP ${conn.responseCode} ${conn.responseMessage}")
      }
      val digest = MessageDigest.getInstance("SHA-256")
      var lastPublished = started
      conn.inputStream.use { input ->
        file.outputStream().use { output ->
          val buffer = ByteArray(65_536)
          while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            if (stopped) throw IOException("cancelled")
            output.write(buffer, 0, n)
            digest.update(buffer, 0, n)
            received += n
            val now = SystemClock.elapsedRealtime()
            if (now - lastPublished >= PUBLISH_EVERY_MS) {
              lastPublished = now
              val s = UpdateSnapshot("downloading", version, received, size, rate(received, started), null)
              if (!publishUnlessStopped(s)) throw IOException("cancelled")
              nm.notify(NOTIFICATION_ID, progress(received, size))
            }
          }
        }
      }
      val hash = digest.digest().joinToString("") { "%02x".format(it) }
      when {
        received != size -> "Size mismatch: received $received bytes, expected $size"
        hash != sha256 -> "SHA-256 mismatch: got $hash"
        else -> null
      }
    } catch (e: Exception) {
      e.message ?: e.toString()
    } finally {
      conn?.disconnect()
    }

    if (error == null) {
      val length = file.length()
      publishUnlessStopped(UpdateSnapshot("ready", version, length, length, rate(length, started), null))
    } else {
      // A file that failed its checks is never left to be installed.
      file.delete()
      publishUnlessStopped(UpdateSnapshot("failed", version, received, size, 0, error))
    }
  }

  /**
   * Publishes unless the download was stopped. Cancel publishes "idle" before the service is
   * destroyed, so an idle state means stopped too; the check and the publish hold UpdateStore's
   * lock, which cancel's publish takes as well.
   */
  private fun publishUnlessStopped(s: UpdateSnapshot): Boolean = synchronized(UpdateStore) {
    if (stopped || UpdateStore.snapshot(this).state == "idle") return false
    UpdateStore.publish(this, s)
    true
  }

  private fun rate(bytes: Long, since: Long): Long =
      bytes * 1000 / maxOf(1L, SystemClock.elapsedRealtime() - since)

  private fun progress(received: Long, total: Long): Notification =
      NotificationCompat.Builder(this, CHANNEL)
          .setSmallIcon(R.mipmap.ic_launcher)
          .setContentTitle("Downloading the update")
          .setOngoing(true)
          .setProgress(100, if (total > 0) (received * 100 / total).toInt() else 0, total <= 0)
          .build()

  companion object {
    private const val CHANNEL = "app_update"
    private const val NOTIFICATION_ID = 4712
    private const val PUBLISH_EVERY_MS = 250L
  }
}
