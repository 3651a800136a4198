/*
 * Holds one key: its id, hit rectangle, pressed flag and two bitmaps, which BalafonView draws as
 * index 0 when up and index 1 when down.
 */
package com.selravo.balafon.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Balafon class
 */
public class Balafon {
    public int id;
    public RectF rect;
    public Bitmap[] bmp = new Bitmap[2];
    public boolean down;

    public Balafon(int i, RectF r, Bitmap[] b) {
        id = i;
        rect = r;
        down = false;
        bmp[0] = b[0];
        bmp[1] = b[1];
    }

    public boolean isIn(float x, float y) {
        return rect.contains(x, y);
    }
}
