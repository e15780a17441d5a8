/*
 * Forwards two playback calls to native entry points: one registers a ByteBuffer, and the other
 * asks for a given number of bytes of playout data. Neither call returns a value. A static holder
 * lets tests override the Natives used.
 */
package org.webrtc.audio;

import java.nio.ByteBuffer;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class WebRtcAudioTrackJni implements WebRtcAudioTrack.Natives {
    private static JniTestInstanceHolder sOverride;

    @Override
    public void cacheDirectBufferAddress(long nativeAudioTrackJni, ByteBuffer byteBuffer) {
        GEN_JNI.org_webrtc_audio_WebRtcAudioTrack_cacheDirectBufferAddress(
                nativeAudioTrackJni, byteBuffer);
    }

    @Override
    public void getPlayoutData(long nativeAudioTrackJni, int bytes) {
        // The method returns nothing, so it hands no audio back to its caller itself. bytes is
        // passed without any check, so zero or negative values are passed on unchanged.
        GEN_JNI.org_webrtc_audio_WebRtcAudioTrack_getPlayoutData(nativeAudioTrackJni, bytes);
    }

    public static WebRtcAudioTrack.Natives get() {
        if (sOverride != null && sOverride.value != null) {
            return (WebRtcAudioTrack.Natives) sOverride.value;
        }
        return new WebRtcAudioTrackJni();
    }

    public static void setInstanceForTesting(WebRtcAudioTrack.Natives testInstance) {
        if (sOverride == null) {
            sOverride = JniTestInstanceHolder.create();
        }
        sOverride.value = testInstance;
    }
}
