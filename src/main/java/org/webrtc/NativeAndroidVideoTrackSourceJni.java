/*
 * Connects an Android video track source to native code: live state, the screencast flag,
 * output-format limits, per-frame adaptation and captured frames each go to a generated JNI entry
 * point, keyed by the source's long handle. get() returns a test override if one is registered.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class NativeAndroidVideoTrackSourceJni implements NativeAndroidVideoTrackSource.Natives {
  private static JniTestInstanceHolder sOverride;
  public static NativeAndroidVideoTrackSource.Natives get() {
    JniTestInstanceHolder sOverride = NativeAndroidVideoTrackSourceJni.sOverride;
    if (sOverride != null && sOverride.value != null) {
      return (NativeAndroidVideoTrackSource.Natives) sOverride.value;
    }
    return new NativeAndroidVideoTrackSourceJni();
  }
  public static void setInstanceForTesting(NativeAndroidVideoTrackSource.Natives instanceForTesting) {
    if (sOverride == null) {
      sOverride = JniTestInstanceHolder.create();
    }
    sOverride.value = instanceForTesting;
  }
  @Override
  public void setState(long source, boolean isLive) {
    GEN_JNI.org_webrtc_NativeAndroidVideoTrackSource_setState(source, isLive);
  }
  @Override
  public VideoProcessor.FrameAdaptationParameters adaptFrame(long source, int width, int height, int rotation, long timestampNs) {
    return (VideoProcessor.FrameAdaptationParameters) GEN_JNI.org_webrtc_NativeAndroidVideoTrackSource_adaptFrame(
        source, width, height, rotation, timestampNs);
  }
  @Override
  public void setIsScreencast(long source, boolean isScreencast) {
    GEN_JNI.org_webrtc_NativeAndroidVideoTrackSource_setIsScreencast(
        source, isScreencast);
  }
  @Override
  public void adaptOutputFormat(long source, int landscapeWidth, int landscapeHeight, Integer landscapeMaxPixelCount, int portraitWidth, int portraitHeight, Integer portraitMaxPixelCount, Integer maxFps) {
    GEN_JNI.org_webrtc_NativeAndroidVideoTrackSource_adaptOutputFormat(
        source, landscapeWidth, landscapeHeight, landscapeMaxPixelCount, portraitWidth, portraitHeight,
        portraitMaxPixelCount, maxFps);
  }
  @Override
  public void onFrameCaptured(long source, int rotation, long timestampNs, VideoFrame.Buffer buffer) {
    GEN_JNI.org_webrtc_NativeAndroidVideoTrackSource_onFrameCaptured(
        source, rotation, timestampNs, buffer);
  }
}
