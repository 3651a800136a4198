/*
 * Lays out NB keys side by side, draws each one up or pressed, and turns multi-touch into notes.
 * onSizeChanged builds each key's rectangle and scaled bitmaps. onDraw paints them from each key's
 * down flag. onTouchEvent sets those flags from the pointers, then starts or stops notes on the
 * AudioTrackSoundPlayer and reports each new note to the MainActivity. Releases and redraws run
 * later through a Handler. setActivity must be called before the first touch that starts a note.
 */
package com.selravo.balafon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selravo.balafon.R;
import com.selravo.balafon.activities.MainActivity;
import com.selravo.balafon.audio.AudioTrackSoundPlayer;
import com.selravo.balafon.model.Balafon;
import com.selravo.balafon.utils.Util;

import java.util.ArrayList;

/**
 * BalafonView class
 */
public class BalafonView extends View {
    /**
     * Key count. The width is divided by it, and the id passed to the sound player runs from 0 to
     * NB-1.
     */
    public static final int NB = 10;

    /**
     * Placeholder pixel values; the constructor replaces margins and padding with dp conversions
     * and reads DEC, the per-key step, from resources.
     */
    public int MARGIN_Y = 30;
    public int MARGIN_X = 40;
    public int PADDING = 5;
    public int DEC = 10;

    private MainActivity activity;

    private ArrayList<Balafon> balafons = new ArrayList<>();
    private Bitmap[] bmps = new Bitmap[2];
    private AudioTrackSoundPlayer soundPlayer;

    public BalafonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        soundPlayer = new AudioTrackSoundPlayer(context);

        MARGIN_X = Util.convertDpToPixels(40f, getResources());
        MARGIN_Y = Util.convertDpToPixels(30f, getResources());
        PADDING = Util.convertDpToPixels(5f, getResources());

        DEC = getResources().getInteger(R.integer.dec);
    }

    public void setActivity(MainActivity a) {
        activity = a;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The width left after both margins and NB-1 gaps is split with integer division. For
        // example, w=1000, MARGIN_X=80 and PADDING=10 give (1000-160-90)/10 = 75 px per key, and
        // any remainder is left unused at the right.
        int balWidth = (w - MARGIN_X * 2 - PADDING * (NB - 1)) / NB;
        int balHeight = h - MARGIN_Y * 2;

        // Rebuilt on every size change, so any pressed state is dropped.
        balafons.clear();

        for (int i = 0; i < NB; i++) {
            float left = MARGIN_X + balWidth * i + PADDING * i;
            // Key i moves down by DEC*i and also loses DEC*i at the bottom, so keys get shorter to
            // the right. With DEC=10, key 3 starts at MARGIN_Y+30 with height balHeight-60.
            // balHeight must exceed 18*DEC, or createScaledBitmap gets a height of zero or less
            // for the last key.
            float top = MARGIN_Y + DEC * i;
            int bHeight = balHeight - (DEC * i * 2);

            RectF rect = new RectF(left, top, left + balWidth, top + bHeight);

            // bmps is reused on each pass. Balafon copies both references into its own array, so
            // reassigning bmps later does not change earlier keys.
            bmps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.planche);
            bmps[0] = Bitmap.createScaledBitmap(bmps[0], balWidth, bHeight, false);
            bmps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.down);
            bmps[1] = Bitmap.createScaledBitmap(bmps[1], balWidth, bHeight, false);

            balafons.add(new Balafon(i, rect, bmps));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Balafon b : balafons) {
            canvas.drawBitmap(
                    (b.down) ? b.bmp[1] : b.bmp[0], b.rect.left, b.rect.top, null
            );
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // The masked test ignores the pointer-index bits that come with a second finger's down.
        boolean isDownAction = ((action & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN)
                || (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE);

        // Each pointer over a key updates it. A down or up event acts for one pointer only: the keys
        // under the other pointers stay pressed.
        for (int touchIndex = 0; touchIndex < event.getPointerCount(); touchIndex++) {
            float x = event.getX(touchIndex);
            float y = event.getY(touchIndex);

            Balafon b = balafonForCoords(x, y);
            if (b != null) {
                // A key with no pointer over it keeps its old flag here.
                b.down = isDownAction || touchIndex != event.getActionIndex();
            }
        }

        for (Balafon b : balafons) {
            if (b.down) {
                // A key already pressed whose note is still playing is released after 100 ms
                // instead. Holding still on a key, the next MOVE event clears it.
                if (!soundPlayer.isNotePlaying(b.id)) {
                    soundPlayer.playNote(b.id);
                    // Throws NullPointerException if setActivity was not called.
                    activity.playNote(b.id);

                    this.invalidate();
                } else {
                    releaseBalafon(b);
                }
            } else {
                // stopNote runs for every key that is up, on every touch event.
                soundPlayer.stopNote(b.id);
                // The key is already up: only redraw it, so that no delayed release clears a new press.
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }

        return true;
    }

    /**
     * Returns the first key whose rectangle holds the point, or null for the margins and gaps.
     */
    private Balafon balafonForCoords(float x, float y) {
        for (Balafon b : balafons) {
            RectF r = b.rect;

            if (r.contains(x, y)) {
                return b;
            }
        }

        return null;
    }

    /**
     * Created on the thread that builds the view, so invalidate runs on the UI thread. The
     * message's fields are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BalafonView.this.invalidate();
        }
    };

    /**
     * After 100 ms, clears the flag on the handler's thread, then posts a message to redraw.
     */
    private void releaseBalafon(final Balafon b) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                b.down = false;
                handler.sendEmptyMessage(0);
            }
        }, 100);
    }

}
