/*
 * Turns on native metrics collection and brings the collected metrics back into Java through
 * generated JNI entry points, with an instance that tests can replace.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class MetricsJni implements Metrics.Natives {
  private static JniTestInstanceHolder sOverride;
  public static Metrics.Natives get() {
    JniTestInstanceHolder sOverride = MetricsJni.sOverride;
    if (sOverride != null && sOverride.value != null) {
      return (Metrics.Natives) sOverride.value;
    }
    return new MetricsJni();
  }
  public static void setInstanceForTesting(Metrics.Natives instanceForTesting) {
    if (sOverride == null) {
      sOverride = JniTestInstanceHolder.create();
    }
    sOverride.value = instanceForTesting;
  }
  @Override
  public void enable() {
    GEN_JNI.org_webrtc_Metrics_enable();
  }
  @Override
  public Metrics getAndReset() {
    return (Metrics) GEN_JNI.org_webrtc_Metrics_getAndReset();
  }
}
