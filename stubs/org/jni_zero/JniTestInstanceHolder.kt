/*
 * Stand-in for jni_zero's JniTestInstanceHolder (no served WebRTC build carries it): the slot in
 * which a *Jni forwarder keeps the instance set for testing.
 */
package org.jni_zero

class JniTestInstanceHolder {
  @JvmField var value: Any? = null

  companion object {
    @JvmStatic fun create(): JniTestInstanceHolder = JniTestInstanceHolder()
  }
}
