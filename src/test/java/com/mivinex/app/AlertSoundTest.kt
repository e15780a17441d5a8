package com.mivinex.app

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.VibrationAttributes
import android.os.Vibrator
import android.provider.Settings
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.shadows.util.DataSource

class AlertSoundTest : AppTest() {
  private val sounds = mutableListOf<DataSource>()
  private val alert get() = module<AlertSoundModule>("FVAlertSound")
  private val am get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
  private val buzz get() = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

  @Before fun setUp() {
    ShadowMediaPlayer.setMediaInfoProvider { sounds.add(it); ShadowMediaPlayer.MediaInfo(500, 0) }
    launch()
  }

  private fun play(key: String) = JsPromise().also { alert.play(key, it) }.value

  private fun quietOnSilent(on: Boolean) = alert.setQuietOnSilent(on, JsPromise())

  @Test fun playsTheToneAndBuzzesOnTheAlarmStreamOncePerKeyIn15s() {
    assertEquals("played", play("cry"))
    assertEquals(1, sounds.size)
    assertArrayEquals(longArrayOf(0, 450, 200, 450, 200, 450), buzz.pattern)
    assertEquals(VibrationAttributes.USAGE_ALARM, (buzz.vibrationAttributesFromLastVibration as VibrationAttributes).usage)

    ShadowSystemClock.advanceBy(Duration.ofSeconds(14))
    assertEquals("repeat", play("cry"))
    assertEquals("played", play("noise"))
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
    assertEquals("played", play("cry"))
  }

  @Test fun quietOnSilentFollowsRingerAndDoNotDisturb() {
    assertEquals(false, JsPromise().also { alert.getQuietOnSilent(it) }.value)
    am.ringerMode = AudioManager.RINGER_MODE_SILENT
    assertEquals("played", play("q1"))

    quietOnSilent(true)
    assertEquals(true, JsPromise().also { alert.getQuietOnSilent(it) }.value)
    sounds.clear()
    ShadowVibrator.reset()
    assertEquals("quiet", play("q2"))
    assertNull(buzz.pattern)
    am.ringerMode = AudioManager.RINGER_MODE_VIBRATE
    assertEquals("buzz-only", play("q3"))
    am.ringerMode = AudioManager.RINGER_MODE_NORMAL
    nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
    assertEquals("quiet", play("q4"))
    assertEquals(0, sounds.size)
    nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
    assertEquals("played", play("q5"))
  }

  @Test fun anActiveCallRemovesOnlyTheTone() {
    am.mode = AudioManager.MODE_IN_CALL
    assertEquals("buzz-only", play("call"))
    assertEquals(0, sounds.size)
    assertEquals(6, buzz.pattern.size)
  }

  @Test fun doNotDisturbAccessAndItsSettings() {
    shadowOf(nm).setNotificationPolicyAccessGranted(true)
    assertEquals(true, JsPromise().also { alert.hasDndAccess(it) }.value)
    shadowOf(nm).setNotificationPolicyAccessGranted(false)
    assertEquals(false, JsPromise().also { alert.hasDndAccess(it) }.value)
    alert.openDndAccessSettings(JsPromise())
    assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).nextStartedActivity.action)
  }
}
