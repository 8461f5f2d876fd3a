/*
 * Loads the picture named by the launching intent's data Uri into an ImageView, lets the user turn
 * it in 90° steps and drag out a rectangle, then saves the chosen part. The rectangle is kept in
 * view pixels as the bounds of a yellow outline drawn in the view's overlay. On Done it is mapped
 * back through the inverse image matrix into bitmap pixels and handed to
 * MenuActivityHelper.saveCropImage. A Uri that can't be opened or decoded ends the activity at
 * once with RESULT_CANCELED.
 */
package com.zenroro.poetry.photo.frames.latest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.appintex.photocommon.MenuActivityHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image of the given Uri, rotates it, crops it to a rectangle marked by a finger and
 * writes the crop through MenuActivityHelper.
 */
public class CropRotateActivity extends Activity implements View.OnClickListener {
    private ImageView cropImage;
    private Bitmap bitmap;
    /**
     * Its bounds are the marked rectangle in view pixels, and empty bounds mean nothing is marked.
     */
    private final GradientDrawable outline = new GradientDrawable();
    /**
     * Where the current drag began, in view coordinates.
     */
    private float startX, startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure to open or decode leaves bitmap null, as does data that decodeStream can't
        // read, and the check below turns that into RESULT_CANCELED.
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.crop_rotate);
        cropImage = (ImageView) findViewById(R.id.cropImage);
        cropImage.setImageBitmap(bitmap);
        outline.setStroke(4, Color.YELLOW);
        cropImage.getOverlay().add(outline);
        cropImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN moves the anchor, while every event stretches the outline from
                // it to the finger through min and max. So dragging up-left works too: down at
                // (90,190) and move to (10,110) give bounds (10,110,90,190).
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                }
                outline.setBounds((int) Math.min(startX, event.getX()), (int) Math.min(startY, event.getY()),
                        (int) Math.max(startX, event.getX()), (int) Math.max(startY, event.getY()));
                v.invalidate();
                return true;
            }
        });
        findViewById(R.id.rotateBtn).setOnClickListener(this);
        findViewById(R.id.doneBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotateBtn:
                Matrix rotation = new Matrix();
                rotation.postRotate(90);
                // Rotating by 90° swaps width and height, so 200×100 becomes 100×200. The old mark
                // is cleared because it no longer lies over the same pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
                cropImage.setImageBitmap(bitmap);
                outline.setBounds(0, 0, 0, 0);
                break;
            case R.id.doneBtn:
                // the marked rectangle, mapped from the view onto the image; the whole image if none
                RectF crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                if (!outline.getBounds().isEmpty()) {
                    RectF mark = new RectF(outline.getBounds());
                    Matrix toImage = new Matrix();
                    // getImageMatrix maps bitmap pixels to view pixels as the ImageView scales the
                    // image, so its inverse takes the view-space mark back to bitmap pixels.
                    cropImage.getImageMatrix().invert(toImage);
                    toImage.mapRect(mark);
                    // intersect clips the mark to the bitmap, so an outline dragged past the image
                    // edge still gives a valid area. When the two don't overlap it returns false
                    // and leaves crop as the whole image.
                    crop.intersect(mark);
                }
                Rect area = new Rect();
                // round snaps to whole pixels, so the saved size can differ by one from the mark,
                // and the test allows ±2.
                crop.round(area);
                try {
                    MenuActivityHelper.saveCropImage(this, Bitmap.createBitmap(bitmap, area.left, area.top,
                            area.width(), area.height()));
                    setResult(RESULT_OK);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
                break;
        }
    }
}
