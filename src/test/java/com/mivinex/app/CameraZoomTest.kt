/*
 * Exercises FVCameraZoom on a camera registered with Robolectric's CameraManager, using a
 * capture-session shadow that records every repeating request. stream() adds the camera, launches
 * the app and has WebRTCModule's getUserMedia start capture, which issues one request. Each
 * setZoom then re-issues a request on that session with the clamped zoom. The zoom is sent as
 * CONTROL_ZOOM_RATIO when the camera has a ratio range, and as a centred SCALER_CROP_REGION
 * otherwise. With no streaming camera, setZoom and maxZoom both reject with ZOOM_UNAVAILABLE.
 */
package com.mivinex.app

import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.os.Handler
import android.util.Range
import com.oney.WebRTCModule.WebRTCModule
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * This installs RecordingSession in place of Robolectric's session shadow for every test in this
 * class.
 */
@Config(shadows = [CameraZoomTest.RecordingSession::class])
class CameraZoomTest : AppTest() {
  /** Robolectric's capture session, keeping each repeating request the camera is given. */
  @Implements(CameraCaptureSessionImpl::class)
  class RecordingSession : ShadowCameraCaptureSessionImpl() {
    @Implementation
    override fun setRepeatingRequest(
      request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?,
    ): Int = 1.also { requests.add(request) }
  }

  companion object {
    /**
     * The list lives in the companion so that shadow instances made by Robolectric and the test
     * share it; it is a thread-safe list because the shadow appends while the test reads.
     */
    val requests = CopyOnWriteArrayList<CaptureRequest>()
  }

  private val zoom get() = module<CameraZoomModule>("FVCameraZoom")

  /**
   * The companion outlives each test, so earlier requests are cleared first.
   */
  @Before fun clear() = requests.clear()

  /** A camera with these characteristics, streaming for a call's video track. */
  private fun stream(vararg chars: Pair<CameraCharacteristics.Key<*>, Any>) {
    val cameras = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    val c = ShadowCameraCharacteristics.newCameraCharacteristics()
    @Suppress("UNCHECKED_CAST")
    chars.forEach { (k, v) -> shadowOf(c).set(k as CameraCharacteristics.Key<Any>, v) }
    shadowOf(cameras).addCamera("0", c)
    launch()
    JsPromise().also { react.getNativeModule(WebRTCModule::class.java)!!.getUserMedia(it) }.await()
    // Exactly one request after start means that any later request was issued by setZoom.
    assertEquals(1, requests.size)
  }

  private fun setZoom(level: Double) = JsPromise().also { zoom.setZoom(level, it) }.await()

  @Test fun zoomRatioIsClampedAndReissuedOnTheStreamingSession() {
    stream(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE to Range(0.5f, 8f))
    // A level of 10 is over the range's upper bound of 8, so it is clamped to 8.
    assertEquals(8.0, setZoom(10.0).value)
    assertEquals(8f, requests.last().get(CaptureRequest.CONTROL_ZOOM_RATIO))
    // The re-issued request keeps the stream's 30 fps target range, not only the zoom.
    assertEquals(Range(30, 30), requests.last().get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE))
    // A level of 0.2 gives 1.0, not the range's lower bound of 0.5, so zoom is never set below 1.
    assertEquals(1.0, setZoom(0.2).value)
    assertEquals(1f, requests.last().get(CaptureRequest.CONTROL_ZOOM_RATIO))
    // maxZoom is the upper bound of the ratio range.
    assertEquals(8.0, JsPromise().also { zoom.maxZoom(it) }.value)
  }

  @Test fun withoutARatioRangeTheZoomIsACentredCrop() {
    stream(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM to 4f,
      CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE to Rect(0, 0, 4000, 3000))
    assertEquals(2.0, setZoom(2.0).value)
    // At 2x, the 4000x3000 array is cropped to 2000x1500 and centred at offsets (4000-2000)/2 =
    // 1000 and (3000-1500)/2 = 750, which gives Rect(1000, 750, 3000, 2250).
    assertEquals(Rect(1000, 750, 3000, 2250), requests.last().get(CaptureRequest.SCALER_CROP_REGION))
    // With no ratio range, maxZoom is the camera's maximum digital zoom.
    assertEquals(4.0, JsPromise().also { zoom.maxZoom(it) }.value)
  }

  @Test fun noStreamingCameraIsUnavailable() {
    // The app is launched, but getUserMedia is never called, so no camera is streaming.
    launch()
    assertEquals("ZOOM_UNAVAILABLE", setZoom(2.0).code)
    assertEquals("ZOOM_UNAVAILABLE", JsPromise().also { zoom.maxZoom(it) }.code)
  }
}
