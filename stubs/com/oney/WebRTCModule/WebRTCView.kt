/*
 * Stand-in for react-native-webrtc's WebRTCView (its source needs React Native's runtime): the
 * video view, which keeps the size and rotation of the frames it shows as its renderer reports
 * them. CallWindow.fitVideo reads these fields by name.
 */
package com.oney.WebRTCModule

import android.content.Context
import android.view.View

class WebRTCView(context: Context) : View(context) {
  private var frameWidth = 0
  private var frameHeight = 0
  private var frameRotation = 0

  fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
    frameWidth = videoWidth
    frameHeight = videoHeight
    frameRotation = rotation
  }
}
