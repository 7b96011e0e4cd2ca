/*
 * A view container that shows one child ad view centred in its bounds, and passes the reads and
 * writes of ad listener, size and unit id to a single ov instance created in the constructor.
 * onMeasure sizes the container from its first child when that child exists and is not GONE, and
 * otherwise from the configured ad size in pixels. onLayout then centres that same child inside
 * whatever size the parent granted.
 */
package ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.ads.ov;
import com.google.android.gms.internal.ads.qi0;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

public final class AdView extends ViewGroup {

    @NotOnlyInitialized
    private ov adManager;

    public AdView(Context context) {
        super(context);
        this.adManager = new ov();
    }

    @RecentlyNonNull
    public AdListener getAdListener() {
        return this.adManager.e();
    }

    @RecentlyNullable
    public AdSize getAdSize() {
        return this.adManager.f();
    }

    @RecentlyNonNull
    public String getAdUnitId() {
        return this.adManager.h();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the child at index 0 is placed, and any further children are never laid out. The
        // offset is half the spare space, so a 400 px wide container with a 320 px child puts the
        // child at left 40; a child wider than the container gets a negative offset.
        View child = this.getChildAt(0);
        if (child != null && child.getVisibility() != View.GONE) {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = (right - left - childWidth) / 2;
            int childTop = (bottom - top - childHeight) / 2;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = this.getChildAt(0);
        AdSize adSize;
        int height;
        int width;
        int measuredWidth;
        if (child != null && child.getVisibility() != View.GONE) {
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        } else {
            // A NullPointerException while reading the ad size is logged and handled like an unset
            // size, so the view falls back to 0 by 0 instead of failing during measure.
            try {
                adSize = this.getAdSize();
            } catch (NullPointerException e) {
                qi0.d("Unable to retrieve ad size.", e);
                adSize = null;
            }

            if (adSize != null) {
                Context context = this.getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            } else {
                width = 0;
                height = 0;
            }
        }

        // The natural size is raised to the suggested minimum, and resolveSize then clamps or
        // overrides it according to the parent's measure spec.
        measuredWidth = Math.max(width, this.getSuggestedMinimumWidth());
        height = Math.max(height, this.getSuggestedMinimumHeight());
        this.setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void setAdListener(@RecentlyNonNull AdListener listener) {
        this.adManager.m(listener);
    }

    public void setAdSize(@RecentlyNonNull AdSize adSize) {
        this.adManager.o(adSize);
    }

    public void setAdUnitId(@RecentlyNonNull String adUnitId) {
        this.adManager.q(adUnitId);
    }
}
