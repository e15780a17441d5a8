/*
 * Checks FVSoundMeter's fvSoundLevel events, with Robolectric's AudioRecord fed constant samples.
 * The meter records on its own thread named FVSoundMeter, and each event carries a level and a
 * fromStream flag. While WebRTC's audio device module records, the meter's own recording stops and
 * levels come from WebRTC's samples; the recording restarts when WebRTC stops. Without
 * RECORD_AUDIO, start sends an fvSoundMeterError event instead.
 */
package com.mivinex.app

import android.Manifest
import android.media.AudioRecord
import com.oney.WebRTCModule.WebRTCModuleOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

class SoundMeterTest : AppTest() {
  private val meter get() = module<SoundMeterModule>("FVSoundMeter")
  private lateinit var levels: MutableList<Any?>

  /** The microphone: a steady -20 dBFS for the meter's own 16 kHz recording, -10 dBFS for WebRTC's. */
  @Before fun microphone() {
    ShadowAudioRecord.setSourceProvider { record: AudioRecord ->
      val sample = if (record.sampleRate == 16000) 3277 else 10362
      object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, block: Boolean): Int {
          // Each sample is written as 16-bit little-endian PCM, low byte first. Stopping before
          // offset+size-1 keeps i+1 inside the requested range.
          for (i in offset until offset + size - 1 step 2) {
            data[i] = sample.toByte()
            data[i + 1] = (sample shr 8).toByte()
          }
          // Each read takes at least 10 ms, so samples arrive at a steady pace instead of as fast
          // as the loop can run.
          Thread.sleep(10)
          return size
        }
      }
    }
  }

  @After fun webRtcStops() {
    // If a test started WebRTC's recording, it is stopped here so the next test begins with the
    // meter recording on its own.
    WebRTCModuleOptions.getInstance().audioDeviceModule?.stopRecording()
  }

  private fun start(permitted: Boolean = true) {
    if (permitted) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    launch()
    levels = events("fvSoundLevel")
    meter.start(JsPromise())
  }

  /** The next level JS receives, as (level, fromStream). */
  private fun nextLevel(): Pair<Any?, Any?> {
    // Clearing the list first means that only an event sent after this call is returned.
    levels.clear()
    waitFor("a level") { levels.isNotEmpty() }
    val e = levels.first() as Map<*, *>
    return e["level"] to e["fromStream"]
  }

  private fun ownRecording() = Thread.getAllStackTraces().keys.any { it.name == "FVSoundMeter" && it.isAlive }

  @Test fun ownRecordingGivesLevelsAtMostEvery250ms() {
    start()
    // A -20 dBFS source reads as level 66, with fromStream false.
    assertEquals(66 to false, nextLevel())
    val t0 = System.currentTimeMillis()
    nextLevel()
    nextLevel()
    // t0 is taken after the first event, so waiting for two more spans at least 250 ms.
    assertTrue(System.currentTimeMillis() - t0 >= 250)
    meter.stop(JsPromise())
    waitFor("the recording ends") { !ownRecording() }
  }

  @Test fun withoutTheMicrophonePermissionAnErrorReachesJs() {
    launch()
    val errors = events("fvSoundMeterError")
    meter.start(JsPromise())
    assertEquals("The microphone is not allowed", (errors.single() as Map<*, *>)["message"])
  }

  @Test fun whileWebRtcRecordsLevelsComeFromItsSamples() {
    start()
    assertEquals(66 to false, nextLevel())
    val adm = WebRTCModuleOptions.getInstance().audioDeviceModule!!
    adm.startRecording()
    waitFor("own recording stops") { !ownRecording() }
    // The -10 dBFS WebRTC source reads as 83, with fromStream true.
    assertEquals(83 to true, nextLevel())
    adm.stopRecording()
    waitFor("own recording restarts") { ownRecording() }
    nextLevel() // may still hold WebRTC's peak
    assertEquals(66 to false, nextLevel())
  }

  @Test fun pauseAndResumeOwnRecording() {
    start()
    meter.pauseOwnRecording(JsPromise())
    waitFor("own recording stops") { !ownRecording() }
    meter.resumeOwnRecording(JsPromise())
    assertEquals(66 to false, nextLevel())
  }
}
