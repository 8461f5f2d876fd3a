/*
 * Holds the drawable ids of the offered frames in one shared array. Its indexes are what
 * BackGroundCategory returns, so reordering or removing entries changes which frame a returned
 * index means.
 */
package com.zenroro.poetry.photo.frames.latest.constant;

import com.zenroro.poetry.photo.frames.latest.R;

public class Constant {
    /**
     * The 21 frames the editor and BackGroundCategory offer.
     */
    public static final int[] imageGallery = {R.drawable.frame0, R.drawable.frame1,
            R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
            R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9,
            R.drawable.frame10, R.drawable.frame11, R.drawable.frame12, R.drawable.frame13,
            R.drawable.frame14, R.drawable.frame15, R.drawable.frame16, R.drawable.frame17,
            R.drawable.frame18, R.drawable.frame19, R.drawable.frame20};
}
