// Stand-in for the Banner library v1 (com.youth.banner), written for this project,
// with only the members the app calls.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one image at a time. start() builds one page per image through the ImageLoader
 * (createImageView + displayImage). Only the current page is visible. A horizontal swipe moves
 * to the next/previous page (wrapping around), and with auto play on the page advances every
 * delay time while the banner is attached. Page changes are reported to the
 * ViewPager.OnPageChangeListener; a tap on a page calls OnBannerListener.OnBannerClick(position).
 * Style, indicator gravity and page animation are accepted and kept, but nothing is drawn for them.
 */
public class Banner extends FrameLayout {
    private int bannerStyle;
    private int indicatorGravity;
    private Class<? extends ViewPager.PageTransformer> transformer;
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<>();
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private OnBannerListener bannerListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final List<ImageView> pages = new ArrayList<>();
    private int current;
    private boolean started;
    private final int touchSlop;
    private float downX;
    private float downY;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                showPage((current + 1) % pages.size());
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Banner setBannerStyle(int style) {
        bannerStyle = style;
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    /** The list is read when start() runs, so later changes to it show after the next start(). */
    public Banner setImages(List<?> imageList) {
        images = imageList != null ? imageList : new ArrayList<>();
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformerClass) {
        transformer = transformerClass;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayMillis) {
        delayTime = delayMillis;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        bannerListener = listener;
        return this;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Builds the pages from the images and shows the first one. */
    public Banner start() {
        removeCallbacks(advance);
        removeAllViews();
        pages.clear();
        current = 0;
        if (imageLoader != null) {
            for (int i = 0; i < images.size(); i++) {
                ImageView view = imageLoader.createImageView(getContext());
                imageLoader.displayImage(getContext(), images.get(i), view);
                final int position = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bannerListener != null) bannerListener.OnBannerClick(position);
                    }
                });
                view.setVisibility(i == 0 ? VISIBLE : INVISIBLE);
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                pages.add(view);
            }
        }
        started = true;
        scheduleAutoPlay();
        return this;
    }

    private void scheduleAutoPlay() {
        removeCallbacks(advance);
        if (started && autoPlay && pages.size() > 1) postDelayed(advance, delayTime);
    }

    private void showPage(int position) {
        if (position == current || position < 0 || position >= pages.size()) return;
        pages.get(current).setVisibility(INVISIBLE);
        pages.get(position).setVisibility(VISIBLE);
        current = position;
        if (pageChangeListener != null) {
            // Unlike the library's ViewPager, which reports changing offsets while a page slides,
            // this stub reports each change at once: settling, the selected position, a single
            // onPageScrolled with offset 0, then idle.
            pageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
            pageChangeListener.onPageSelected(position);
            pageChangeListener.onPageScrolled(position, 0f, 0);
            pageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                removeCallbacks(advance);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scheduleAutoPlay();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                removeCallbacks(advance);
                return true;
            case MotionEvent.ACTION_UP:
                // Unlike the library's ViewPager, where the page follows the finger, the page here
                // changes only when the finger lifts, and with no slide; a horizontal move of more
                // than touchSlop to the left or right picks next or previous.
                float dx = ev.getX() - downX;
                int count = pages.size();
                if (count > 1 && dx < -touchSlop) showPage((current + 1) % count);
                else if (count > 1 && dx > touchSlop) showPage((current - 1 + count) % count);
                scheduleAutoPlay();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scheduleAutoPlay();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
