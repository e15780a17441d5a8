/*
 * Checks FVSecure. A value that is set can be read back through get, but the fv_secure preferences
 * hold no copy of its plain text, and remove deletes it. storageKey returns 32 bytes as Base64
 * without wrapping, and the key stays the same across calls and across a new launch.
 */
package com.mivinex.app

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SecureStoreTest : AppTest() {
  private val secure get() = module<SecureStoreModule>("FVSecure")

  @Test fun valuesAreKeptEncryptedAndCanBeRemoved() {
    launch()
    assertTrue(secure.set("token", "s3cret-value"))
    assertEquals("s3cret-value", secure.get("token"))
    // This joins every stored value in the fv_secure file, so the assertion covers any key the
    // module uses.
    val stored = app.getSharedPreferences("fv_secure", Context.MODE_PRIVATE).all.values.joinToString()
    assertFalse(stored, stored.contains("s3cret-value"))

    assertTrue(secure.remove("token"))
    assertNull(secure.get("token"))
  }

  @Test fun storageKeyIsRandomAndStaysTheSameForANewModule() {
    launch()
    val key = secure.storageKey()
    assertEquals(32, android.util.Base64.decode(key, android.util.Base64.NO_WRAP).size)
    assertEquals(key, secure.storageKey())
    // After close() and launch(), a new module returns the same key, so the key is persisted and
    // not held in memory.
    close()
    launch()
    assertEquals(key, secure.storageKey())
  }
}
