/*
 * Stand-ins for the WebRTC classes that the *Jni.java files in src/main/java/org/webrtc name (no served WebRTC
 * build has their Natives interfaces): each class with the Natives interface that its Jni file
 * implements, and the types that those methods pass along.
 */
package org.webrtc

/**
 * Declares WebRTC classes as holders of the Natives interfaces that the Jni forwarders implement,
 * whose methods pass native objects as Long handles; the bodiless classes and interfaces serve as
 * parameter and result types in those signatures.
 */
class LibvpxVp9Decoder {
  interface Natives {
    fun isSupported(): Boolean
    fun createDecoder(): Long
  }
}

class LibvpxVp9Encoder {
  interface Natives {
    fun isSupported(): Boolean
    fun create(webrtcEnvRef: Long): Long
  }
}

class Logging {
  interface Natives {
    fun enableLogToDebugOutput(nativeSeverity: Int)
    fun enableLogThreads()
    fun enableLogTimeStamps()
    fun log(nativeSeverity: Int, tag: String?, message: String?)
  }
}

class MediaSource {
  /**
   * State has no constants here, while WebRTC's MediaSource.State has INITIALIZING, LIVE, ENDED
   * and MUTED, so getState can return no value but null.
   */
  enum class State

  interface Natives {
    fun getState(self: Long): State?
  }
}

class MediaStream {
  interface Natives {
    fun addAudioTrackToNativeStream(stream: Long, nativeAudioTrack: Long): Boolean
    fun addVideoTrackToNativeStream(stream: Long, nativeVideoTrack: Long): Boolean
    fun removeAudioTrack(stream: Long, nativeAudioTrack: Long): Boolean
    fun removeVideoTrack(stream: Long, nativeVideoTrack: Long): Boolean
    fun getId(stream: Long): String?
  }
}

class MediaStreamTrack {
  /**
   * Both enums are empty here, unlike WebRTC's, where State has LIVE and ENDED and MediaType has
   * MEDIA_TYPE_AUDIO and MEDIA_TYPE_VIDEO.
   */
  enum class State

  enum class MediaType

  interface Natives {
    fun getId(track: Long): String?
    fun getKind(track: Long): String?
    fun getEnabled(track: Long): Boolean
    fun getState(track: Long): State?
    fun setEnabled(track: Long, enable: Boolean): Boolean
  }
}

class Metrics {
  interface Natives {
    fun enable()
    fun getAndReset(): Metrics?
  }
}

interface VideoProcessor {
  class FrameAdaptationParameters
}

class VideoFrame {
  interface Buffer
}

class NativeAndroidVideoTrackSource {
  interface Natives {
    fun setState(source: Long, isLive: Boolean)
    fun adaptFrame(
      source: Long, width: Int, height: Int, rotation: Int, timestampNs: Long,
    ): VideoProcessor.FrameAdaptationParameters?
    fun setIsScreencast(source: Long, isScreencast: Boolean)
    fun adaptOutputFormat(
      source: Long, landscapeWidth: Int, landscapeHeight: Int, landscapeMaxPixelCount: Int?,
      portraitWidth: Int, portraitHeight: Int, portraitMaxPixelCount: Int?, maxFps: Int?,
    )
    fun onFrameCaptured(source: Long, rotation: Int, timestampNs: Long, buffer: VideoFrame.Buffer?)
  }
}

interface NetworkChangeDetector {
  class NetworkInformation

  enum class ConnectionType
}

class NetworkMonitor {
  interface Natives {
    fun notifyConnectionTypeChanged(nativeAndroidNetworkMonitor: Long)
    fun notifyOfNetworkConnect(
      nativeAndroidNetworkMonitor: Long, networkInfo: NetworkChangeDetector.NetworkInformation?,
    )
    fun notifyOfNetworkDisconnect(nativeAndroidNetworkMonitor: Long, networkHandle: Long)
    fun notifyOfActiveNetworkList(
      nativeAndroidNetworkMonitor: Long,
      networkInfos: Array<NetworkChangeDetector.NetworkInformation>?,
    )
    fun notifyOfNetworkPreference(
      nativeAndroidNetworkMonitor: Long, connectionType: NetworkChangeDetector.ConnectionType?,
      preference: Int,
    )
  }
}

