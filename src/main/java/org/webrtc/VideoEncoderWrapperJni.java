/*
 * Passes each encoded image, with the native wrapper handle, to a native entry point; tests can
 * replace the forwarder through setInstanceForTesting.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class VideoEncoderWrapperJni implements VideoEncoderWrapper.Natives {
    private static JniTestInstanceHolder sOverride;

    @Override
    public void onEncodedFrame(long nativeVideoEncoderWrapper, EncodedImage frame) {
        GEN_JNI.org_webrtc_VideoEncoderWrapper_onEncodedFrame(nativeVideoEncoderWrapper, frame);
    }

    public static VideoEncoderWrapper.Natives get() {
        if (sOverride != null && sOverride.value != null) {
            return (VideoEncoderWrapper.Natives) sOverride.value;
        }
        return new VideoEncoderWrapperJni();
    }

    public static void setInstanceForTesting(VideoEncoderWrapper.Natives testInstance) {
        // The holder is created once on first use and reused after that. Passing null later clears
        // the override, so get() returns real forwarders again.
        if (sOverride == null) {
            sOverride = JniTestInstanceHolder.create();
        }
        sOverride.value = testInstance;
    }
}
