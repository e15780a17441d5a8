/*
 * Stand-in for React Native's ReactActivity: an activity that runs the application's React host
 * (see ReactHost) for the JS component it names.
 */
package com.facebook.react

import android.app.Activity
import android.content.Intent
import android.os.Bundle

open class ReactActivity : Activity() {
  protected open fun getMainComponentName(): String? = null

  private val host: ReactHost
    get() = (application as ReactApplication).reactHost

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    host.onHostResume(this)
  }

  override fun onResume() {
    super.onResume()
    host.onHostResume(this)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    host.onActivityResult(this, requestCode, resultCode, data)
  }

  override fun onDestroy() {
    host.onHostDestroy(this)
    super.onDestroy()
  }
}
