package com.mivinex.app

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * The sideload updater's view onto the downloader.
 *
 * State lives in UpdateStore + UpdateDownloadService. This module starts and
 * cancels the download service, reports snapshots as "FVUpdate" events
 * carrying { state, version, received, total, bytesPerSec, error }, and
 * installs the downloaded APK. getConstants() reports { store: "sideload" }.
 */
class AppUpdaterModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

  override fun getName() = "FVUpdater"

  override fun getConstants(): Map<String, Any> = mapOf("store" to "sideload")

  /**
   * The listener is installed when the module is constructed, so snapshots published before then
   * are not forwarded.
   */
  init {
    // Forward every store update to JS.
    UpdateStore.setListener { s ->
      emit(s)
    }
  }

  private fun toMap(s: UpdateSnapshot): WritableMap = Arguments.createMap().apply {
    putString("state", s.state)
    if (s.version == null) putNull("version") else putString("version", s.version)
    // Bridge maps carry no long type, so byte counts go as doubles. These stay exact up to 2^53.
    putDouble("received", s.received.toDouble())
    putDouble("total", s.total.toDouble())
    putDouble("bytesPerSec", s.bytesPerSec.toDouble())
    if (s.error == null) putNull("error") else putString("error", s.error)
  }

  private fun emit(s: UpdateSnapshot) {
    // Events are dropped while no JS instance is active. JS can catch up through getState.
    if (!ctx.hasActiveReactInstance()) return
    ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit("FVUpdate", toMap(s))
  }

  /** Kicks the download off as a foreground service. */
  @ReactMethod
  fun start(url: String, version: String, size: Double, sha256: String, promise: Promise) {
    try {
      // Clears stored state for this version before a fresh download begins.
      UpdateStore.clean(ctx, version)
      val intent = Intent(ctx, UpdateDownloadService::class.java)
          .putExtra("url", url)
          .putExtra("version", version)
          .putExtra("size", size.toLong())
          .putExtra("sha256", sha256.lowercase())
      ContextCompat.startForegroundService(ctx, intent)
      promise.resolve(null)
    } catch (e: Exception) {
      promise.reject("UPDATE_START_FAILED", e.message ?: e.toString(), e)
    }
  }

  @ReactMethod
  fun getState(promise: Promise) {
    promise.resolve(toMap(UpdateStore.snapshot(ctx)))
  }

  /** Stops the download service, cleans the store and resets the state to idle. */
  @ReactMethod
  fun cancel(promise: Promise) {
    ctx.stopService(Intent(ctx, UpdateDownloadService::class.java))
    UpdateStore.clean(ctx, null)
    UpdateStore.publish(ctx, UpdateSnapshot("idle", null, 0, 0, 0, null))
    promise.resolve(null)
  }

  /**
   * Installs the downloaded APK through a PackageInstaller session: the file
   * is streamed into the session, fsynced and committed; the outcome is
   * delivered to InstallResultReceiver. On failure the session is abandoned.
   */
  @ReactMethod
  fun installDownloaded(promise: Promise) {
    // Streaming the APK through the session is blocking IO — keep it off
    // the bridge's native-modules thread.
    Thread {
      var session: PackageInstaller.Session? = null
      try {
        val snap = UpdateStore.snapshot(ctx)
        // A null version means no download has been recorded.
        val version = snap.version ?: throw IllegalStateException("No update has been downloaded")
        val apk = UpdateStore.apkFile(ctx, version)
        // install-failed may be retried from, as long as the whole file is
        // on disk.
        if ((snap.state != "ready" && snap.state != "install-failed")
            || apk.length() != snap.total) {
          throw IllegalStateException("The update has not finished downloading")
        }
        val installer = ctx.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            .apply {
              setAppPackageName(ctx.packageName)
              setSize(apk.length())
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31+ this asks for no confirmation prompt. Below 31 the flag does not
                // exist and the system decides.
                setRequireUserAction(
                    PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
              }
            }
        val id = installer.createSession(params)
        session = installer.openSession(id)
        apk.inputStream().use { input ->
          session.openWrite("base.apk", 0, apk.length()).use { output ->
            input.copyTo(output, 65_536)
            // fsync runs before the stream closes, so all bytes are durable before commit.
            session.fsync(output)
          }
        }
        val receiver = Intent(ctx, InstallResultReceiver::class.java)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
        // Using the session id as the request code keeps each session's PendingIntent distinct
        // under FLAG_UPDATE_CURRENT.
        val pending = PendingIntent.getBroadcast(ctx, id, receiver, flags)
        session.commit(pending.intentSender)
        session.close()
        // Resolves once the session is committed, not when the install finishes. The outcome goes
        // to InstallResultReceiver.
        promise.resolve("committed")
      } catch (e: Exception) {
        session?.abandon()
        promise.reject("UPDATE_FAILED", e.message ?: e.toString(), e)
      }
    }.start()
  }

  // Required by NativeEventEmitter; nothing to do here.
  @ReactMethod fun addListener(eventName: String) {}
  @ReactMethod fun removeListeners(count: Double) {}
}
