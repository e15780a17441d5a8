package com.mivinex.app

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.ReactActivity

/**
 * The app's one screen, running the JS component "main". BootReceiver opens it, and a ringing
 * call's notification leads to it.
 */
class MainActivity : ReactActivity() {

  override fun getMainComponentName(): String = "main"

  /**
   * Coming to the front while a call rings on a locked phone shows the call over the lock screen.
   * This is done on creation, because an activity that is not shown when locked is never resumed
   * behind the lock screen.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    CallWindow.syncFromNotification(this)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    CallWindow.syncFromNotification(this)
  }

  /** Keeps isInPip and the fvPipMode events in step with the window. */
  override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    CallWindow.pipModeChanged(isInPictureInPictureMode)
  }
}
