package org.jni_zero;

/**
 * The generated JNI glue that the org.webrtc *Jni forwarders call: one native method for each
 * Natives method, named after its class and method. WebRTC's native library provides them on a
 * phone; where it is not loaded, a call ends in UnsatisfiedLinkError. Results that the forwarders
 * cast come back as Object.
 */
public final class GEN_JNI {
  public static native boolean org_webrtc_LibvpxVp9Decoder_isSupported();
  public static native long org_webrtc_LibvpxVp9Decoder_createDecoder();
  public static native boolean org_webrtc_LibvpxVp9Encoder_isSupported();
  public static native long org_webrtc_LibvpxVp9Encoder_create(long webrtcEnvRef);
  public static native void org_webrtc_Logging_enableLogToDebugOutput(int nativeSeverity);
  public static native void org_webrtc_Logging_enableLogThreads();
  public static native void org_webrtc_Logging_enableLogTimeStamps();
  public static native void org_webrtc_Logging_log(int nativeSeverity, String tag, String message);
  public static native Object org_webrtc_MediaSource_getState(long self);
  public static native boolean org_webrtc_MediaStream_addAudioTrackToNativeStream(long stream, long nativeAudioTrack);
  public static native boolean org_webrtc_MediaStream_addVideoTrackToNativeStream(long stream, long nativeVideoTrack);
  public static native boolean org_webrtc_MediaStream_removeAudioTrack(long stream, long nativeAudioTrack);
  public static native boolean org_webrtc_MediaStream_removeVideoTrack(long stream, long nativeVideoTrack);
  public static native Object org_webrtc_MediaStream_getId(long stream);
  public static native Object org_webrtc_MediaStreamTrack_getId(long track);
  public static native Object org_webrtc_MediaStreamTrack_getKind(long track);
  public static native boolean org_webrtc_MediaStreamTrack_getEnabled(long track);
  public static native Object org_webrtc_MediaStreamTrack_getState(long track);
  public static native boolean org_webrtc_MediaStreamTrack_setEnabled(long track, boolean enable);
  public static native void org_webrtc_Metrics_enable();
  public static native Object org_webrtc_Metrics_getAndReset();
  public static native void org_webrtc_NativeAndroidVideoTrackSource_setState(long source, boolean isLive);
  public static native Object org_webrtc_NativeAndroidVideoTrackSource_adaptFrame(long source, int width, int height, int rotation, long timestampNs);
  public static native void org_webrtc_NativeAndroidVideoTrackSource_setIsScreencast(long source, boolean isScreencast);
  public static native void org_webrtc_NativeAndroidVideoTrackSource_adaptOutputFormat(long source, int landscapeWidth, int landscapeHeight, Object landscapeMaxPixelCount, int portraitWidth, int portraitHeight, Object portraitMaxPixelCount, Object maxFps);
  public static native void org_webrtc_NativeAndroidVideoTrackSource_onFrameCaptured(long source, int rotation, long timestampNs, Object buffer);
  public static native void org_webrtc_NetworkMonitor_notifyConnectionTypeChanged(long nativeAndroidNetworkMonitor);
  public static native void org_webrtc_NetworkMonitor_notifyOfNetworkConnect(long nativeAndroidNetworkMonitor, Object networkInfo);
  public static native void org_webrtc_NetworkMonitor_notifyOfNetworkDisconnect(long nativeAndroidNetworkMonitor, long networkHandle);
  public static native void org_webrtc_NetworkMonitor_notifyOfActiveNetworkList(long nativeAndroidNetworkMonitor, Object networkInfos);
  public static native void org_webrtc_NetworkMonitor_notifyOfNetworkPreference(long nativeAndroidNetworkMonitor, Object connectionType, int preference);
  public static native Object org_webrtc_PeerConnectionFactory_getRtpSenderCapabilities(long factory, Object mediaType);
  public static native Object org_webrtc_PeerConnectionFactory_getRtpReceiverCapabilities(long factory, Object mediaType);
  public static native long org_webrtc_PeerConnectionFactory_createLocalMediaStream(long factory, String label);
  public static native long org_webrtc_PeerConnectionFactory_createPeerConnection(long factory, Object configuration, Object constraints, long nativeObserver, Object sslCertificateVerifier);
  public static native long org_webrtc_PeerConnectionFactory_createAudioSource(long factory, Object constraints);
  public static native long org_webrtc_PeerConnectionFactory_createAudioTrack(long factory, String id, long nativeSource);
  public static native void org_webrtc_PeerConnectionFactory_initializeAndroidGlobals();
  public static native void org_webrtc_PeerConnectionFactory_initializeFieldTrials(String fieldTrialsInitString);
  public static native void org_webrtc_PeerConnectionFactory_initializeInternalTracer();
  public static native boolean org_webrtc_PeerConnectionFactory_startInternalTracingCapture(String tracingFilename);
  public static native void org_webrtc_PeerConnectionFactory_stopInternalTracingCapture();
  public static native void org_webrtc_PeerConnectionFactory_shutdownInternalTracer();
  public static native Object org_webrtc_PeerConnectionFactory_createPeerConnectionFactory(Object context, Object options, long webrtcEnvRef, long audioDeviceModule, long audioEncoderFactory, long audioDecoderFactory, Object videoEncoderFactory, Object videoDecoderFactory, long audioProcessor, long fecControllerFactory, long networkControllerFactory, long networkStatePredictorFactory, long neteqFactory, long apmFrameProcessor);
  public static native long org_webrtc_PeerConnectionFactory_getNativePeerConnectionFactory(long factory);
  public static native void org_webrtc_PeerConnectionFactory_injectLoggable(Object jniLogging, int severity);
  public static native void org_webrtc_PeerConnectionFactory_deleteLoggable();
  public static native boolean org_webrtc_PeerConnectionFactory_startAecDump(long factory, int fileDescriptor, int filesizeLimitBytes);
  public static native void org_webrtc_PeerConnectionFactory_stopAecDump(long factory);
  public static native void org_webrtc_PeerConnectionFactory_printStackTrace(int threadId);
  public static native void org_webrtc_PeerConnectionFactory_freeFactory(long factory);
  public static native long org_webrtc_PeerConnectionFactory_createVideoSource(long factory, boolean is_screencast, boolean alignTimestamps);
  public static native long org_webrtc_PeerConnectionFactory_createVideoTrack(long factory, String id, long nativeVideoSource);
  public static native long org_webrtc_VideoDecoderFallback_create(long webrtcEnvRef, Object fallback, Object primary);
  public static native void org_webrtc_VideoDecoderWrapper_onDecodedFrame(long nativeVideoDecoderWrapper, Object frame, Object decodeTimeMs, Object qp);
  public static native long org_webrtc_VideoEncoderFallback_create(long webrtcEnvRef, Object fallback, Object primary);
  public static native void org_webrtc_VideoEncoderWrapper_onEncodedFrame(long nativeVideoEncoderWrapper, Object frame);
  public static native void org_webrtc_VideoTrack_addSink(long track, long nativeSink);
  public static native void org_webrtc_VideoTrack_freeSink(long sink);
  public static native void org_webrtc_VideoTrack_removeSink(long track, long nativeSink);
  public static native long org_webrtc_VideoTrack_wrapSink(Object sink);
  public static native long org_webrtc_audio_JavaAudioDeviceModule_createAudioDeviceModule(Object context, Object audioManager, Object audioInput, Object audioOutput, long webrtcEnvRef, int inputSampleRate, int outputSampleRate, boolean useStereoInput, boolean useStereoOutput);
  public static native void org_webrtc_audio_WebRtcAudioRecord_cacheDirectBufferAddress(long nativeAudioRecordJni, Object caller, Object byteBuffer);
  public static native void org_webrtc_audio_WebRtcAudioRecord_dataIsRecorded(long nativeAudioRecordJni, Object caller, int bytes, long captureTimestampNs);
  public static native void org_webrtc_audio_WebRtcAudioTrack_cacheDirectBufferAddress(long nativeAudioTrackJni, Object byteBuffer);
  public static native void org_webrtc_audio_WebRtcAudioTrack_getPlayoutData(long nativeAudioTrackJni, int bytes);
}
