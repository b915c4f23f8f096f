/*
 * Notified by the start flows of MdmUserService and MdmDeviceBehavior when a run completes.
 */
package mdm.core;

public interface StartCallback {
  void onReady();
}
