/*
 * Forwards the decoder-fallback create request to a native entry point. A static holder lets tests
 * swap in another Natives implementation, and get() checks that holder before building a real
 * forwarder.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class VideoDecoderFallbackJni implements VideoDecoderFallback.Natives {
    private static JniTestInstanceHolder sOverride;

    @Override
    public long create(long webrtcEnvRef, VideoDecoder fallback, VideoDecoder primary) {
        // Passes the arguments through unchanged, fallback before primary, and returns the native
        // call's long result as is.
        return GEN_JNI.org_webrtc_VideoDecoderFallback_create(webrtcEnvRef, fallback, primary);
    }

    public static VideoDecoderFallback.Natives get() {
        if (sOverride != null && sOverride.value != null) {
            return (VideoDecoderFallback.Natives) sOverride.value;
        }
        return new VideoDecoderFallbackJni();
    }

    public static void setInstanceForTesting(VideoDecoderFallback.Natives testInstance) {
        if (sOverride == null) {
            sOverride = JniTestInstanceHolder.create();
        }
        sOverride.value = testInstance;
    }
}
