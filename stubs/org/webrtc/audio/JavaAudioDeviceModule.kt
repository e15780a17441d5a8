/*
 * Stand-in for WebRTC's JavaAudioDeviceModule (no served WebRTC build for this app): built with
 * the samples and record-state callbacks. While WebRTC records a call's microphone (between
 * startRecording and stopRecording), it reads android.media.AudioRecord on its own thread, hands
 * each buffer to the samples callback as 16-bit PCM, and reports the start and the stop.
 */
package org.webrtc.audio

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder

class JavaAudioDeviceModule private constructor(
  private val samplesReadyCallback: SamplesReadyCallback?,
  private val audioRecordStateCallback: AudioRecordStateCallback?,
) {
  interface Natives {
    fun createAudioDeviceModule(
      context: Context?, audioManager: AudioManager?, audioInput: WebRtcAudioRecord?,
      audioOutput: WebRtcAudioTrack?, webrtcEnvRef: Long, inputSampleRate: Int,
      outputSampleRate: Int, useStereoInput: Boolean, useStereoOutput: Boolean,
    ): Long
  }

  fun interface SamplesReadyCallback {
    fun onWebRtcAudioRecordSamplesReady(samples: AudioSamples)
  }

  interface AudioRecordStateCallback {
    fun onWebRtcAudioRecordStart()
    fun onWebRtcAudioRecordStop()
  }

  class AudioSamples(val audioFormat: Int, val data: ByteArray)

  class Builder internal constructor() {
    private var samplesReadyCallback: SamplesReadyCallback? = null
    private var audioRecordStateCallback: AudioRecordStateCallback? = null

    /** WebRTC's periodic volume log; the stand-in keeps no log to switch. */
    fun setEnableVolumeLogger(enable: Boolean): Builder = this

    fun setSamplesReadyCallback(callback: SamplesReadyCallback): Builder =
      apply { samplesReadyCallback = callback }

    fun setAudioRecordStateCallback(callback: AudioRecordStateCallback): Builder =
      apply { audioRecordStateCallback = callback }

    fun createAudioDeviceModule(): JavaAudioDeviceModule =
      JavaAudioDeviceModule(samplesReadyCallback, audioRecordStateCallback)
  }

  private var recordThread: Thread? = null

  /** WebRTC starts recording the microphone for a call. */
  @Synchronized
  fun startRecording() {
    if (recordThread != null) return
    val size = maxOf(
      AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
      RATE / 100 * 2,
    )
    val record = AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
      AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2)
    record.startRecording()
    audioRecordStateCallback?.onWebRtcAudioRecordStart()
    recordThread = Thread({
      val buffer = ByteArray(size)
      try {
        while (!Thread.currentThread().isInterrupted) {
          val n = record.read(buffer, 0, size)
          if (n < 0) break
          if (n > 0) samplesReadyCallback?.onWebRtcAudioRecordSamplesReady(
            AudioSamples(AudioFormat.ENCODING_PCM_16BIT, buffer.copyOf(n)))
        }
      } finally {
        record.stop()
        record.release()
      }
    }, "AudioRecordJavaThread").apply { start() }
  }

  /** WebRTC stops recording when the call ends. */
  @Synchronized
  fun stopRecording() {
    val thread = recordThread ?: return
    recordThread = null
    thread.interrupt()
    thread.join()
    audioRecordStateCallback?.onWebRtcAudioRecordStop()
  }

  companion object {
    private const val RATE = 48000

    @JvmStatic fun builder(context: Context): Builder = Builder()
  }
}
