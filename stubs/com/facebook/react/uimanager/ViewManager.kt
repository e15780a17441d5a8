/*
 * Stand-in for React Native's ViewManager: packages name it; none of this app's packages has one.
 */
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
