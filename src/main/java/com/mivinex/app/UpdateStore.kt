package com.mivinex.app

import android.content.Context
import java.io.File

/**
 * The sideload update's state, kept in private preferences so that it outlives the module and the
 * process, and its downloaded files in the app's own storage. Each published snapshot also goes to
 * the one listener, the most recent FVUpdater module.
 */
object UpdateStore {
  private const val PREFS = "fv_update"
  private const val DIR = "updates"

  @Volatile private var listener: ((UpdateSnapshot) -> Unit)? = null

  fun setListener(l: (UpdateSnapshot) -> Unit) {
    listener = l
  }

  /** Synchronized, so that a download can check the state and publish in one step. */
  @Synchronized
  fun publish(ctx: Context, s: UpdateSnapshot) {
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        .putString("state", s.state)
        .putString("version", s.version)
        .putLong("received", s.received)
        .putLong("total", s.total)
        .putLong("bytesPerSec", s.bytesPerSec)
        .putString("error", s.error)
        .apply()
    listener?.invoke(s)
  }

  /** The latest published snapshot, or idle when there is none. */
  fun snapshot(ctx: Context): UpdateSnapshot {
    val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    return UpdateSnapshot(
        p.getString("state", null) ?: "idle",
        p.getString("version", null),
        p.getLong("received", 0),
        p.getLong("total", 0),
        p.getLong("bytesPerSec", 0),
        p.getString("error", null),
    )
  }

  fun apkFile(ctx: Context, version: String): File = File(File(ctx.filesDir, DIR), "update-$version.apk")

  /** Deletes that version's download, or every download when version is null. */
  fun clean(ctx: Context, version: String?) {
    if (version != null) apkFile(ctx, version).delete()
    else File(ctx.filesDir, DIR).listFiles()?.forEach { it.delete() }
  }
}
