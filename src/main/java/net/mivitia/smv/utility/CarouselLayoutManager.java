/*
 * A LinearLayoutManager that, in horizontal mode, scales and tilts each visible child after every
 * scroll according to its distance from the centre of the list. Children at the centre stay full
 * size and flat, and they shrink and turn further as they move outward.
 */
package net.mivitia.smv.utility;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends LinearLayoutManager {
    private final float mShrinkAmount = 0.25f;
    private final float mShrinkDistance = 0.9f;

    public CarouselLayoutManager(Context context, @RecyclerView.Orientation int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == HORIZONTAL) {
            // The list scrolls first so the transforms use the children's new positions; the
            // scrolled amount is returned unchanged.
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            float midpoint = getWidth() / 2.f;
            float d0 = 0.f;
            float d1 = mShrinkDistance * midpoint;
            float s0 = 1.f;
            float s1 = 1.f - mShrinkAmount;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMidpoint = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
                float offset = (midpoint - childMidpoint);
                float d = Math.min(d1, Math.abs(offset));
                // Linear interpolation from scale 1 at the centre to 0.75 at 90% of the
                // half-width, clamped beyond that. With width 1000, midpoint 500 and d1 450, a
                // child centred at 275 has offset 225 and scale 1 - 0.25*225/450 = 0.875.
                float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                child.setScaleX(scale);
                child.setScaleY(scale);

                // Rotation is not clamped and reaches 90 degrees at a full half-width, so that
                // child turns 0.18*225 = 40.5 degrees. The angle is negative left of centre and
                // positive right of it.
                float degreesPerPixel = 90.0f / midpoint;
                if (midpoint > childMidpoint) {
                    child.setRotationY(degreesPerPixel * offset * -1.0f);
                }
                else if (midpoint < childMidpoint) {
                    child.setRotationY(degreesPerPixel * (childMidpoint - midpoint));
                }
                else {
                    child.setRotationY(0.0f);
                }
            }

            return scrolled;
        }

        // Vertical layouts are neither scrolled nor transformed here.
        return 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // A zero-distance scroll applies the transforms after each layout pass, so children are
        // scaled and tilted before the first user scroll.
        scrollHorizontallyBy(0, recycler, state);
    }
}
