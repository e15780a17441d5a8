package com.mivinex.app

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

import kotlin.math.log10
import kotlin.math.sqrt

import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Measures the sound level and reports it to JS as "fvSoundLevel" events.
 *
 * While WebRTC records, the level is read from its samples callback; otherwise
 * the meter records the microphone itself on a background thread. Errors are
 * reported as "fvSoundMeterError" events.
 */
object SoundMeter {
  // Sample rate of our own recording, in Hz.
  private const val RATE = 16000

  // At most one level is emitted per this interval.
  private const val EMIT_EVERY_MS = 250L

  /**
   * Set by each SoundMeterModule as it is created, so the most recent React context receives
   * events.
   */
  @Volatile var react: ReactApplicationContext? = null
  @Volatile private var running = false
  @Volatile private var ownPaused = false
  @Volatile private var webrtcRecording = false
  /**
   * Non-null exactly while an own recording thread is owned by the meter. It is guarded by the
   * object lock.
   */
  private var thread: Thread? = null

  // Loudest level of the current interval; only this is emitted.
  private var peak = 0.0
  /**
   * Zero means no interval has started yet. The first measurement sets it.
   */
  private var peakSince = 0L

  /**
   * Begin measuring. Records its own audio unless WebRTC is recording or own
   * recording is paused.
   */
  @Synchronized
  fun start() {
    running = true
    startOwnIfWanted()
  }

  @Synchronized
  fun stop() {
    running = false
    stopOwn()
  }

  /**
   * Stops our own recording until resumeOwn() is called. WebRTC samples are
   * still measured meanwhile.
   */
  @Synchronized
  fun pauseOwn() {
    ownPaused = true
    stopOwn()
  }

  @Synchronized
  fun resumeOwn() {
    ownPaused = false
    startOwnIfWanted()
  }

