// Stand-in for BasePopup v2 (razerdp.basepopup), written for this project,
// with only the members the app calls.
package razerdp.basepopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * The content view is made in the constructor (onCreateContentView), so subclasses can look up
 * its views right after super(...). showPopupWindow() shows it in a full-screen, transparent
 * Dialog of the activity: a backdrop in the background colour fills the screen and the content
 * sits on it at the popup gravity (default centre), sized by the constructor's width and height
 * when given, and capped by setMaxWidth/setMaxHeight. Tapping the backdrop, or Back when
 * back-press is enabled (the default), dismisses it. The show animation is played on the content;
 * dismiss() closes at once, without playing the dismiss animation.
 */
public abstract class BasePopupWindow {
    private static final int DEFAULT_BACKGROUND = 0x99000000;

    private final Activity activity;
    private final FrameLayout backdrop;
    private final SizeCappedLayout holder;
    private final View contentView;
    private Dialog dialog;
    private boolean backPressEnable = true;
    private boolean alignBackground;
    private int popupGravity = Gravity.CENTER;
    private int softInputMode = -1;

    public BasePopupWindow(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public BasePopupWindow(Context context, int width, int height) {
        activity = findActivity(context);
        Context ctx = activity != null ? activity : context;
        backdrop = new FrameLayout(ctx);
        backdrop.setBackgroundColor(DEFAULT_BACKGROUND);
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder = new SizeCappedLayout(ctx);
        holder.setClickable(true);
        backdrop.addView(holder, new FrameLayout.LayoutParams(width, height, popupGravity));
        contentView = onCreateContentView();
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            holder.addView(contentView, lp != null ? lp : new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Builds the popup's content; called from the constructor. */
    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Inflates a layout for onCreateContentView, keeping its root layout parameters. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(holder.getContext()).inflate(layoutId, holder, false);
    }

    /** A vertical slide, in fractions of the content's own height (1 = one full height down). */
    protected Animation getTranslateVerticalAnimation(float fromY, float toY, int durationMillis) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(durationMillis);
        return animation;
    }

    /** The activity the popup was made for (null if it was given no activity context). */
    public Activity getContext() {
        return activity;
    }

    public <T extends View> T findViewById(int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }

    public void setBackgroundColor(int color) {
        backdrop.setBackgroundColor(color);
    }

    public void setMaxWidth(int maxWidth) {
        holder.maxWidth = maxWidth;
        holder.requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        holder.maxHeight = maxHeight;
        holder.requestLayout();
    }

    public boolean isBackPressEnable() {
        return backPressEnable;
    }

    public void setBackPressEnable(boolean enable) {
        backPressEnable = enable;
        if (dialog != null) dialog.setCancelable(enable);
    }

    /** Kept only: the popup is never shown at an anchor, so there is nothing to align to. */
    public boolean isAlignBackground() {
        return alignBackground;
    }

    public void setAlignBackground(boolean align) {
        alignBackground = align;
    }

    public int getPopupGravity() {
        return popupGravity;
    }

    public void setPopupGravity(int gravity) {
        popupGravity = gravity;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.getLayoutParams();
        lp.gravity = gravity;
        holder.setLayoutParams(lp);
    }

    public void setSoftInputMode(int mode) {
        softInputMode = mode;
        if (dialog != null && dialog.getWindow() != null) dialog.getWindow().setSoftInputMode(mode);
    }

    /** Makes the window the popup is shown in, without showing it. */
    public void createPopup() {
        if (dialog != null) return;
        dialog = new Dialog(backdrop.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(backdrop, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(backPressEnable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (softInputMode != -1) window.setSoftInputMode(softInputMode);
        }
    }

    public void showPopupWindow() {
        createPopup();
        if (dialog.isShowing()) return;
        dialog.show();
        Animation animation = onCreateShowAnimation();
        if (animation != null && contentView != null) contentView.startAnimation(animation);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** A FrameLayout that measures itself no larger than maxWidth / maxHeight when those are set. */
    private static final class SizeCappedLayout extends FrameLayout {
        int maxWidth;
        int maxHeight;

        SizeCappedLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(cap(widthMeasureSpec, maxWidth), cap(heightMeasureSpec, maxHeight));
        }

        private static int cap(int spec, int max) {
            if (max <= 0) return spec;
            int mode = MeasureSpec.getMode(spec);
            int size = MeasureSpec.getSize(spec);
            if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
        }
    }
}