class RtpCapabilities

class PeerConnection {
  class RTCConfiguration
}

class MediaConstraints

interface SSLCertificateVerifier

class JNILogging

/**
 * These interfaces declare no methods here, unlike WebRTC's encoders, decoders, factories and
 * sinks, which declare the calls WebRTC makes on them.
 */
interface VideoEncoder

interface VideoDecoder

interface VideoEncoderFactory

interface VideoDecoderFactory

class EncodedImage

interface VideoSink

class PeerConnectionFactory {
  class Options

  interface Natives {
    fun getRtpSenderCapabilities(factory: Long, mediaType: MediaStreamTrack.MediaType?): RtpCapabilities?
    fun getRtpReceiverCapabilities(factory: Long, mediaType: MediaStreamTrack.MediaType?): RtpCapabilities?
    fun createLocalMediaStream(factory: Long, label: String?): Long
    fun createPeerConnection(
      factory: Long, configuration: PeerConnection.RTCConfiguration?, constraints: MediaConstraints?,
      nativeObserver: Long, sslCertificateVerifier: SSLCertificateVerifier?,
    ): Long
    fun createAudioSource(factory: Long, constraints: MediaConstraints?): Long
    fun createAudioTrack(factory: Long, id: String?, nativeSource: Long): Long
    fun initializeAndroidGlobals()
    fun initializeFieldTrials(fieldTrialsInitString: String?)
    fun initializeInternalTracer()
    fun startInternalTracingCapture(tracingFilename: String?): Boolean
    fun stopInternalTracingCapture()
    fun shutdownInternalTracer()
    fun createPeerConnectionFactory(
      context: android.content.Context?, options: Options?, webrtcEnvRef: Long,
      audioDeviceModule: Long, audioEncoderFactory: Long, audioDecoderFactory: Long,
      videoEncoderFactory: VideoEncoderFactory?, videoDecoderFactory: VideoDecoderFactory?,
      audioProcessor: Long, fecControllerFactory: Long, networkControllerFactory: Long,
      networkStatePredictorFactory: Long, neteqFactory: Long, apmFrameProcessor: Long,
    ): PeerConnectionFactory?
    fun getNativePeerConnectionFactory(factory: Long): Long
    fun injectLoggable(jniLogging: JNILogging?, severity: Int)
    fun deleteLoggable()
    fun startAecDump(factory: Long, fileDescriptor: Int, filesizeLimitBytes: Int): Boolean
    fun stopAecDump(factory: Long)
    fun printStackTrace(threadId: Int)
    fun freeFactory(factory: Long)
    fun createVideoSource(factory: Long, is_screencast: Boolean, alignTimestamps: Boolean): Long
    fun createVideoTrack(factory: Long, id: String?, nativeVideoSource: Long): Long
  }
}

class VideoDecoderFallback {
  interface Natives {
    fun create(webrtcEnvRef: Long, fallback: VideoDecoder?, primary: VideoDecoder?): Long
  }
}

class VideoDecoderWrapper {
  interface Natives {
    fun onDecodedFrame(nativeVideoDecoderWrapper: Long, frame: VideoFrame?, decodeTimeMs: Int?, qp: Int?)
  }
}

class VideoEncoderFallback {
  interface Natives {
    fun create(webrtcEnvRef: Long, fallback: VideoEncoder?, primary: VideoEncoder?): Long
  }
}

class VideoEncoderWrapper {
  interface Natives {
    fun onEncodedFrame(nativeVideoEncoderWrapper: Long, frame: EncodedImage?)
  }
}

class VideoTrack {
  interface Natives {
    fun addSink(track: Long, nativeSink: Long)
    fun freeSink(sink: Long)
    fun removeSink(track: Long, nativeSink: Long)
    fun wrapSink(sink: VideoSink?): Long
  }
}
