/*
 * Shows that launching builds exactly these ten native modules, matched by name as a set, and
 * gives WebRTCModuleOptions an audio device module.
 */
package com.mivinex.app

import com.oney.WebRTCModule.WebRTCModuleOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class StartTest : AppTest() {
  @Test fun startMakesEveryModuleAndHandsWebRtcTheAudioModule() {
    launch()
    assertEquals(
      setOf("FVAlertSound", "FVUpdater", "FVAudioPicker", "FVCallWindow", "FVCameraZoom", "FVCrash",
        "FVSecure", "FVSoundMeter", "FVMonitor", "WebRTCModule"),
      react.nativeModules.map { it.getName() }.toSet())
    assertNotNull(WebRTCModuleOptions.getInstance().audioDeviceModule)
  }
}
