/*
 * Stand-in for react-native-webrtc's WebRTCModule (its source needs React Native's runtime): the
 * native module that JS asks for a camera track. It opens the first camera through WebRTC's
 * Camera2Capturer and keeps the track, along the chain that FVCameraZoom reads by reflection:
 * getUserMediaImpl -> tracks -> videoCaptureController -> getVideoCapturer() -> Camera2Capturer.
 */
package com.oney.WebRTCModule

import android.content.Context
import android.hardware.camera2.CameraManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.webrtc.Camera2Capturer

class WebRTCModule(ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {
  private val getUserMediaImpl = GetUserMediaImpl(ctx)

  override fun getName() = "WebRTCModule"

  /** Resolves the new camera track's id once the camera streams. */
  @ReactMethod fun getUserMedia(promise: Promise) = getUserMediaImpl.getUserMedia(promise)

  override fun invalidate() = getUserMediaImpl.stop()
}

class GetUserMediaImpl(private val context: Context) {
  private val tracks = ConcurrentHashMap<String, TrackPrivate>()

  fun getUserMedia(promise: Promise) {
    val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    val cameraId = manager.cameraIdList.firstOrNull()
      ?: return promise.reject("E_NO_CAMERA", "no camera")
    val capturer = Camera2Capturer(context, cameraId)
    capturer.startCapture(WIDTH, HEIGHT, FPS) { error ->
      if (error != null) {
        capturer.stopCapture()
        promise.reject("E_CAMERA", error)
      } else {
        val id = UUID.randomUUID().toString()
        tracks[id] = TrackPrivate(CameraCaptureController(capturer))
        promise.resolve(id)
      }
    }
  }

  fun stop() {
    tracks.values.forEach { it.videoCaptureController.getVideoCapturer().stopCapture() }
    tracks.clear()
  }

  companion object {
    // react-native-webrtc's default video constraints.
    private const val WIDTH = 1280
    private const val HEIGHT = 720
    private const val FPS = 30
  }
}

class TrackPrivate(val videoCaptureController: CameraCaptureController)

class CameraCaptureController(private val videoCapturer: Camera2Capturer) {
  fun getVideoCapturer(): Camera2Capturer = videoCapturer
}
