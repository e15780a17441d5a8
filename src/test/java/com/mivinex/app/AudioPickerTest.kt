/*
 * Drives the FVAudioPicker module through a full pick. A pick starts an ACTION_OPEN_DOCUMENT
 * request for audio, and the activity result settles the JS promise with the song's uri, display
 * name, type and size, read from a content provider registered for the test. A second pick settles
 * the pending one with null, and a cancelled result settles the new one with null. A pick made
 * after the activity has closed rejects with code audio_pick.
 */
package com.mivinex.app

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AudioPickerTest : AppTest() {
  /** The document provider behind the picked song. */
  class Songs : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every argument is ignored, and each query returns the same single row: the name and a Long
     * size.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
      MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf("Lullaby.mp3", 4096L)) }
    /**
     * The type does not match the name's .mp3 ending, so the expected map shows that the reported
     * type comes from the provider and not from the file name.
     */
    override fun getType(uri: Uri) = "audio/ogg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
  }

  private val picker get() = module<AudioPickerModule>("FVAudioPicker")

  @Test fun pickOpensTheAudioPickerAndResolvesTheSong() {
    Robolectric.setupContentProvider(Songs::class.java, "songs")
    val activity = launch()
    val pick = JsPromise().also { picker.pick(it) }
    val request = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
    assertEquals("audio/*", request.intent.type)

    val uri = Uri.parse("content://songs/1")
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    // The Long size of 4096 reaches JS as the Double 4096.0.
    assertEquals(
      mapOf("uri" to uri.toString(), "name" to "Lullaby.mp3", "type" to "audio/ogg", "size" to 4096.0),
      pick.value)
  }

  @Test fun cancelAndASecondPickSettleWithNull() {
    val activity = launch()
    val first = JsPromise().also { picker.pick(it) }
    val second = JsPromise().also { picker.pick(it) }
    // The first pick is still pending when the second one arrives, and is settled with null at
    // that point.
    assertEquals(true, first.settled)
    assertNull(first.value)

    val request = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
    assertEquals(true, second.settled)
    assertNull(second.value)
  }

  @Test fun pickWithNoActivityInFrontRejects() {
    launch()
    val module = picker
    close()
    // The module is taken before close(), so this pick runs on the instance that had an activity;
    // with none in front, it rejects with code audio_pick.
    assertEquals("audio_pick", JsPromise().also { module.pick(it) }.code)
  }
}
