/*
 * Runs the sideload updater end to end against a local HTTP server that serves a 300,000-byte APK.
 * FVUpdater.start asks for a service. The test then builds UpdateDownloadService from that intent;
 * the service downloads into UpdateStore.apkFile, checks the SHA-256, and reports progress through
 * FVUpdate events and getState. installDownloaded commits the checked file. InstallResultReceiver
 * settles the install from the installer's status broadcast: success returns to idle and deletes
 * the file, failure records install-failed with the installer's message, and a pending user action
 * starts the confirmation intent.
 */
package com.mivinex.app

import android.app.Service
import android.content.Intent
import android.content.pm.PackageInstaller
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

class UpdaterTest : AppTest() {
  /**
   * The bytes follow a fixed pattern, so the file and its hash are the same on every run.
   */
  private val apk = ByteArray(300_000) { (it * 31).toByte() }
  /**
   * The hash is lowercase hex, but start sends it uppercased, so a download only reaches ready if
   * the comparison ignores case.
   */
  private val sha = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
  private val release = CountDownLatch(1)
  /**
   * When hold is set, the server sends the first 1000 bytes, flushes them and waits on release
   * before sending the rest, so a test can act on a partly written file.
   */
  private var hold = false
  private lateinit var server: HttpServer
  private val url get() = "http://127.0.0.1:${server.address.port}/app.apk"
  private val updater get() = module<AppUpdaterModule>("FVUpdater")
  private lateinit var updates: MutableList<Any?>

  @Before fun setUp() {
    // Port 0 lets the system pick a free port, which url reads back.
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/app.apk") { ex ->
      ex.sendResponseHeaders(200, apk.size.toLong())
      ex.responseBody.use {
        it.write(apk, 0, 1000)
        it.flush()
        if (hold) release.await()
        it.write(apk, 1000, apk.size - 1000)
      }
    }
    server.start()
    launch()
    updates = events("FVUpdate")
  }

  @After fun stopServer() {
    // Releasing the latch first lets any held response finish before the server stops.
    release.countDown()
    server.stop(0)
  }

  private fun state(): Map<*, *> = JsPromise().also { updater.getState(it) }.value as Map<*, *>

  /** Starts the download as JS does; the service runs as the system starts it. */
  private fun start(sha256: String = sha): ServiceController<UpdateDownloadService> {
    // The expected size is passed as a Double, as a JS number would be.
    updater.start(url, "2.2.0", apk.size.toDouble(), sha256.uppercase(), JsPromise())
    val intent = shadowOf(app).nextStartedService
    // Robolectric only records the startService intent, so the service is built from it and given
    // one start command here.
    return Robolectric.buildService(UpdateDownloadService::class.java, intent).create().startCommand(0, 1)
  }

  private fun download(sha256: String = sha): Map<*, *> {
    val service = start(sha256)
    waitFor("the service stops itself") { shadowOf(service.get()).isStoppedBySelf }
    return state()
  }

  /** The installer's status for the committed session (Robolectric's own carries none). */
  private fun installerSays(status: Int, more: Intent.() -> Unit = {}) {
    app.sendBroadcast(Intent(app, InstallResultReceiver::class.java)
      .putExtra(PackageInstaller.EXTRA_STATUS, status).apply(more))
    idle()
  }

  private fun install() = JsPromise().also { updater.installDownloaded(it) }.await()

  @Test fun updaterIsTheSideloadOne() {
    assertEquals(mapOf("store" to "sideload"), updater.getConstants())
  }

  @Test fun downloadReachesReadyWithEventsAndIsKeptForANewModule() {
    val service = start()
    // The download runs as a foreground service, with its notification attached.
    assertTrue(shadowOf(service.get()).isLastForegroundNotificationAttached)
    waitFor("ready") { (updates.last() as Map<*, *>)["state"] == "ready" }
    assertEquals("downloading", (updates.first() as Map<*, *>)["state"])
    val ready = updates.last() as Map<*, *>
    // When ready, both received and total equal the APK's size, and error is null.
    assertEquals(listOf("ready", "2.2.0", apk.size.toDouble(), apk.size.toDouble(), null),
      listOf(ready["state"], ready["version"], ready["received"], ready["total"], ready["error"]))
    assertTrue(UpdateStore.apkFile(app, "2.2.0").readBytes().contentEquals(apk))

    // After close() and launch(), the new module still reports ready, so the state is kept outside
    // the module.
    close()
    launch()
    assertEquals("ready", state()["state"])
  }

  @Test fun hashMismatchFailsAndLeavesNothingToInstall() {
    // Sixty-four zeros cannot match the real digest, so the download fails its check.
    val failed = download(sha256 = "00".repeat(32))
    assertEquals("failed", failed["state"])
    assertTrue(failed["error"] as String, (failed["error"] as String).contains("SHA-256"))
    assertFalse(UpdateStore.apkFile(app, "2.2.0").exists())
    assertEquals("UPDATE_FAILED", install().code)
  }

  @Test fun httpErrorFails() {
    // Without the context, the server answers 404.
    server.removeContext("/app.apk")
    val failed = download()
    assertEquals("failed", failed["state"])
    assertTrue(failed["error"] as String, (failed["error"] as String).contains("404"))
  }

  @Test fun cancelStopsTheServiceRemovesTheFileAndStaysIdle() {
    hold = true
    val service = start()
    // The server holds back the rest of the file, so cancel arrives while the download is still in
    // progress.
    waitFor("the file is begun") { UpdateStore.apkFile(app, "2.2.0").length() > 0 }
    JsPromise().also { updater.cancel(it) }
    // Cancelling stops UpdateDownloadService.
    assertEquals(UpdateDownloadService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    service.destroy()
    // The held response is released only after the service is destroyed, and the sleep gives the
    // download thread time to see the cancel and delete the file.
    release.countDown()
    Thread.sleep(300)
    idle()
    assertEquals("idle", state()["state"])
    assertEquals("idle", (updates.last() as Map<*, *>)["state"])
    assertFalse(UpdateStore.apkFile(app, "2.2.0").exists())
  }

  @Test fun installCommitsTheDownloadAndTheReceiverSettlesIt() {
    // Nothing has been downloaded yet, so the install rejects.
    assertEquals("UPDATE_FAILED", install().code)
    download()
    assertEquals("committed", install().value)
    installerSays(PackageInstaller.STATUS_SUCCESS)
    assertEquals("idle", state()["state"])
    assertFalse(UpdateStore.apkFile(app, "2.2.0").exists())
  }

  @Test fun installRejectsAPartialFileAndAFailedInstallCanBeRetried() {
    download()
    // One extra byte makes the file differ from the expected download, so installDownloaded
    // refuses it.
    UpdateStore.apkFile(app, "2.2.0").appendBytes(byteArrayOf(1))
    assertEquals("UPDATE_FAILED", install().code)

    UpdateStore.apkFile(app, "2.2.0").writeBytes(apk)
    // The file is restored first, so after the failure status is recorded, a retried install can
    // commit again.
    installerSays(PackageInstaller.STATUS_FAILURE) { putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "conflicting signature") }
    assertEquals(listOf("install-failed", "conflicting signature"), listOf(state()["state"], state()["error"]))
    assertEquals("committed", install().value)
  }

  @Test fun installerAskingTheUserOpensTheConfirmation() {
    val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
    // The installer's EXTRA_INTENT is started as an activity.
    installerSays(PackageInstaller.STATUS_PENDING_USER_ACTION) { putExtra(Intent.EXTRA_INTENT, confirm) }
    assertEquals(confirm.action, shadowOf(app).nextStartedActivity.action)
  }
}
