/*
 * A LinearLayout that hosts an ad placement. The constructor reads the placement id, height limits
 * and gravity from XML attributes. Attaching to a window applies the height limits and asks
 * AdManager to load the placement, and the network code reports back through onAdLoaded. Heights
 * are stored in dp and converted to pixels only in setHeight. After each loaded ad, touches to the
 * children are intercepted for noSelectionInterval milliseconds, until restoreRunnable re-enables
 * them on the main thread.
 */
package com.lansavan.ads.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import unnamed.AdManager;

public class AdContainer extends LinearLayout {

    /**
     * Namespace for app-defined attributes such as placementId in layout XML.
     */
    public static String autoNamespace = "http://schemas.android.com/apk/res-auto";

    public String placementId;

    public float minHeight;
    public float maxHeight;
    /**
     * Holds the layout attributes for loadPlacement without keeping them alive; get() may return
     * null once they are collected, and null is then passed on.
     */
    public WeakReference attributesRef;

    /**
     * Default alignment, kept when android:gravity is absent and returned by getGravityCompat
     * below API 24.
     */
    public int gravity =
            Gravity.TOP
                    | Gravity.CENTER_HORIZONTAL;

    public AdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (null != attrs) {
            // Yields 0 when placementId is a literal rather than a resource reference; the raw
            // string is then read, otherwise the resource is resolved.
            int identifier = attrs.getAttributeResourceValue(autoNamespace, "placementId", 0);
            if (0 == identifier) {
                placementId = attrs.getAttributeValue(autoNamespace, "placementId");
            } else {
                placementId = context.getResources().getString(identifier);
            }
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdContainer, 0, 0);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float pixelDensity = dm.density;
            // Pixel sizes are divided by density to get dp: 150 px at density 3 gives 50 dp. A
            // missing minHeight stays 0.
            minHeight = ta.getDimensionPixelSize(R.styleable.AdContainer_minHeight, 0) / pixelDensity;
            // Without the attribute this is WRAP_CONTENT (-2), which stays negative because only
            // non-negative values are converted below.
            maxHeight = ta.getDimensionPixelSize(R.styleable.AdContainer_maxHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
            ta.recycle();
            if (maxHeight >= 0f) {
                maxHeight = maxHeight / pixelDensity;
            }
            attributesRef = new WeakReference(attrs);
            // Read from the platform android namespace, unlike placementId.
            gravity = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "gravity", gravity);
        }
    }

    /**
     * LinearLayout.getGravity exists only from API 24, so older versions return the field read in
     * the constructor.
     */
    public int getGravityCompat() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? getGravity() : gravity;
    }

    /**
     * A positive maxHeight sets an exact height, and exactly 0 uses clampHeight with minHeight. A
     * negative value, the WRAP_CONTENT default, leaves the layout params unchanged.
     */
    public final void applyHeightConstraints() {
        if (0f < maxHeight) {
            setHeight(maxHeight);
        } else if (0f == maxHeight){
            clampHeight(minHeight);
        }
    }

    public void onAdLoaded() {
        startNoSelectionTimeout();
    }

    /**
     * Uses minHeight only when it is positive and above the screen default. With a default of 50
     * dp, minHeight 60 gives 60, minHeight 40 gives 50, and 0 gives 50.
     */
    public float clampHeight(float minHeight) {
        float defaultSize = defaultHeightForScreen(getContext());
        float resultHeight;
        if ((0 < minHeight) && (defaultSize < minHeight))
            resultHeight = minHeight;
        else
            resultHeight = defaultSize;
        setHeight(resultHeight);
        return resultHeight;
    }

    /**
     * Maps screen height in dp to a height in dp: above 720 gives 90, above 400 gives 50,
     * otherwise 32. For example, 1920 px at density 3 is 640 dp, which gives 50.
     */
    public static float defaultHeightForScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        float heightDp = dm.heightPixels / density;
        float relativeHeight;

        final int SMALL_HEIGHT = 32;
        final float MED_HEIGHT = 50;
        final float LARGE_HEIGHT = 90;

        if (heightDp > 720)
            relativeHeight = LARGE_HEIGHT;
        else if (heightDp > 400)
            relativeHeight = MED_HEIGHT;
        else
            relativeHeight = SMALL_HEIGHT;
        return relativeHeight;
    }

    /**
     * height is in dp and is converted to pixels here; a container with no layout params yet
     * gets full-width ones.
     */
    public void setHeight(float height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (null == params) params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float pixelDensity = dm.density;

        // Fractional pixels are truncated: 50 dp at density 2.625 gives 131 px.
        params.height = (int) (height * pixelDensity);

        setLayoutParams(params);
    }

    @Override
    public void onAttachedToWindow() {
        // Applied before super so the height is set once layout params exist and before the first
        // layout pass; the placement loads once the container is attached.
        applyHeightConstraints();
        super.onAttachedToWindow();
        loadPlacement();
    }

    /**
     * extract activity from supplied context
     * @param context supplied context
     * @return extracted activity instance
     */
    public static Activity findActivity(Context context) {
        Activity result = null;
        // Unwraps ContextWrapper layers until an Activity appears; returns null if the chain ends
        // at a context that is not a wrapper.
        while (null == result && (context instanceof ContextWrapper)) {
            if (context instanceof Activity) {
                result = (Activity) context;
            } else {
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return result;
    }

    /**
     * Each direct child becomes GONE but stays attached.
     */
    public void hideChildren() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (null != child) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * set placement id to this container
     * @param placementId placement id
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * load placement by id
     */
    public void loadPlacement() {
        if (null != placementId) {
            // Does nothing while placementId is null; findActivity may return null, which is
            // passed on as is.
            AdManager.loadPlacement(findActivity(getContext()), placementId, (null == attributesRef) ? null : (AttributeSet) attributesRef.get(), this);
        }
    }

    /**
     * set interval between load ad and restore touch events
     * @param noSelectionInterval interval in milliseconds
     */
    public void setNoSelectionInterval(long noSelectionInterval) {
        this.noSelectionInterval = noSelectionInterval;
    }

    /**
     * Milliseconds that touches stay blocked after a loaded ad.
     */
    public long noSelectionInterval = 1000;

    /**
     * Bound to the main looper, so the restore runs on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Removing the pending restore before posting restarts the interval, so a second load inside
     * the window extends the block. In debug mode on API 23+, a translucent red foreground marks
     * the blocked state.
     */
    public void startNoSelectionTimeout() {
        if (AdManager.isDebugMode() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setForeground(new ColorDrawable(0xAFFF0000));
        }
        touchesEnabled = false;
        mainHandler.removeCallbacks(restoreRunnable);
        mainHandler.postDelayed(restoreRunnable, noSelectionInterval);
    }

    /**
     * Ends the block at once and drops the pending restore; the debug foreground is not cleared
     * here.
     */
    public void cancelRestoreTimer() {
        mainHandler.removeCallbacks(restoreRunnable);
        touchesEnabled = true;
    }

    public boolean touchesEnabled = true;
    public final Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(this);
            if (AdManager.isDebugMode()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    setForeground(null);
                }
            }
            touchesEnabled = true;
        }
    };

    /**
     * Returning true takes every gesture away from the children while touches are disabled, so
     * taps on the ad are not delivered.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchesEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    /**
     * set max height for container
     * @param maxHeight max height
     */
    public void setMaxHeight(int maxHeight) {
        // Stored as dp without density conversion and applied at once; 0 switches to the minHeight
        // or default path.
        this.maxHeight = maxHeight;
        applyHeightConstraints();
    }

    /**
     * set min height for container
     * @param minHeight min height
     */
    public void setMinHeight(int minHeight) {
        // Takes effect only while maxHeight is 0, since applyHeightConstraints uses minHeight only
        // then.
        this.minHeight = minHeight;
        applyHeightConstraints();
    }

    public final float getMinHeight() {
        return minHeight;
    }

    public final float getMaxHeight() {
        return maxHeight;
    }
}
