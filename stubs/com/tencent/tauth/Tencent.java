// Stand-in for the Tencent QQ Open SDK's Tencent: only keeps the privacy-consent flag; QQ sign-in goes through the UMShareAPI stand-in.
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
