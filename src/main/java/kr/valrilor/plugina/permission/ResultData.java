/*
 * Holds one permission request's outcome: its request code and the denied and granted permission
 * names.
 */
package kr.valrilor.plugina.permission;

public class ResultData {
    public int requestCode;
    public String[] denied;
    public String[] granted;

    public ResultData(int code, String[] deninedPermissions, String[] grantedPermissions) {
        this.requestCode = code;
        // The arrays are kept by reference, not copied.
        this.denied = deninedPermissions;
        this.granted = grantedPermissions;
    }
}
