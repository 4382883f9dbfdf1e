/*
 * Draws text with an optional outline and shadow in two passes: onDraw first paints each layout
 * line with a stroke-only paint, then lets the TextView fill the text on top with the shadow layer
 * applied. Setters store the outline color, a levelled outline width, the shadow color, a levelled
 * shadow size and bold, and each setter calls invalidate so the next onDraw uses the new value.
 * With auto fitting on, onMeasure derives the height from the width.
 */
package com.yc.video.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EffectTextView extends AppCompatTextView {

    /**
     * Stroke-only, antialiased paint reused for the outline; its size, typeface and spacing are
     * copied from the view on every draw so the outline glyphs match the fill.
     */
    private Paint strokePaint = new Paint();
    private int strokeColor = Color.TRANSPARENT;
    /**
     * Set only through the level mapping in setStrokeWidth; Paint treats 0 as a hairline, which
     * stays invisible while the color is transparent.
     */
    private float strokeWidth = 0.0f;
    private boolean isBold = false;
    private float shadowRadius = 0.0f;
    private float shadowDx = 0.0f;
    private float shadowDy = 0.0f;
    private int shadowColor = Color.TRANSPARENT;

    /**
     * When true, onMeasure ignores the parent's height spec and makes the height exact.
     */
    private boolean autoFittingWidthHeight = false;
    private final float ASPECT_RATIO = 1.7777778f; // 自适应标准，宽高

    public EffectTextView(Context context) {
        super(context);
        init(null);
    }

    public EffectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EffectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    public void adjustLayoutParams(Integer limitedWidth) {
    }

    public void setAutoFittingWidthHeight(boolean autoFittingWidthHeight) {
        this.autoFittingWidthHeight = autoFittingWidthHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width of 900 px gives 900 / 1.7777778 = 506.25, truncated to an exact height
        // of 506; the width spec passes through unchanged.
        if (autoFittingWidthHeight) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    (int) ((MeasureSpec.getSize(widthMeasureSpec) / ASPECT_RATIO)),
                    MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int textColor = getCurrentTextColor();
        final float textSize = getTextSize();
        // Refreshing the stroke paint on every draw picks up setter changes and any text size or
        // typeface change made on the view.
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);  // 描边宽度
        strokePaint.setTextSize(textSize);
        strokePaint.setFakeBoldText(isBold);
        strokePaint.setTypeface(getTypeface());
        strokePaint.setLetterSpacing(getLetterSpacing());

        canvas.save();

        final Layout layout = getLayout();
        if (null != layout) {
            // Drawing each line as its own substring at its Layout position keeps the wrapping of
            // the fill.
            for (int i = 0; i < layout.getLineCount(); i++) {
                // get line bounds
                final int start = layout.getLineStart(i);
                final int end = layout.getLineEnd(i);

                // draw text to canvas
                String line = getText().subSequence(start, end).toString();
                // Lines are placed from Layout's left edge and baseline, past the padding, compound
                // drawables and vertical gravity, in the same font, so the outline lines up with the
                // text TextView draws itself (the scroll is already in the canvas for both).
                canvas.drawText(line, getTotalPaddingLeft() + layout.getLineLeft(i), getTotalPaddingTop() + layout.getLineBaseline(i), strokePaint);
            }
        }
        canvas.restore();
        // Restores the captured text color and installs the current shadow, so super.onDraw fills
        // with them.
        setTextColor(textColor);
        setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // 无描边时采用FakeBold加粗
        if (strokeColor == Color.TRANSPARENT) {
            getPaint().setFakeBoldText(isBold);
        }
        // The fill is drawn last, over the outline, so only the stroke outside the glyphs stays
        // visible.
        super.onDraw(canvas);
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        invalidate();
    }

    /**
     * Levels 1 to 5 map to 1, 3, 5, 7 and 10 px; any other value, including 0 or a negative, sets
     * the width to 0.
     */
    public void setStrokeWidth(int width) {
        switch (width) {
            case 1:
                this.strokeWidth = 1f;
                break;
            case 2:
                this.strokeWidth = 3f;
                break;
            case 3:
                this.strokeWidth = 5f;
                break;
            case 4:
                this.strokeWidth = 7f;
                break;
            case 5:
                this.strokeWidth = 10f;
                break;
            default:
                this.strokeWidth = 0f;
        }
        invalidate();
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
        invalidate();
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
        invalidate();
    }

    /**
     * Level n from 1 to 5 gives blur radius 2n and offsets n, so level 3 gives radius 6 and offset
     * 3,3; other values set all three to 0, which setShadowLayer treats as no shadow.
     */
    public void setShadowWidth(int width) {
        switch (width) {
            case 1:
                this.shadowRadius = 2f;
                this.shadowDx = 1f;
                this.shadowDy = 1f;
                break;
            case 2:
                this.shadowRadius = 4f;
                this.shadowDx = 2f;
                this.shadowDy = 2f;
                break;
            case 3:
                this.shadowRadius = 6f;
                this.shadowDx = 3f;
                this.shadowDy = 3f;
                break;
            case 4:
                this.shadowRadius = 8f;
                this.shadowDx = 4f;
                this.shadowDy = 4f;
                break;
            case 5:
                this.shadowRadius = 10f;
                this.shadowDx = 5f;
                this.shadowDy = 5f;
                break;
            default:
                this.shadowRadius = 0f;
                this.shadowDx = 0f;
                this.shadowDy = 0f;
        }
        invalidate();
    }
}
