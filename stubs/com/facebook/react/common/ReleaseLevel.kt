/* Stand-in for React Native's ReleaseLevel, the release level its entry point is set to. */
package com.facebook.react.common

enum class ReleaseLevel {
  STABLE,
}
