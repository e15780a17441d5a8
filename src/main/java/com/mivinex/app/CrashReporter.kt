package com.mivinex.app

import android.content.Context
import android.os.Build

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Captures uncaught crashes to disk so the report can be picked up on a later launch.
 *
 * It always forwards to whatever handler was already installed, so crash behavior
 * itself is unchanged. Writing the file can never itself crash the crash handler
 * (all file ops are best-effort and swallowed).
 */
object CrashReporter {
  private const val FILE = "crash/last.txt"

  /** Install the uncaught-exception handler, chaining to the previous one. */
  fun install(ctx: Context) {
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    // Replaces the process-wide default handler; every thread without its own handler ends up
    // here.
    Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
      try {
        val stack =
          StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }.toString()
        val out = File(ctx.filesDir, FILE)
        // The crash subfolder may not exist yet, so it is created before writing.
        out.parentFile?.mkdirs()
        // Each crash overwrites the file, so only the most recent report is kept.
        out.writeText(
          "time=${System.currentTimeMillis()}\n" +
            "thread=${thread.name}\n" +
            "appVersion=2.1.8\n" +
            "device=${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})\n" +
            stack
        )
      } catch (_: Throwable) {
        // Never let crash capture cause a second crash.
      }
      // Runs even if writing failed, so the default crash handling still happens.
      previous?.uncaughtException(thread, throwable)
    }
  }

  /** Return the pending crash report (or null) and delete the file. */
  fun take(ctx: Context): String? {
    val f = File(ctx.filesDir, FILE)
    if (!f.exists()) return null
    val text = f.readText()
    // The file is deleted after reading, so each report is returned at most once; the result of
    // the delete is not checked.
    f.delete()
    return text
  }
}
