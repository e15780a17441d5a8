/*
 * Reads and changes a native track's id, kind, enabled flag and state by forwarding each call,
 * together with the track's long handle, to a generated JNI entry point; get() uses a test
 * override when one is set.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class MediaStreamTrackJni implements MediaStreamTrack.Natives {
  private static JniTestInstanceHolder sOverride;
  public static MediaStreamTrack.Natives get() {
    JniTestInstanceHolder sOverride = MediaStreamTrackJni.sOverride;
    if (sOverride != null && sOverride.value != null) {
      return (MediaStreamTrack.Natives) sOverride.value;
    }
    return new MediaStreamTrackJni();
  }
  public static void setInstanceForTesting(MediaStreamTrack.Natives instanceForTesting) {
    if (sOverride == null) {
      sOverride = JniTestInstanceHolder.create();
    }
    sOverride.value = instanceForTesting;
  }
  @Override
  public String getId(long track) {
    return (String) GEN_JNI.org_webrtc_MediaStreamTrack_getId(track);
  }
  @Override
  public String getKind(long track) {
    return (String) GEN_JNI.org_webrtc_MediaStreamTrack_getKind(track);
  }
  @Override
  public boolean getEnabled(long track) {
    return GEN_JNI.org_webrtc_MediaStreamTrack_getEnabled(track);
  }
  @Override
  public MediaStreamTrack.State getState(long track) {
    // The state is cast from the binding's return value, as the id and kind strings are.
    return (MediaStreamTrack.State) GEN_JNI.org_webrtc_MediaStreamTrack_getState(track);
  }
  @Override
  public boolean setEnabled(long track, boolean enable) {
    return GEN_JNI.org_webrtc_MediaStreamTrack_setEnabled(track, enable);
  }
}
