/*
 * Hands the Android context, audio manager, Java record and playback objects and audio settings to
 * a native entry point that returns a long; it is the only native call here. A static holder lets
 * tests replace the Natives implementation returned by get().
 */
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioManager;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class JavaAudioDeviceModuleJni implements JavaAudioDeviceModule.Natives {
    private static JniTestInstanceHolder sOverride;

    @Override
    public long createAudioDeviceModule(Context context, AudioManager audioManager,
            WebRtcAudioRecord audioInput, WebRtcAudioTrack audioOutput, long webrtcEnvRef,
            int inputSampleRate, int outputSampleRate, boolean useStereoInput,
            boolean useStereoOutput) {
        // Arguments are forwarded in declared order with no checks, so sample rates, stereo flags
        // and the env reference reach the native side exactly as given.
        return GEN_JNI.org_webrtc_audio_JavaAudioDeviceModule_createAudioDeviceModule(context,
                audioManager, audioInput, audioOutput, webrtcEnvRef, inputSampleRate,
                outputSampleRate, useStereoInput, useStereoOutput);
    }

    public static JavaAudioDeviceModule.Natives get() {
        if (sOverride != null && sOverride.value != null) {
            return (JavaAudioDeviceModule.Natives) sOverride.value;
        }
        return new JavaAudioDeviceModuleJni();
    }

    public static void setInstanceForTesting(JavaAudioDeviceModule.Natives testInstance) {
        if (sOverride == null) {
            sOverride = JniTestInstanceHolder.create();
        }
        sOverride.value = testInstance;
    }
}
