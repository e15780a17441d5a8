/*
 * Opens the system document picker filtered to audio and settles a JavaScript promise with the
 * chosen file's details. pick stores its promise in pending and launches the picker under request
 * code REQUEST. The activity-result listener registered in init matches that code, takes the
 * promise, and resolves it with describe's map, or with null on cancel. Only one pick can be
 * outstanding at a time.
 */
package com.mivinex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

/**
 * Lets the user pick an audio file through the system document picker and
 * reports its URI, display name, MIME type and size.
 */
class AudioPickerModule(private val ctx: ReactApplicationContext) :
  ReactContextBaseJavaModule(ctx) {

  /**
   * Promise of the pick now waiting for a result; it is cleared before being settled, so a late or
   * repeated result cannot settle it twice.
   */
  private var pending: Promise? = null

  init {
    ctx.addActivityEventListener(object : BaseActivityEventListener() {
      override fun onActivityResult(
        activity: Activity, requestCode: Int, resultCode: Int, data: Intent?
      ) {
        if (requestCode != REQUEST) return
        val promise = pending ?: return
        pending = null
        val uri = data?.data
        if (resultCode != Activity.RESULT_OK || uri == null) {
          // Resolve, don't reject: cancelling the picker is not an error.
          promise.resolve(null)
          return
        }
        try {
          promise.resolve(describe(uri))
        } catch (e: Exception) {
          promise.reject("audio_pick", e)
        }
      }
    })
  }

  override fun getName(): String = "FVAudioPicker"

  @ReactMethod
  fun pick(promise: Promise) {
    val activity = reactApplicationContext.currentActivity
    if (activity == null) {
      promise.reject("audio_pick", "FamilyView is not in front")
      return
    }
    // One picker at a time: settle an earlier pending pick with null before
    // replacing it.
    pending?.resolve(null)
    pending = promise

    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .setType("audio/*")
    activity.startActivityForResult(intent, REQUEST)
  }

  /**
   * Reads the display name and size from the provider's first row. The name stays Song and the
   * size 0 when the query returns nothing or the columns are missing, and the type falls back to
   * audio/mpeg.
   */
  private fun describe(uri: Uri): WritableMap {
    var name = "Song"
    var size = 0L

    ctx.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
      if (cursor.moveToFirst()) {
        val nameIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (nameIdx >= 0) cursor.getString(nameIdx)?.let { name = it }
        val sizeIdx = cursor.getColumnIndex(OpenableColumns.SIZE)
        if (sizeIdx >= 0) size = cursor.getLong(sizeIdx)
      }
    }

    return Arguments.createMap().apply {
      putString("uri", uri.toString())
      putString("name", name)
      putString("type", ctx.contentResolver.getType(uri) ?: "audio/mpeg")
      // The bridge map has no long type, so the byte count goes across as a double.
      putDouble("size", size.toDouble())
    }
  }

  companion object {
    private const val REQUEST = 7411
  }
}
