/*
 * Forwards the VP9 decoder's native calls to generated JNI entry points; callers get an
 * implementation from get(), which tests can redirect by registering a replacement through
 * setInstanceForTesting().
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class LibvpxVp9DecoderJni implements LibvpxVp9Decoder.Natives {
  private static JniTestInstanceHolder sOverride;
  public static LibvpxVp9Decoder.Natives get() {
    // The static is copied into a local so that the null check and the returned value use the same
    // holder reference.
    JniTestInstanceHolder sOverride = LibvpxVp9DecoderJni.sOverride;
    if (sOverride != null && sOverride.value != null) {
      return (LibvpxVp9Decoder.Natives) sOverride.value;
    }
    return new LibvpxVp9DecoderJni();
  }
  public static void setInstanceForTesting(LibvpxVp9Decoder.Natives instanceForTesting) {
    if (sOverride == null) {
      sOverride = JniTestInstanceHolder.create();
    }
    sOverride.value = instanceForTesting;
  }
  @Override
  public boolean isSupported() {
    return GEN_JNI.org_webrtc_LibvpxVp9Decoder_isSupported();
  }
  @Override
  public long createDecoder() {
    return GEN_JNI.org_webrtc_LibvpxVp9Decoder_createDecoder();
  }
}
