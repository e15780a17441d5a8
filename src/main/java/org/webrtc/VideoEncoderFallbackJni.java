/*
 * Forwards the encoder-fallback create request to a native entry point, with a static holder that
 * lets tests substitute their own Natives implementation.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class VideoEncoderFallbackJni implements VideoEncoderFallback.Natives {
    private static JniTestInstanceHolder sOverride;

    @Override
    public long create(long webrtcEnvRef, VideoEncoder fallback, VideoEncoder primary) {
        return GEN_JNI.org_webrtc_VideoEncoderFallback_create(webrtcEnvRef, fallback, primary);
    }

    public static VideoEncoderFallback.Natives get() {
        // Both the holder and its value must be non-null for the override to win. Otherwise each
        // call builds a new forwarder, which holds no state of its own.
        if (sOverride != null && sOverride.value != null) {
            return (VideoEncoderFallback.Natives) sOverride.value;
        }
        return new VideoEncoderFallbackJni();
    }

    public static void setInstanceForTesting(VideoEncoderFallback.Natives testInstance) {
        if (sOverride == null) {
            sOverride = JniTestInstanceHolder.create();
        }
        sOverride.value = testInstance;
    }
}
