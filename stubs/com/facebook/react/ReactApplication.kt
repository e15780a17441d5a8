/* Stand-in for React Native's ReactApplication: an application that owns a React host. */
package com.facebook.react

interface ReactApplication {
  val reactHost: ReactHost
}
