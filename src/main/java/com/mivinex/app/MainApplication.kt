/*
 * Sets up the app process. The React Native host is built lazily from the autolinked packages plus
 * this app's own. onCreate installs crash capture first, then gives WebRTC a custom audio device
 * module, then loads React Native and notifies Expo lifecycle listeners. The WebRTC options are
 * assigned before loadReactNative runs.
 */
package com.mivinex.app

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.oney.WebRTCModule.WebRTCModuleOptions

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

import org.webrtc.audio.JavaAudioDeviceModule

class MainApplication : Application(), ReactApplication {

  /**
   * Built on first access, not at construction. The app's packages are appended after those
   * PackageList finds through autolinking.
   */
  override val reactHost: ReactHost by lazy {
    val packages = PackageList(this).packages
    packages.add(OrientationPackage())
    packages.add(AppUpdaterPackage())
    packages.add(CallWindowPackage())
    packages.add(CrashReporterPackage())
    packages.add(MonitorServicePackage())
    packages.add(AudioPickerPackage())
    packages.add(SecureStorePackage())
    packages.add(CameraZoomPackage())
    packages.add(LocalLinkPackage())
    packages.add(CribWatchPackage())
    packages.add(SoundMeterPackage())
    packages.add(AlertSoundPackage())
    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList = packages,
    )
  }

  override fun onCreate() {
    super.onCreate()
    // First, so that a crash anywhere later is captured for FVCrash.takeLastCrash.
    CrashReporter.install(this)

    // Route WebRTC's local-mic samples and capture up/down state into SoundMeter by
    // handing react-native-webrtc our own audio device module.
    JavaAudioDeviceModule.builder(this)
      .setEnableVolumeLogger(false)
      .setSamplesReadyCallback(SoundMeter.samples)
      .setAudioRecordStateCallback(SoundMeter.recordState)
      .createAudioDeviceModule()
      .also { WebRTCModuleOptions.getInstance().audioDeviceModule = it }

    // Set the React Native release level.
    DefaultNewArchitectureEntryPoint.releaseLevel = ReleaseLevel.STABLE
    loadReactNative(this)
    // Expo modules receive the application-created callback only after React Native has been
    // loaded.
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Forwards configuration changes, such as rotation or locale, to Expo modules.
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
