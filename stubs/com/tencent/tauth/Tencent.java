// Stand-in for the Tencent QQ Open SDK's Tencent: takes the privacy-consent flag; QQ sign-in goes through the UMShareAPI stand-in.
package com.tencent.tauth;

public class Tencent {
    public static void setIsPermissionGranted(boolean granted) {
    }
}
