/*
 * Forwards media stream operations to native code: adding and removing audio and video tracks and
 * reading the stream id, with the stream and each track identified by long handles. get() returns
 * a registered test override or a new forwarder.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class MediaStreamJni implements MediaStream.Natives {
  private static JniTestInstanceHolder sOverride;
  public static MediaStream.Natives get() {
    JniTestInstanceHolder sOverride = MediaStreamJni.sOverride;
    if (sOverride != null && sOverride.value != null) {
      return (MediaStream.Natives) sOverride.value;
    }
    return new MediaStreamJni();
  }
  public static void setInstanceForTesting(MediaStream.Natives instanceForTesting) {
    if (sOverride == null) {
      sOverride = JniTestInstanceHolder.create();
    }
    sOverride.value = instanceForTesting;
  }
  @Override
  public boolean addAudioTrackToNativeStream(long stream, long nativeAudioTrack) {
    return GEN_JNI.org_webrtc_MediaStream_addAudioTrackToNativeStream(
        stream, nativeAudioTrack);
  }
  @Override
  public boolean addVideoTrackToNativeStream(long stream, long nativeVideoTrack) {
    return GEN_JNI.org_webrtc_MediaStream_addVideoTrackToNativeStream(
        stream, nativeVideoTrack);
  }
  @Override
  public boolean removeAudioTrack(long stream, long nativeAudioTrack) {
    return GEN_JNI.org_webrtc_MediaStream_removeAudioTrack(
        stream, nativeAudioTrack);
  }
  @Override
  public boolean removeVideoTrack(long stream, long nativeVideoTrack) {
    return GEN_JNI.org_webrtc_MediaStream_removeVideoTrack(
        stream, nativeVideoTrack);
  }
  /**
   * The id comes back from the binding and is cast to String.
   */
  @Override
  public String getId(long stream) {
    return (String) GEN_JNI.org_webrtc_MediaStream_getId(stream);
  }
}
