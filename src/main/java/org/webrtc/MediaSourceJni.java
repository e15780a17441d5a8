/*
 * Reads a native media source's state through a generated JNI entry point, with a static override
 * that tests can install to replace the forwarder that get() returns.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class MediaSourceJni implements MediaSource.Natives {
  private static JniTestInstanceHolder sOverride;
  public static MediaSource.Natives get() {
    JniTestInstanceHolder sOverride = MediaSourceJni.sOverride;
    if (sOverride != null && sOverride.value != null) {
      return (MediaSource.Natives) sOverride.value;
    }
    return new MediaSourceJni();
  }
  public static void setInstanceForTesting(MediaSource.Natives instanceForTesting) {
    if (sOverride == null) {
      sOverride = JniTestInstanceHolder.create();
    }
    sOverride.value = instanceForTesting;
  }
  @Override
  public MediaSource.State getState(long self) {
    // self identifies the native source, and the binding's result is cast to MediaSource.State.
    return (MediaSource.State) GEN_JNI.org_webrtc_MediaSource_getState(self);
  }
}
