/*
 * Relays each decoded frame, with its optional decode time and QP, from Java to a native entry
 * point. get() prefers a test instance stored in the static holder over a fresh forwarder.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class VideoDecoderWrapperJni implements VideoDecoderWrapper.Natives {
    private static JniTestInstanceHolder sOverride;

    @Override
    public void onDecodedFrame(
            long nativeVideoDecoderWrapper, VideoFrame frame, Integer decodeTimeMs, Integer qp) {
        // decodeTimeMs and qp are boxed Integers and are never unboxed here, so a null value
        // reaches the native side unchanged.
        GEN_JNI.org_webrtc_VideoDecoderWrapper_onDecodedFrame(
                nativeVideoDecoderWrapper, frame, decodeTimeMs, qp);
    }

    public static VideoDecoderWrapper.Natives get() {
        if (sOverride != null && sOverride.value != null) {
            return (VideoDecoderWrapper.Natives) sOverride.value;
        }
        return new VideoDecoderWrapperJni();
    }

    public static void setInstanceForTesting(VideoDecoderWrapper.Natives testInstance) {
        if (sOverride == null) {
            sOverride = JniTestInstanceHolder.create();
        }
        sOverride.value = testInstance;
    }
}
