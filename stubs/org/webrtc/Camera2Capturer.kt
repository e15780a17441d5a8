/*
 * Stand-ins for WebRTC's Camera2 capturer (no served WebRTC build for this app): the capturer
 * opens a camera through android.hardware.camera2 on its own camera thread and streams it into a
 * surface with a repeating request. The running Camera2Session keeps the fields that FVCameraZoom
 * reads by reflection.
 */
package org.webrtc

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Range
import android.view.Surface

class CameraEnumerationAndroid {
  /** A capture size and frame rate; the frame rates are in thousandths of a frame per second. */
  class CaptureFormat(val width: Int, val height: Int, val framerate: FramerateRange) {
    class FramerateRange(val min: Int, val max: Int)
  }
}

class Camera2Capturer(private val context: Context, private val cameraName: String) {
  private val cameraThread = HandlerThread("CameraThread").apply { start() }

  @Volatile private var currentSession: Camera2Session? = null

  /** Opens the camera and streams it; done gets null once it streams, else the failure. */
  fun startCapture(width: Int, height: Int, framerate: Int, done: (Exception?) -> Unit) {
    val format = CameraEnumerationAndroid.CaptureFormat(
      width, height, CameraEnumerationAndroid.CaptureFormat.FramerateRange(framerate * 1000, framerate * 1000))
    Camera2Session(context, cameraName, format, Handler(cameraThread.looper)) { session, error ->
      currentSession = session
      done(error)
    }
  }

  fun stopCapture() {
    currentSession?.stop()
    currentSession = null
    cameraThread.quitSafely()
  }
}

class Camera2Session(
  context: Context,
  private val cameraId: String,
  private val captureFormat: CameraEnumerationAndroid.CaptureFormat,
  private val cameraThreadHandler: Handler,
  private val onStarted: (Camera2Session?, Exception?) -> Unit,
) {
  private val imageReader =
    ImageReader.newInstance(captureFormat.width, captureFormat.height, ImageFormat.YUV_420_888, 2)
  private val surface: Surface = imageReader.surface
  private val fpsUnitFactor: Int
  private var cameraDevice: CameraDevice? = null
  private var captureSession: CameraCaptureSession? = null

  private val sessionCallback = object : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {
      captureSession = session
      try {
        val builder = session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
        val fps = captureFormat.framerate
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
          Range(fps.min / fpsUnitFactor, fps.max / fpsUnitFactor))
        builder.addTarget(surface)
        session.setRepeatingRequest(builder.build(), null, cameraThreadHandler)
        onStarted(this@Camera2Session, null)
      } catch (e: Exception) {
        onStarted(null, e)
      }
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
      onStarted(null, IllegalStateException("the capture session could not be configured"))
    }
  }

  init {
    val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    // Cameras give their frame rates in frames per second or in thousandths of one.
    val ranges = manager.getCameraCharacteristics(cameraId)
      .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
    fpsUnitFactor = if (ranges.isNullOrEmpty() || ranges[0].upper < 1000) 1000 else 1
    try {
      manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
        override fun onOpened(device: CameraDevice) {
          cameraDevice = device
          @Suppress("DEPRECATION")
          device.createCaptureSession(listOf(surface), sessionCallback, cameraThreadHandler)
        }

        override fun onDisconnected(device: CameraDevice) = device.close()

        override fun onError(device: CameraDevice, error: Int) {
          device.close()
          onStarted(null, IllegalStateException("camera error $error"))
        }
      }, cameraThreadHandler)
    } catch (e: Exception) {
      onStarted(null, e)
    }
  }

  fun stop() {
    captureSession?.close()
    cameraDevice?.close()
    imageReader.close()
  }
}
