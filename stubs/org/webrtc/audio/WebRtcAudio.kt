/*
 * Stand-ins for WebRTC's WebRtcAudioRecord and WebRtcAudioTrack (no served WebRTC build has their
 * Natives interfaces): the interfaces that WebRtcAudioRecordJni and WebRtcAudioTrackJni implement.
 */
package org.webrtc.audio

import java.nio.ByteBuffer

class WebRtcAudioRecord {
  interface Natives {
    fun cacheDirectBufferAddress(nativeAudioRecordJni: Long, caller: WebRtcAudioRecord?, byteBuffer: ByteBuffer?)
    fun dataIsRecorded(nativeAudioRecordJni: Long, caller: WebRtcAudioRecord?, bytes: Int, captureTimestampNs: Long)
  }
}

class WebRtcAudioTrack {
  interface Natives {
    fun cacheDirectBufferAddress(nativeAudioTrackJni: Long, byteBuffer: ByteBuffer?)
    fun getPlayoutData(nativeAudioTrackJni: Long, bytes: Int)
  }
}
