/*
 * Maps the four sink operations of a video track onto native entry points. wrapSink turns a Java
 * VideoSink into a long from the native side, while addSink, removeSink and freeSink take long
 * handles and return nothing. get() returns a test override when one is set.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class VideoTrackJni implements VideoTrack.Natives {
    private static JniTestInstanceHolder sOverride;

    @Override
    public void addSink(long track, long nativeSink) {
        GEN_JNI.org_webrtc_VideoTrack_addSink(track, nativeSink);
    }

    @Override
    public void freeSink(long sink) {
        GEN_JNI.org_webrtc_VideoTrack_freeSink(sink);
    }

    @Override
    public void removeSink(long track, long nativeSink) {
        GEN_JNI.org_webrtc_VideoTrack_removeSink(track, nativeSink);
    }

    @Override
    public long wrapSink(VideoSink sink) {
        // The returned long is exactly what the native call yields. This class keeps no record of
        // it, so the caller holds the only copy.
        return GEN_JNI.org_webrtc_VideoTrack_wrapSink(sink);
    }

    public static VideoTrack.Natives get() {
        if (sOverride != null && sOverride.value != null) {
            return (VideoTrack.Natives) sOverride.value;
        }
        return new VideoTrackJni();
    }

    public static void setInstanceForTesting(VideoTrack.Natives testInstance) {
        if (sOverride == null) {
            sOverride = JniTestInstanceHolder.create();
        }
        sOverride.value = testInstance;
    }
}
