/*
 * Gives JS four blocking calls under the module name "FVSecure", each passing the app context to
 * SecureStore and returning its result. The JS thread waits for each call and gets the value
 * directly instead of through a promise. set and remove return true once SecureStore returns. Any
 * exception SecureStore throws reaches the caller instead of a result.
 */
package com.mivinex.app

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Exposes SecureStore to JS through synchronous (blocking) methods.
 */
class SecureStoreModule(private val ctx: ReactApplicationContext) :
    ReactContextBaseJavaModule(ctx) {
  /**
   * JS looks the module up by this name, so renaming it breaks every JS caller.
   */
  override fun getName() = "FVSecure"

  /**
   * These declarations only matter to Java callers, because Kotlin has no checked exceptions; they
   * do not catch anything.
   */
  @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
      KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
      UnrecoverableKeyException::class, CertificateException::class, BadPaddingException::class,
      IllegalBlockSizeException::class, NoSuchPaddingException::class)
  /**
   * Synchronous bridge methods run on the JS thread, so a slow keystore or file operation stalls
   * JS until it returns; a null result arrives in JS as null.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  fun get(name: String): String? = SecureStore.get(ctx, name)

  @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
      KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
      UnrecoverableKeyException::class, CertificateException::class, BadPaddingException::class,
      IllegalBlockSizeException::class, NoSuchPaddingException::class)
  @ReactMethod(isBlockingSynchronousMethod = true)
  fun set(name: String, value: String): Boolean {
    SecureStore.set(ctx, name, value)
    // true is fixed and reached only when set did not throw, so it signals success and never
    // carries a false outcome.
    return true
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  fun remove(name: String): Boolean {
    SecureStore.remove(ctx, name)
    // As with set, true means only that remove returned without an exception.
    return true
  }

  @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
      KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
      UnrecoverableKeyException::class, CertificateException::class, BadPaddingException::class,
      IllegalBlockSizeException::class, NoSuchPaddingException::class)
  @ReactMethod(isBlockingSynchronousMethod = true)
  fun storageKey(): String = SecureStore.storageKey(ctx)
}
