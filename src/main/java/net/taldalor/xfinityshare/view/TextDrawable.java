/*
 * Paints an oval filled with one colour, with an optional border stroked in another, and a line of
 * text centred on top. The private Builder collects text colour, font, font size and border
 * thickness through three chained interfaces, so calls must go beginConfig, then the setters, then
 * endConfig, then buildRound. buildRound passes those settings, the text and the two colours to a
 * new drawable, which keeps them fixed. When no font size was set, draw sizes the text from the
 * current bounds each time.
 */
package net.taldalor.xfinityshare.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A round badge with text in its centre (a contact's initial when there is no photo), filled with
 * one colour and ringed with a border of another.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;
    private final int mFontSize;
    private final int mBorderThickness;

    private TextDrawable(Builder builder, String text, int color, int borderColor) {
        super(new OvalShape());
        // A null text becomes the empty string, so drawText always gets a string.
        mText = text == null ? "" : text;
        // The fill colour goes on ShapeDrawable's own paint, which super.draw uses to fill the
        // oval.
        getPaint().setColor(color);
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setTypeface(builder.mFont);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mFontSize = builder.mFontSize;
        mBorderThickness = builder.mBorderThickness;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderThickness);
        mBorderPaint.setColor(borderColor);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill is drawn first so the border and the text land on top of it.
        super.draw(canvas);
        Rect r = getBounds();
        if (mBorderThickness > 0) {
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // border inside the bounds; a thickness of 4 gives an inset of 2, which puts the outer
            // edge exactly on the bounds.
            float inset = mBorderThickness / 2f;
            canvas.drawOval(new RectF(r.left + inset, r.top + inset, r.right - inset, r.bottom - inset), mBorderPaint);
        }
        int size = Math.min(r.width(), r.height());
        // Any font size of 0 or less, such as the builder's default of -1, means half the shorter
        // side; for 80x80 bounds the text is 40 px.
        mTextPaint.setTextSize(mFontSize > 0 ? mFontSize : size / 2f);
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically. With ascent -30 and descent 10, the baseline lands 10 px below the
        // centre.
        float y = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, r.exactCenterX(), y, mTextPaint);
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();
    }

    public interface IConfigBuilder {
        IConfigBuilder withBorder(int thickness);

        IConfigBuilder textColor(int color);

        IConfigBuilder fontSize(int size);

        IConfigBuilder useFont(Typeface font);

        IBuilder endConfig();
    }

    public interface IBuilder {
        TextDrawable buildRound(String text, int color, int borderColor);
    }

    /**
     * One object implements all three interfaces and each step returns this. Its settings stay in
     * place after buildRound, so one configured builder can make several badges.
     */
    private static class Builder implements IShapeBuilder, IConfigBuilder, IBuilder {
        /**
         * The default of 0 means draw skips the border.
         */
        private int mBorderThickness;
        private int mTextColor = Color.WHITE;
        private int mFontSize = -1;
        private Typeface mFont = Typeface.DEFAULT;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder withBorder(int thickness) {
            mBorderThickness = thickness;
            return this;
        }

        @Override
        public IConfigBuilder textColor(int color) {
            mTextColor = color;
            return this;
        }

        @Override
        public IConfigBuilder fontSize(int size) {
            mFontSize = size;
            return this;
        }

        @Override
        public IConfigBuilder useFont(Typeface font) {
            mFont = font;
            return this;
        }

        @Override
        public IBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRound(String text, int color, int borderColor) {
            return new TextDrawable(this, text, color, borderColor);
        }
    }
}
