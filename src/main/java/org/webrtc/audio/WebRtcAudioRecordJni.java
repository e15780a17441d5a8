/*
 * Carries two recording calls from Java to native entry points. One passes a ByteBuffer along with
 * the caller, and the other reports a byte count and a capture timestamp in nanoseconds. get()
 * returns a test override when one is set.
 */
package org.webrtc.audio;

import java.nio.ByteBuffer;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class WebRtcAudioRecordJni implements WebRtcAudioRecord.Natives {
    private static JniTestInstanceHolder sOverride;

    @Override
    public void cacheDirectBufferAddress(
            long nativeAudioRecordJni, WebRtcAudioRecord caller, ByteBuffer byteBuffer) {
        // Only the buffer reference is passed; this method reads and copies no bytes in Java.
        GEN_JNI.org_webrtc_audio_WebRtcAudioRecord_cacheDirectBufferAddress(
                nativeAudioRecordJni, caller, byteBuffer);
    }

    @Override
    public void dataIsRecorded(long nativeAudioRecordJni, WebRtcAudioRecord caller, int bytes,
            long captureTimestampNs) {
        // bytes and captureTimestampNs go through unchanged, with no range or sign check in Java,
        // so zero or negative counts reach the native side as given.
        GEN_JNI.org_webrtc_audio_WebRtcAudioRecord_dataIsRecorded(
                nativeAudioRecordJni, caller, bytes, captureTimestampNs);
    }

    public static WebRtcAudioRecord.Natives get() {
        if (sOverride != null && sOverride.value != null) {
            return (WebRtcAudioRecord.Natives) sOverride.value;
        }
        return new WebRtcAudioRecordJni();
    }

    public static void setInstanceForTesting(WebRtcAudioRecord.Natives testInstance) {
        if (sOverride == null) {
            sOverride = JniTestInstanceHolder.create();
        }
        sOverride.value = testInstance;
    }
}
