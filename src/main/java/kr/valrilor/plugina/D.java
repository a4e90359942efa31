package kr.valrilor.plugina;

/**
 * Request types that PermissionCheckUnity hands to PermissionRequestActivity; non-zero, so a
 * launch without extras requests nothing.
 */
public class D {
    /**
     * Both stay distinct from each other and from 0.
     */
    public static final int PERMISSION_SINGLE = 1;
    public static final int PERMISSION_MULTI = 2;
}
