/*
 * Forwards PeerConnectionFactory's native operations to generated JNI entry points. These cover
 * process-wide setup (Android globals, field trials, the tracer, injected logging), creating and
 * freeing the factory, and per-factory creation of streams, peer connections, sources and tracks,
 * along with capability queries and AEC dumps. Per-factory calls take the factory's long handle,
 * and most created native objects come back as long handles. get() returns a registered test
 * override or a new forwarder.
 */
package org.webrtc;

import android.content.Context;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class PeerConnectionFactoryJni implements PeerConnectionFactory.Natives {
  /**
   * Shared by every get() call in the process; a null holder or a null value means no override is
   * active.
   */
  private static JniTestInstanceHolder sOverride;
  public static PeerConnectionFactory.Natives get() {
    JniTestInstanceHolder sOverride = PeerConnectionFactoryJni.sOverride;
    if (sOverride != null && sOverride.value != null) {
      return (PeerConnectionFactory.Natives) sOverride.value;
    }
    return new PeerConnectionFactoryJni();
  }
  public static void setInstanceForTesting(PeerConnectionFactory.Natives instanceForTesting) {
    if (sOverride == null) {
      sOverride = JniTestInstanceHolder.create();
    }
    sOverride.value = instanceForTesting;
  }
  @Override
  public RtpCapabilities getRtpSenderCapabilities(long factory, MediaStreamTrack.MediaType mediaType) {
    return (RtpCapabilities) GEN_JNI.org_webrtc_PeerConnectionFactory_getRtpSenderCapabilities(factory, mediaType);
  }
  @Override
  public RtpCapabilities getRtpReceiverCapabilities(long factory, MediaStreamTrack.MediaType mediaType) {
    return (RtpCapabilities) GEN_JNI.org_webrtc_PeerConnectionFactory_getRtpReceiverCapabilities(factory, mediaType);
  }
  @Override
  public long createLocalMediaStream(long factory, String label) {
    return GEN_JNI.org_webrtc_PeerConnectionFactory_createLocalMediaStream(factory, label);
  }
  @Override
  public long createPeerConnection(long factory, PeerConnection.RTCConfiguration configuration, MediaConstraints constraints, long nativeObserver, SSLCertificateVerifier sslCertificateVerifier) {
    return GEN_JNI.org_webrtc_PeerConnectionFactory_createPeerConnection(
        factory, configuration, constraints, nativeObserver, sslCertificateVerifier);
  }
  @Override
  public long createAudioSource(long factory, MediaConstraints constraints) {
    return GEN_JNI.org_webrtc_PeerConnectionFactory_createAudioSource(factory, constraints);
  }
  @Override
  public long createAudioTrack(long factory, String id, long nativeSource) {
    return GEN_JNI.org_webrtc_PeerConnectionFactory_createAudioTrack(factory, id, nativeSource);
  }
  @Override
  public void initializeAndroidGlobals() {
    GEN_JNI.org_webrtc_PeerConnectionFactory_initializeAndroidGlobals();
  }
  @Override
  public void initializeFieldTrials(String fieldTrialsInitString) {
    GEN_JNI.org_webrtc_PeerConnectionFactory_initializeFieldTrials(fieldTrialsInitString);
  }
  @Override
  public void initializeInternalTracer() {
    GEN_JNI.org_webrtc_PeerConnectionFactory_initializeInternalTracer();
  }
  @Override
  public boolean startInternalTracingCapture(String tracingFilename) {
    return GEN_JNI.org_webrtc_PeerConnectionFactory_startInternalTracingCapture(tracingFilename);
  }
  @Override
  public void stopInternalTracingCapture() {
    GEN_JNI.org_webrtc_PeerConnectionFactory_stopInternalTracingCapture();
  }
  @Override
  public void shutdownInternalTracer() {
    GEN_JNI.org_webrtc_PeerConnectionFactory_shutdownInternalTracer();
  }
  @Override
  public PeerConnectionFactory createPeerConnectionFactory(Context context, PeerConnectionFactory.Options options, long webrtcEnvRef, long audioDeviceModule, long audioEncoderFactory, long audioDecoderFactory, VideoEncoderFactory videoEncoderFactory, VideoDecoderFactory videoDecoderFactory, long audioProcessor, long fecControllerFactory, long networkControllerFactory, long networkStatePredictorFactory, long neteqFactory, long apmFrameProcessor) {
    return (PeerConnectionFactory) GEN_JNI.org_webrtc_PeerConnectionFactory_createPeerConnectionFactory(context,
        options, webrtcEnvRef, audioDeviceModule, audioEncoderFactory, audioDecoderFactory,
        videoEncoderFactory, videoDecoderFactory, audioProcessor, fecControllerFactory,
        networkControllerFactory, networkStatePredictorFactory, neteqFactory, apmFrameProcessor);
  }
  @Override
  public long getNativePeerConnectionFactory(long factory) {
    return GEN_JNI.org_webrtc_PeerConnectionFactory_getNativePeerConnectionFactory(factory);
  }
  @Override
  public void injectLoggable(JNILogging jniLogging, int severity) {
    GEN_JNI.org_webrtc_PeerConnectionFactory_injectLoggable(jniLogging,
        severity);
  }
  @Override
  public void deleteLoggable() {
    GEN_JNI.org_webrtc_PeerConnectionFactory_deleteLoggable();
  }
  @Override
  public boolean startAecDump(long factory, int fileDescriptor, int filesizeLimitBytes) {
    return GEN_JNI.org_webrtc_PeerConnectionFactory_startAecDump(factory, fileDescriptor,
        filesizeLimitBytes);
  }
  @Override
  public void stopAecDump(long factory) {
    GEN_JNI.org_webrtc_PeerConnectionFactory_stopAecDump(factory);
  }
  @Override
  public void printStackTrace(int threadId) {
    GEN_JNI.org_webrtc_PeerConnectionFactory_printStackTrace(threadId);
  }
  @Override
  public void freeFactory(long factory) {
    GEN_JNI.org_webrtc_PeerConnectionFactory_freeFactory(factory);
  }
  @Override
  public long createVideoSource(long factory, boolean is_screencast, boolean alignTimestamps) {
    return GEN_JNI.org_webrtc_PeerConnectionFactory_createVideoSource(factory,
        is_screencast, alignTimestamps);
  }
  @Override
  public long createVideoTrack(long factory, String id, long nativeVideoSource) {
    return GEN_JNI.org_webrtc_PeerConnectionFactory_createVideoTrack(factory, id, nativeVideoSource);
  }
}
