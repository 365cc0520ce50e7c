// Stand-in for MagicIndicator's ColorTransitionPagerTitleView: the title colour blends between normal and selected while scrolling.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;

/**
 * Selection still snaps the colour through the inherited onSelected, which the library's version
 * leaves empty.
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    private static final ArgbEvaluator BLEND = new ArgbEvaluator();

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(float percent) {
        setTextColor((Integer) BLEND.evaluate(percent, mSelectedColor, mNormalColor));
    }

    @Override
    public void onEnter(float percent) {
        setTextColor((Integer) BLEND.evaluate(percent, mNormalColor, mSelectedColor));
    }
}
