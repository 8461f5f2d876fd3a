/*
 * Pairs an overlay bitmap with its top-left position, which DraggableImageView centres and then
 * drags.
 */
package com.zenroro.poetry.photo.frames.latest.dragView;

import android.graphics.Bitmap;

/**
 * One overlay of a DraggableImageView: its bitmap and where its top left corner stands.
 */
public class DraggableBitmap {
    final Bitmap bitmap;
    float left, top;

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The box is half-open: at left 0, a 10-pixel-wide bitmap covers x from 0 up to, but not
     * including, 10.
     */
    boolean contains(float x, float y) {
        return x >= left && y >= top && x < left + bitmap.getWidth() && y < top + bitmap.getHeight();
    }
}
