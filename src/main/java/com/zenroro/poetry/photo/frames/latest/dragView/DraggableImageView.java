/*
 * An ImageView that paints a list of bitmaps over its own drawable and lets a finger move one of
 * them. Overlays are drawn in list order, so later ones end up on top. Each added or replacing
 * overlay is centred on the view's current size. Before layout getWidth is 0, so an overlay added
 * then lands up and left of the origin. While a drag is held, BackChangerActivity.showInvisible
 * runs on the down and showvisible on release or cancel.
 */
package com.zenroro.poetry.photo.frames.latest.dragView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenroro.poetry.photo.frames.latest.BackChangerActivity;

import java.util.ArrayList;

/**
 * Draws its own image, the frame, and over it its overlays in order; a finger drags an overlay.
 */
public class DraggableImageView extends ImageView {
    private final ArrayList<DraggableBitmap> overlays = new ArrayList<>();
    private DraggableBitmap dragged;
    private float lastX, lastY;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOverlayBitmap(DraggableBitmap overlay) {
        overlays.add(centre(overlay));
        invalidate();
    }

    public void replaceOverlayBitmap(DraggableBitmap overlay, int index) {
        // ArrayList.set throws IndexOutOfBoundsException for an index not yet filled, so the first
        // overlay must come through addOverlayBitmap.
        overlays.set(index, centre(overlay));
        invalidate();
    }

    public void removeAll() {
        overlays.clear();
        invalidate();
    }

    private DraggableBitmap centre(DraggableBitmap overlay) {
        // A 100-pixel bitmap in a 300-pixel view gets left (300 − 100) / 2 = 100; a bitmap larger
        // than the view gets a negative offset.
        overlay.left = (getWidth() - overlay.bitmap.getWidth()) / 2f;
        overlay.top = (getHeight() - overlay.bitmap.getHeight()) / 2f;
        return overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DraggableBitmap overlay : overlays) {
            canvas.drawBitmap(overlay.bitmap, overlay.left, overlay.top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // the topmost overlay under the finger is picked
                for (DraggableBitmap overlay : overlays) {
                    if (overlay.contains(event.getX(), event.getY()))
                        dragged = overlay;
                }
                // Returning false on a miss means this view receives no MOVE or UP for that
                // gesture, so the touch can go to other views.
                if (dragged == null)
                    return false;
                BackChangerActivity.showInvisible(getContext());
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE adds the finger's change since the previous event. lastX and lastY are
                // refreshed after every event, so at the first MOVE they hold the DOWN position.
                dragged.left += event.getX() - lastX;
                dragged.top += event.getY() - lastY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                BackChangerActivity.showvisible(getContext());
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
