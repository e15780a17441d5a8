/*
 * Checks LoggingJni.get. While a test instance is set, get returns that instance. With none set,
 * it returns a LoggingJni that calls native code, so with no native library loaded a call throws
 * UnsatisfiedLinkError naming org_webrtc_Logging_log.
 */
package org.webrtc

import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class JniTest {
  @Test fun getGivesTheTestInstanceElseAForwarderToGenJni() {
    val fake = object : Logging.Natives {
      override fun enableLogToDebugOutput(nativeSeverity: Int) {}
      override fun enableLogThreads() {}
      override fun enableLogTimeStamps() {}
      override fun log(nativeSeverity: Int, tag: String?, message: String?) {}
    }
    LoggingJni.setInstanceForTesting(fake)
    assertSame(fake, LoggingJni.get())

    // Passing null clears the test instance.
    LoggingJni.setInstanceForTesting(null)
    assertTrue(LoggingJni.get() is LoggingJni)
    try {
      LoggingJni.get().log(1, "tag", "message")
      // This line runs only if log returned normally, which would mean no native call was
      // attempted.
      throw AssertionError("no native library is loaded")
    } catch (e: UnsatisfiedLinkError) {
      assertTrue(e.message, e.message!!.contains("org_webrtc_Logging_log"))
    }
  }
}
