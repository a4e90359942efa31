/*
 * Receives a permission request's outcome in one of three overloaded shapes.
 */
package kr.valrilor.plugina.permission;

public interface PermissionResultListener {
    void onResult(ResultData result);

    public void onResult(int requestCode);

    public void onResult(int requestCode, String[] deninedPermissions, String[] grantedPermissions);
}
