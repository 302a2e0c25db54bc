/*
 * Draws the drawer toggle arrow and, when enabled, a filled circle near the top-right corner with
 * optional centered text on it. The badge scales with the drawable: the circle radius is 0.3 of
 * the bounds width and the text size 0.3 of the intrinsic height. Each setter repaints through
 * invalidateSelf only when the value actually changes, while showBadge and hideBadge always
 * repaint.
 */
package com.meldavo.fashionslang.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {
    private static final float SIZE_FACTOR = 0.3f;
    /**
     * With SIZE_FACTOR at 0.3 this is 0.15, the inset of the badge center as a fraction of width
     * and height.
     */
    private static final float HALF_SIZE_FACTOR = SIZE_FACTOR / 2.0f;

    private boolean enabled = false;

    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint;
    private String text;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);

        backgroundPaint.setColor(Color.RED);
        backgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is set once from the intrinsic height, so later changes to the bounds do not
        // resize the text.
        textPaint.setTextSize(SIZE_FACTOR * getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The arrow is drawn before this check, so it appears with or without the badge.
        if (!enabled) {
            return;
        }

        final Rect bounds = getBounds();

        // For 100 by 100 bounds the center lands at (85, 15) with radius 30, so the circle reaches
        // past the top and right edges.
        final float x = bounds.width() * (1.0f - HALF_SIZE_FACTOR);
        final float y = bounds.height() * HALF_SIZE_FACTOR;

        canvas.drawCircle(x, y, SIZE_FACTOR * bounds.width(), backgroundPaint);

        if (text != null && text.length() != 0) {
            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // drawText positions by baseline, so adding half the text height moves the glyphs down
            // to sit roughly centered on y.
            canvas.drawText(text, x, y + (textBounds.height() >> 1), textPaint);
        }
    }

    public void showBadge() {
        enabled = true;
        invalidateSelf();
    }

    public void hideBadge() {
        enabled = false;
        invalidateSelf();
    }

    public boolean isBadgeEnabled() {
        return enabled;
    }

    public void setText(String text) {
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            invalidateSelf();
        }
    }

    public String getText() {
        return text;
    }

    public void setBackgroundColor(int color) {
        if (backgroundPaint.getColor() != color) {
            backgroundPaint.setColor(color);
            invalidateSelf();
        }
    }

    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public void setTextColor(int color) {
        if (textPaint.getColor() != color) {
            textPaint.setColor(color);
            invalidateSelf();
        }
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

}
