/*
 * Draws the 27 index labels, A to Z and #, stacked in rows of equal height, highlights one of them
 * and reports the label under the finger. A touch sets the highlight and calls the listener, while
 * changeChosenLetter sets the highlight from outside without calling the listener. Both write the
 * shared chosen index, which onDraw reads on every redraw.
 */
package com.example.lupingshenqi.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：竖排 A-Z 和 #，触摸时通知所在字母
 */
public class LetterListView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no label is highlighted; any other value is an index into LETTERS.
     */
    private int chosen = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /** 标出当前字母 */
    public void changeChosenLetter(String letter) {
        // A letter not in the list leaves the highlight unchanged and causes no redraw.
        for (int i = 0; i < LETTERS.length; i++) {
            if (LETTERS[i].equals(letter)) {
                chosen = i;
                invalidate();
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each row gets an equal share of the height: 540 px gives 20 px rows and 14 px text, and
        // row i has its baseline at 20 × (i + 0.8).
        float itemHeight = getHeight() / (float) LETTERS.length;
        paint.setTextSize(itemHeight * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.rgb(0x3f, 0x8e, 0xfc) : Color.DKGRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a row, e.g. y = 100 on a 540 px view gives (100 / 540) × 27 = 5, which is F.
        // Indexes outside 0..26, ACTION_UP and the same row again are ignored, and returning true
        // keeps the move events coming.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() != MotionEvent.ACTION_UP && index >= 0 && index < LETTERS.length && index != chosen) {
            chosen = index;
            invalidate();
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        return true;
    }
}
