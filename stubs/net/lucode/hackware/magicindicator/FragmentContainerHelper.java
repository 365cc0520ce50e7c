// Stand-in for MagicIndicator's FragmentContainerHelper: on a page change it selects the title and slides the indicator there.
package net.lucode.hackware.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class FragmentContainerHelper {
    private final MagicIndicator indicator;
    private Interpolator interpolator;
    private int duration;
    private int current;
    private ValueAnimator animator;

    public FragmentContainerHelper(MagicIndicator indicator) {
        this.indicator = indicator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void handlePageSelected(int index) {
        if (index == current) return;
        if (animator != null) animator.cancel();
        int from = current;
        current = index;
        indicator.onPageSelected(index);
        animator = ValueAnimator.ofFloat(from, index);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            float v = (Float) a.getAnimatedValue();
            int p = (int) Math.floor(v);
            indicator.onPageScrolled(p, v - p, 0);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                indicator.onPageScrollStateChanged(0);
            }
        });
        animator.start();
    }
}
