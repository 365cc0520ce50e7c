// Stand-in for MagicIndicator's IPagerIndicator: a view that marks the current title; offset 0..1 moves it toward the next.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.widget.LinearLayout;

public interface IPagerIndicator {
    void onPageScrolled(int position, float offset, LinearLayout titles);
}
