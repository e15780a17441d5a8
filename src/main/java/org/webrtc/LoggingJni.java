/*
 * Passes logging setup and individual log messages from Java to native code through generated JNI
 * entry points; get() returns a registered test override, or else a new forwarder.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class LoggingJni implements Logging.Natives {
  private static JniTestInstanceHolder sOverride;
  public static Logging.Natives get() {
    JniTestInstanceHolder sOverride = LoggingJni.sOverride;
    if (sOverride != null && sOverride.value != null) {
      return (Logging.Natives) sOverride.value;
    }
    return new LoggingJni();
  }
  public static void setInstanceForTesting(Logging.Natives instanceForTesting) {
    if (sOverride == null) {
      sOverride = JniTestInstanceHolder.create();
    }
    sOverride.value = instanceForTesting;
  }
  @Override
  public void enableLogToDebugOutput(int nativeSeverity) {
    GEN_JNI.org_webrtc_Logging_enableLogToDebugOutput(nativeSeverity);
  }
  @Override
  public void enableLogThreads() {
    GEN_JNI.org_webrtc_Logging_enableLogThreads();
  }
  @Override
  public void enableLogTimeStamps() {
    GEN_JNI.org_webrtc_Logging_enableLogTimeStamps();
  }
  @Override
  public void log(int nativeSeverity, String tag, String message) {
    GEN_JNI.org_webrtc_Logging_log(nativeSeverity, tag, message);
  }
}
