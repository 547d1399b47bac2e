/*
 * Draws a thick reached line, the "N%" label, then a thin unreached line out to the right edge,
 * all within the padding and centred vertically. setProgress clamps the value to 0–100 and
 * requests a redraw. onDraw takes the width left after the label and its two gaps and splits it by
 * that fraction.
 */
package cn.lorvaria.survivalwarbox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written between the reached and unreached parts.
 */
public class NumberProgressBar extends View {

	private static final int MAX = 100;

	/**
	 * Percentage from 0 to MAX; setProgress keeps it in range.
	 */
	private int progress = 0;

	private final int reachedColor = 0xff37ee05;
	private final int unreachedColor = 0xffcccccc;
	private final int textColor = 0xff37ee05;

	private Paint reachedPaint;
	private Paint unreachedPaint;
	private Paint textPaint;

	private float reachedBarHeight;
	private float unreachedBarHeight;
	private float textOffset;
	private int defaultHeight;
	private int defaultWidth;

	public NumberProgressBar(Context context) {
		super(context);
		init();
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		reachedBarHeight = 2f * density;
		unreachedBarHeight = 1f * density;
		textOffset = 3f * density;
		defaultHeight = (int) (20 * density);
		defaultWidth = (int) (100 * density);

		reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		reachedPaint.setColor(reachedColor);
		unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unreachedPaint.setColor(unreachedColor);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > MAX) {
			progress = MAX;
		}
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit, the bar asks for 100dp plus padding; otherwise it takes the size
		// offered, even under AT_MOST.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? defaultWidth + getPaddingLeft() + getPaddingRight()
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		// Width left for the two lines once the label and both gaps are taken out; clamped at 0 on
		// narrow views.
		float usable = right - left - textWidth - 2 * textOffset;
		if (usable < 0) {
			usable = 0;
		}
		// Example: 300 px usable at 40% puts the reached end 120 px right of the left padding.
		float reachedEnd = left + usable * progress / MAX;
		// At 0% no reached line is drawn, and the label starts at the left padding with no gap.
		if (reachedEnd > left) {
			canvas.drawRect(left, centerY - reachedBarHeight / 2, reachedEnd,
					centerY + reachedBarHeight / 2, reachedPaint);
		}

		float textStart = reachedEnd + (progress > 0 ? textOffset : 0);
		// Moves the baseline so the middle of the glyphs lies on centerY; ascent is negative and
		// descent positive.
		float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, textStart, baseline, textPaint);

		float unreachedStart = textStart + textWidth + textOffset;
		// At 100% unreachedStart works out to right itself, so no unreached line is drawn.
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2, right,
					centerY + unreachedBarHeight / 2, unreachedPaint);
		}
	}
}
