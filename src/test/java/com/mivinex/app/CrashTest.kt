/*
 * Shows that FVCrash records an uncaught exception as a report that can be taken once, and that
 * the exception still reaches the handler installed before the app started.
 */
package com.mivinex.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

class CrashTest : AppTest() {
  companion object {
    @Volatile var earlierGot: Throwable? = null

    /** The handler that stands before the app starts, as the runtime's does on a phone. */
    @JvmStatic @BeforeClass fun earlierHandler() {
      // @BeforeClass runs before any launch in this class, so the app's handler finds this one
      // already installed as the default.
      Thread.setDefaultUncaughtExceptionHandler { _, e -> earlierGot = e }
    }
  }

  @Test fun uncaughtExceptionIsReportedOnceAndStillReachesTheEarlierHandler() {
    launch()
    // join() makes sure the uncaught-exception handling has run before the assertions.
    Thread { throw IllegalStateException("boom") }.apply { start(); join() }
    assertEquals("boom", earlierGot?.message)

    val crash = module<CrashReporterModule>("FVCrash")
    val report = JsPromise().also { crash.takeLastCrash(it) }.value as String
    assertTrue(report, report.contains("IllegalStateException: boom"))
    // Taking the report consumes it, so a second take gives null.
    assertNull(JsPromise().also { crash.takeLastCrash(it) }.value)
  }
}
