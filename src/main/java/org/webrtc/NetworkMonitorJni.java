/*
 * Reports Android network changes to a native network monitor: connection-type changes, connects,
 * disconnects, the full active network list and per-type preferences. Each is forwarded with the
 * monitor's long handle to a generated JNI entry point, and get() uses a registered test override
 * when one is present.
 */
package org.webrtc;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;

class NetworkMonitorJni implements NetworkMonitor.Natives {
  private static JniTestInstanceHolder sOverride;
  public static NetworkMonitor.Natives get() {
    JniTestInstanceHolder sOverride = NetworkMonitorJni.sOverride;
    if (sOverride != null && sOverride.value != null) {
      return (NetworkMonitor.Natives) sOverride.value;
    }
    return new NetworkMonitorJni();
  }
  public static void setInstanceForTesting(NetworkMonitor.Natives instanceForTesting) {
    if (sOverride == null) {
      sOverride = JniTestInstanceHolder.create();
    }
    sOverride.value = instanceForTesting;
  }
  @Override
  public void notifyConnectionTypeChanged(long nativeAndroidNetworkMonitor) {
    GEN_JNI.org_webrtc_NetworkMonitor_notifyConnectionTypeChanged(
        nativeAndroidNetworkMonitor);
  }
  @Override
  public void notifyOfNetworkConnect(long nativeAndroidNetworkMonitor, NetworkChangeDetector.NetworkInformation networkInfo) {
    GEN_JNI.org_webrtc_NetworkMonitor_notifyOfNetworkConnect(
        nativeAndroidNetworkMonitor, networkInfo);
  }
  @Override
  public void notifyOfNetworkDisconnect(long nativeAndroidNetworkMonitor, long networkHandle) {
    GEN_JNI.org_webrtc_NetworkMonitor_notifyOfNetworkDisconnect(
        nativeAndroidNetworkMonitor, networkHandle);
  }
  @Override
  public void notifyOfActiveNetworkList(long nativeAndroidNetworkMonitor, NetworkChangeDetector.NetworkInformation[] networkInfos) {
    GEN_JNI.org_webrtc_NetworkMonitor_notifyOfActiveNetworkList(
        nativeAndroidNetworkMonitor, networkInfos);
  }
  @Override
  public void notifyOfNetworkPreference(long nativeAndroidNetworkMonitor, NetworkChangeDetector.ConnectionType connectionType, int preference) {
    GEN_JNI.org_webrtc_NetworkMonitor_notifyOfNetworkPreference(
        nativeAndroidNetworkMonitor, connectionType, preference);
  }
}