  /**
   * Starts our own recording only while measuring, not paused, WebRTC is not
   * recording and no recording thread is running yet.
   */
  @Synchronized
  private fun startOwnIfWanted() {
    // The thread != null check keeps a second start or resume from launching a duplicate recorder.
    if (!running || ownPaused || webrtcRecording || thread != null) return
    val ctx = react ?: return

    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) !=
        PackageManager.PERMISSION_GRANTED) {
      emitError("The microphone is not allowed")
      return
    }

    // Reading blocks, so recording runs off the caller's thread.
    val t = Thread(::recordLoop, "FVSoundMeter")
    thread = t
    t.start()
  }

  @Synchronized
  private fun stopOwn() {
    val t = thread ?: return
    thread = null
    // Only signals the thread. The loop notices at its next check, and the finally block releases
    // the recorder.
    t.interrupt()
  }

  // ── Our own recording, for when WebRTC is not recording ─────────

  private fun recordLoop() {
    val minSize = AudioRecord.getMinBufferSize(
        RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
    // 16000 / 10 * 2 = 3200 bytes, which is 100 ms of 16-bit mono audio. This keeps reads from
    // being too small when the minimum is tiny.
    val bufferSize = maxOf(minSize, RATE / 10 * 2)
    val buffer = ByteArray(bufferSize)

    val record =
        try {
          AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
              AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2)
        } catch (e: Exception) {
          emitError("The microphone could not be opened: ${e.message}")
          // Clears the slot so a later start or resume can try again, unless a newer thread owns it.
          synchronized(this) { if (thread === Thread.currentThread()) thread = null }
          return
        }

    try {
      if (record.state != AudioRecord.STATE_INITIALIZED) {
        emitError("The microphone could not be opened")
        return
      }

      record.startRecording()

      // Interruption is the only normal exit. stopOwn and pause both end the loop this way.
      while (!Thread.currentThread().isInterrupted) {
        val n = record.read(buffer, 0, bufferSize)
        if (n > 0) measure(buffer, n)
        else if (n < 0) {
          emitError("The microphone stopped (code $n)")
          return
        }
      }
    } finally {
      try {
        record.stop()
      } catch (e: Exception) {
        // Already stopped — nothing to undo.
      }
      record.release()
      // stopOwn may already have cleared the slot and a new thread may own it. Only clear it if it
      // still names this thread.
      synchronized(this) { if (thread === Thread.currentThread()) thread = null }
    }
  }

  // ── The WebRTC stream, borrowed while it records ────────────────

  /**
   * Attach to JavaAudioDeviceModule.setAudioRecordStateCallback. Our own
   * recording stops while WebRTC records and restarts when it stops.
   */
  val recordState: JavaAudioDeviceModule.AudioRecordStateCallback =
      object : JavaAudioDeviceModule.AudioRecordStateCallback {
        // Called from WebRTC's audio thread. stopOwn and startOwnIfWanted take the lock
        // themselves.
        override fun onWebRtcAudioRecordStart() {
          webrtcRecording = true
          stopOwn()
        }

        override fun onWebRtcAudioRecordStop() {
          webrtcRecording = false
          startOwnIfWanted()
        }
      }

  /**
   * Attach to JavaAudioDeviceModule.setSamplesReadyCallback. Only 16-bit PCM
   * samples are measured; other formats are ignored.
   */
  val samples: JavaAudioDeviceModule.SamplesReadyCallback =
      JavaAudioDeviceModule.SamplesReadyCallback { audio ->
        if (!running) return@SamplesReadyCallback
        // Other encodings would be misread by the 16-bit decoding in measure.
        if (audio.audioFormat != AudioFormat.ENCODING_PCM_16BIT) return@SamplesReadyCallback
        measure(audio.data, audio.data.size)
      }

  // ── The measurement ─────────────────────────────────────────────

  /** 16-bit little-endian PCM, read as it arrives. */
  private fun measure(data: ByteArray, length: Int) {
    var sum = 0.0
    var count = 0

    var i = 0
    // A trailing odd byte is ignored, since it is not a whole sample.
    while (i + 1 < length) {
      // The low byte is masked to stop sign extension, and the high byte carries the sign. For
      // example, bytes 0x00,0x80 give -32768.
      val sample = ((data[i + 1].toInt() shl 8) or (data[i].toInt() and 0xFF)).toShort()
      sum += sample.toDouble() * sample.toDouble()
      count++
      i += 2
    }

    if (count == 0) return

    // Full-scale audio gives an rms near 32768, which is 0 dBFS and level 100. At -30 dBFS the
    // level is 50.
    val rms = sqrt(sum / count)

    // RMS in dBFS; anything below one step counts as -96 dB.
    val rmsDb = if (rms < 1.0) -96.0 else 20.0 * log10(rms / 32768.0)
    // Maps -60..0 dBFS onto a 0..100 level.
    val level = (((rmsDb + 60.0) / 60.0) * 100.0).coerceIn(0.0, 100.0)

    val now = System.currentTimeMillis()
    // The lock is shared because the own thread and the WebRTC callback can both measure at once.
    synchronized(this) {
      if (level > peak) peak = level
      if (peakSince == 0L) peakSince = now

      // Emits the interval's peak at most once every 250 ms. Quieter readings in between are
      // dropped.
      if (now - peakSince >= EMIT_EVERY_MS) {
        val out = peak
        peak = 0.0
        peakSince = now
        emit(out)
      }
    }
  }

  private fun emit(level: Double) {
    val ctx = react ?: return
    // Skips emitting while no JS runtime is loaded, such as during a reload.
    if (!ctx.hasActiveReactInstance()) return
    val js = ctx.getJSModule(RCTDeviceEventEmitter::class.java)
    val params = Arguments.createMap()
    params.putInt("level", level.toInt())
    // True while the level comes from the WebRTC recording.
    params.putBoolean("fromStream", webrtcRecording)
    js.emit("fvSoundLevel", params)
  }

  private fun emitError(why: String) {
    // Always logged, even when no JS runtime can receive the event.
    Log.w("FVSoundMeter", why)
    val ctx = react ?: return
    if (!ctx.hasActiveReactInstance()) return
    val js = ctx.getJSModule(RCTDeviceEventEmitter::class.java)
    val params = Arguments.createMap()
    params.putString("message", why)
    js.emit("fvSoundMeterError", params)
  }
}
