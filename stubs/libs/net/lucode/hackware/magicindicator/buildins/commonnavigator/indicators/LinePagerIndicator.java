// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), written for this project,
// with only the members the app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3dp line at the bottom, centred under the current title and sliding towards the next one
 * while the pager scrolls. By default it is as wide as the title; in MODE_EXACTLY it is lineWidth
 * pixels wide. With several colours, page i uses colour i modulo their number.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line is exactly lineWidth wide. */
    public static final int MODE_EXACTLY = 2;
    private static final int MODE_TITLE_WIDTH = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private int mode = MODE_TITLE_WIDTH;
    private float lineWidth;
    private Integer[] colors = new Integer[0];
    private List<Rect> titleBounds = new ArrayList<>();
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = colors != null ? colors : new Integer[0];
        invalidate();
    }

    @Override
    public void onTitleBounds(List<Rect> bounds) {
        titleBounds = bounds;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.positionOffset = 0f;
        invalidate();
    }

    private float lineLeft(Rect title) {
        float width = mode == MODE_EXACTLY ? lineWidth : title.width();
        return title.exactCenterX() - width / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleBounds.isEmpty()) return;
        int here = Math.max(0, Math.min(position, titleBounds.size() - 1));
        int next = Math.min(here + 1, titleBounds.size() - 1);
        Rect a = titleBounds.get(here);
        Rect b = titleBounds.get(next);
        float widthA = mode == MODE_EXACTLY ? lineWidth : a.width();
        float widthB = mode == MODE_EXACTLY ? lineWidth : b.width();
        float left = lineLeft(a) + (lineLeft(b) - lineLeft(a)) * positionOffset;
        float width = widthA + (widthB - widthA) * positionOffset;
        if (colors.length > 0 && colors[here % colors.length] != null) paint.setColor(colors[here % colors.length]);
        canvas.drawRect(left, getHeight() - lineHeight, left + width, getHeight(), paint);
    }
}
