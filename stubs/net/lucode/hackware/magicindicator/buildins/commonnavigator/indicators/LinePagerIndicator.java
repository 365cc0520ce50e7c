// Stand-in for MagicIndicator's LinePagerIndicator: a 3dp line under the current title, as wide as the title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Integer[] colors;
    private LinearLayout titles;
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setColors(Integer... colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float offset, LinearLayout titles) {
        this.position = position;
        this.offset = offset;
        this.titles = titles;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles == null || position < 0 || position >= titles.getChildCount()) return;
        View a = titles.getChildAt(position);
        View b = titles.getChildAt(Math.min(position + 1, titles.getChildCount() - 1));
        float left = a.getLeft() + (b.getLeft() - a.getLeft()) * offset;
        float right = a.getRight() + (b.getRight() - a.getRight()) * offset;
        // This stub uses one colour per position with no blend toward the next, unlike the
        // library. Unset colours make it throw here, where the library keeps the paint's colour.
        paint.setColor(colors[position % colors.length]);
        canvas.drawRect(left, getHeight() - UIUtil.dip2px(getContext(), 3), right, getHeight(), paint);
    }
}
