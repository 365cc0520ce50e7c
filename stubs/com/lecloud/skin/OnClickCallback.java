// Stand-in for the LeCloud SDK's OnClickCallback: a tap on the player view, 0 = to full screen, 1 = back to half screen.
package com.lecloud.skin;

public interface OnClickCallback {
    void onClick(int id);
}
