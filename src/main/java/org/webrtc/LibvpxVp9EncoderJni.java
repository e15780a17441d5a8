/*
 * Forwards the VP9 encoder's support check and creation to generated JNI entry points, with a
 * static test hook that get() checks before it builds a default forwarder.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class LibvpxVp9EncoderJni implements LibvpxVp9Encoder.Natives {
  private static JniTestInstanceHolder sOverride;
  public static LibvpxVp9Encoder.Natives get() {
    JniTestInstanceHolder sOverride = LibvpxVp9EncoderJni.sOverride;
    if (sOverride != null && sOverride.value != null) {
      return (LibvpxVp9Encoder.Natives) sOverride.value;
    }
    return new LibvpxVp9EncoderJni();
  }
  public static void setInstanceForTesting(LibvpxVp9Encoder.Natives instanceForTesting) {
    // The holder is created on first use and then reused; storing null afterwards makes get() go
    // back to returning new forwarders.
    if (sOverride == null) {
      sOverride = JniTestInstanceHolder.create();
    }
    sOverride.value = instanceForTesting;
  }
  @Override
  public boolean isSupported() {
    return GEN_JNI.org_webrtc_LibvpxVp9Encoder_isSupported();
  }
  @Override
  public long create(long webrtcEnvRef) {
    return GEN_JNI.org_webrtc_LibvpxVp9Encoder_create(webrtcEnvRef);
  }
}
