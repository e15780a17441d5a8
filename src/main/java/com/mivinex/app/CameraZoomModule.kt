/*
 * Changes the zoom of the camera already streaming through react-native-webrtc without restarting
 * capture. cameraSession follows private fields of WebRTCModule, through field and get, down to
 * the running Camera2 session. setZoom then reads that session's device, capture session and
 * surface on its own camera thread. It builds a new repeating request with the clamped zoom and
 * installs it in place of the running one. range gives the allowed zoom span and is shared by
 * setZoom and maxZoom.
 */
package com.mivinex.app

import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.os.Handler
import android.util.Range
import android.view.Surface

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.oney.WebRTCModule.WebRTCModule

import java.lang.reflect.Field

/**
 * In-call zoom for WebRTC's Camera2 capturer.
 *
 * Reaches the running capture session through react-native-webrtc's internals by
 * reflection and re-issues its repeating capture request with the requested zoom,
 * so the stream keeps running. If a field or method can't be found, the promise is
 * rejected with a typed error instead of silently doing nothing.
 */
class CameraZoomModule(private val ctx: ReactApplicationContext) :
    ReactContextBaseJavaModule(ctx) {

    /**
     * JS reaches this module as NativeModules.FVCameraZoom.
     */
    override fun getName() = "FVCameraZoom"

    /** Field lookup that walks the superclass chain. */
    private fun field(cls: Class<*>, name: String): Field {
        // getDeclaredField only sees fields declared on that exact class, so inherited private
        // fields are found by stepping up through superclasses until one matches or the chain
        // ends.
        var c: Class<*>? = cls
        while (c != null) {
            try {
                return c.getDeclaredField(name).apply { isAccessible = true }
            } catch (e: NoSuchFieldException) {
                c = c.superclass
            }
        }
        // The message names the class the search started from, not the superclass where it ended.
        throw NoSuchFieldException("${cls.name}.$name")
    }

    /**
     * Looks the field up on the object's runtime class, so subclasses of the expected internal
     * types still resolve.
     */
    private fun get(obj: Any, name: String): Any? = field(obj.javaClass, name).get(obj)

    /**
     * Each missing link in the chain throws IllegalStateException, and setZoom and maxZoom turn
     * that into ZOOM_UNAVAILABLE.
     */
    private fun cameraSession(): Any {
        val webrtc = ctx.getNativeModule(WebRTCModule::class.java)
            ?: throw IllegalStateException("WebRTC is not loaded")
        val userMedia = get(webrtc, "getUserMediaImpl")
            ?: throw IllegalStateException("no getUserMedia")
        @Suppress("UNCHECKED_CAST")
        val tracks = get(userMedia, "tracks") as? Map<String, *>
            ?: throw IllegalStateException("no tracks")

        for (info in tracks.values) {
            if (info == null) continue
            // Tracks without a capture controller or capturer are skipped. The first track that
            // has a capturer decides the result, and later tracks are never examined.
            val controller = get(info, "videoCaptureController") ?: continue
            val capturer = controller.javaClass.getMethod("getVideoCapturer").invoke(controller)
                ?: continue
            val clazz = capturer.javaClass.name
            if (!clazz.contains("Camera2Capturer")) {
                throw IllegalStateException("camera is not on Camera2 (${capturer.javaClass.simpleName})")
            }
            return get(capturer, "currentSession") ?: throw IllegalStateException("camera is not running")
        }
        throw IllegalStateException("no camera is streaming")
    }

    /**
     * Example: a reported ratio range of 0.6 to 10 becomes (1, 10), so ratios below 1 are never
     * requested. Without the ratio key the upper bound is the max digital zoom, and if that is
     * also absent the range is (1, 1), which pins zoom at 1.
     */
    private fun range(chars: CameraCharacteristics): Pair<Float, Float> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            chars.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)?.let {
                return Pair(maxOf(1f, it.lower.toFloat()), it.upper.toFloat())
            }
        }
        val max = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f
        return Pair(1f, max)
    }

    @ReactMethod
    fun setZoom(level: Double, promise: Promise) {
        try {
            // Failures here, including a missing or non-Handler cameraThreadHandler, reject at
            // once. Everything after post runs later on the capturer's thread, and that code
            // settles the promise itself.
            val session = cameraSession()
            val handler = get(session, "cameraThreadHandler") as Handler
            handler.post {
                try {
                    val device = get(session, "cameraDevice") as? CameraDevice
                        ?: throw IllegalStateException("camera device closed")
                    val captureSession = get(session, "captureSession") as? CameraCaptureSession
                        ?: throw IllegalStateException("capture session not ready")
                    val surface = get(session, "surface") as? Surface
                        ?: throw IllegalStateException("no camera surface")
                    val camId = get(session, "cameraId") as String
                    val manager = ctx.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    val chars = manager.getCameraCharacteristics(camId)
                    val (min, max) = range(chars)
                    // Example: with range (1, 10), a level of 15 gives 10 and a level of 0.5 gives
                    // 1; the clamped value is what the promise resolves with.
                    val zoom = level.toFloat().coerceIn(min, max)

                    // Rebuild the repeating request with the capture's FPS range and
                    // AE/AF modes, then add the zoom.
                    val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
                    val fmt = get(session, "captureFormat")
                    val fps = fmt?.let { get(it, "framerate") }
                    // A missing or non-Int factor defaults to 1, which leaves the FPS values as
                    // stored.
                    val unit = (get(session, "fpsUnitFactor") as? Int) ?: 1
                    if (fps != null) {
                        // Integer division. Example: min and max of 30000 with a factor of 1000
                        // give Range(30, 30).
                        val fmin = get(fps, "min") as Int / unit
                        val fmax = get(fps, "max") as Int / unit
                        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(fmin, fmax))
                    }
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
                    builder.set(CaptureRequest.CONTROL_AE_LOCK, false)
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)

                    // Prefer the zoom-ratio control (Android 11+) when the camera reports it.
                    val hasRatio = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                        chars.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) != null
                    // This repeats the check in range, so the control used matches the bounds the
                    // zoom was clamped to.
                    if (hasRatio) {
                        builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, zoom)
                    } else {
                        // Fallback: centred crop of the active sensor array.
                        val active = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
                            ?: throw IllegalStateException("no sensor size")
                        // Example: a 4000x3000 active array at zoom 2 gives a crop of 2000x1500
                        // starting at (1000, 750), so Rect(1000, 750, 3000, 2250).
                        val cw = (active.width() / zoom).toInt()
                        val ch = (active.height() / zoom).toInt()
                        val cx = (active.width() - cw) / 2
                        val cy = (active.height() - ch) / 2
                        builder.set(CaptureRequest.SCALER_CROP_REGION, Rect(cx, cy, cx + cw, cy + ch))
                    }

                    builder.addTarget(surface)
                    // Replaces whatever repeating request the session was running, so the settings
                    // above are the only ones in effect afterward.
                    captureSession.setRepeatingRequest(builder.build(), null, handler)
                    promise.resolve(zoom.toDouble())
                } catch (e: Exception) {
                    promise.reject("ZOOM_FAILED", e.message ?: e.javaClass.simpleName, e)
                }
            }
        } catch (e: Exception) {
            promise.reject("ZOOM_UNAVAILABLE", e.message ?: e.javaClass.simpleName, e)
        }
    }

    /** Max zoom to expose in the UI. */
    @ReactMethod
    fun maxZoom(promise: Promise) {
        try {
            // Uses the same lookups as setZoom but runs on the calling thread and returns only the
            // upper bound of range.
            val session = cameraSession()
            val camId = get(session, "cameraId") as String
            val manager = ctx.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            promise.resolve(range(manager.getCameraCharacteristics(camId)).second.toDouble())
        } catch (e: Exception) {
            promise.reject("ZOOM_UNAVAILABLE", e.message ?: e.javaClass.simpleName, e)
        }
    }
}
