/*
 * Receives CheckPermission's outcome for one permission: rationale advised, not advised, already
 * granted, or failed with a message.
 */
package kr.valrilor.plugina.permission;

public interface PermissionCheckListener {
    public void onExplain(int requestCode, String permission);
    public void onNonExplain(int requestCode, String permission);
    public void onAlready(int requestCode, String permission);
    public void onFailed(int requestCode,String permission, String error);
}
