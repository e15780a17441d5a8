package com.mivinex.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.HashMap

/**
 * Plays the bundled alert tone on the alarm stream together with a patterned
 * buzz. An opt-in "quiet on silent" preference mutes the alert when the phone
 * is silenced or in Do Not Disturb.
 */
class AlertSoundModule(private val ctx: ReactApplicationContext) :
    ReactContextBaseJavaModule(ctx) {

  /**
   * JavaScript looks this module up under this exact name, so renaming it breaks every caller.
   */
  override fun getName(): String = "FVAlertSound"

  // De-dupe: each key is announced at most once per REPEAT_MS window.
  @ReactMethod
  fun play(key: String, promise: Promise) {
    try {
      // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
      // de-dupe window cannot be skipped or stretched by a clock adjustment.
      val now = SystemClock.elapsedRealtime()
      // lastPlayed lives in the companion and is shared by every module instance. Locking makes
      // check-and-record atomic, so two concurrent calls with one key cannot both play.
      synchronized(lastPlayed) {
        val prev = lastPlayed[key]
        if (prev != null && now - prev < REPEAT_MS) {
          promise.resolve("repeat")
          return
        }
        // The time is recorded before the ringer checks. A call that ends "quiet" or throws later
        // still uses up the 15 s window for its key.
        lastPlayed[key] = now
      }

      val am = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
      val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

      // By default sound and buzz fire regardless of the ringer. With
      // quiet-on-silent on, DND or a silent ringer mutes both, and vibrate
      // mode keeps only the buzz.
      val quieted = getPrefs().getBoolean(QUIET_KEY, false)
      var wantBuzz = true
      var wantSound: Boolean
      if (quieted) {
        // Any filter other than ALL (priority, alarms or none) counts as Do Not Disturb here.
        if (nm.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL ||
            am.ringerMode == AudioManager.RINGER_MODE_SILENT) {
          wantSound = false
          wantBuzz = false
        } else if (am.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
          wantSound = false
        } else {
          wantSound = true
        }
      } else {
        wantSound = true
      }
      // Never play the tone over an active call.
      if (am.mode == AudioManager.MODE_IN_CALL) wantSound = false

      // An active call removes only the tone, so the buzz still fires. The buzz starts before the
      // tone is prepared.
      if (wantBuzz) vibrate()
      if (wantSound) chime()

      // wantSound is tested first, so tone plus buzz reports "played". For example, quieted in
      // vibrate mode gives "buzz-only".
      val outcome = when {
          wantSound -> "played"
          wantBuzz -> "buzz-only"
          else -> "quiet"
      }
      promise.resolve(outcome)
    } catch (e: Exception) {
      promise.reject("alert_sound", e.message ?: e.javaClass.simpleName, e)
    }
  }

  // Plays the bundled fv_alert tone on the alarm stream; the player releases
  // itself when it completes or fails.
  private fun chime() {
    val afd = ctx.resources.openRawResourceFd(R.raw.fv_alert)
    val mp = MediaPlayer()
    mp.setAudioAttributes(ALARM)
    mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
    // MediaPlayer takes its own reference during setDataSource, so closing the descriptor right
    // after is allowed.
    afd.close()
    mp.setOnCompletionListener { it.release() }
    mp.setOnErrorListener { it, _, _ -> it.release(); true }
    // prepare is synchronous. A bad resource throws into play's catch and rejects the promise,
    // after the buzz has already started.
    mp.prepare()
    mp.start()
  }

  /** A patterned buzz with alarm attributes. Uses VibratorManager on API 31+,
   *  falling back to the legacy vibrator service below 31. */
  private fun vibrate() {
    val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          (ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
          @Suppress("DEPRECATION") ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    // A repeat index of -1 plays the pattern once.
    vibrator.vibrate(
        VibrationEffect.createWaveform(PATTERN, -1),
        ALARM
    )
  }

  // Quiet-on-silent preference + the DND-access entry points.
  private fun getPrefs(): SharedPreferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  @ReactMethod fun getQuietOnSilent(promise: Promise) {
    promise.resolve(getPrefs().getBoolean(QUIET_KEY, false))
  }

  @ReactMethod fun setQuietOnSilent(on: Boolean, promise: Promise) {
    // apply persists asynchronously. The promise resolves before the disk write, but later reads
    // see the new value in memory.
    getPrefs().edit().putBoolean(QUIET_KEY, on).apply()
    promise.resolve(on)
  }

  @ReactMethod fun hasDndAccess(promise: Promise) {
    val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    promise.resolve(nm.isNotificationPolicyAccessGranted)
  }

  @ReactMethod fun openDndAccessSettings(promise: Promise) {
    try {
      // FLAG_ACTIVITY_NEW_TASK is needed because ctx is not an Activity.
      ctx.startActivity(
          Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("dnd_settings", e.message ?: e.javaClass.simpleName, e)
    }
  }

  companion object {
    private const val PREFS = "fv_alert_sound"
    private const val QUIET_KEY = "quietOnSilent"

    // Per-key de-dupe window in ms.
    private const val REPEAT_MS = 15_000L
    private val lastPlayed = HashMap<String, Long>()   // key -> last play time
    /**
     * Timings alternate off/on in ms from a 0 ms start: three 450 ms buzzes with 200 ms gaps, 1750
     * ms in all.
     */
    private val PATTERN = longArrayOf(0, 450, 200, 450, 200, 450)

    /**
     * Tone and buzz share these attributes, so both are routed as an alarm.
     */
    private val ALARM = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ALARM)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build()
  }
}
