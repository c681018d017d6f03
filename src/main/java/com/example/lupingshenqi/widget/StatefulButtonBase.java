/*
 * Draws a text label centred over a ProgressBar whose progress drawable is a rounded LayerDrawable
 * built here from a background shape, a progress shape clipped from the start edge, and a clipped
 * secondary layer. The constructor reads text colour, text size, corner radius and a text-centring
 * height from XML attributes, installs the layers and registers the view with ActivityObserverHub
 * as a destroy listener. Subclasses restyle through the protected setters: setBackgroundStyle
 * clears layersInitialized, which lets the next resetStyle call rebuild the background layer once
 * before it sets the flag again. onDraw lets ProgressBar paint the layers first, then paints the
 * text on top.
 */
package com.example.lupingshenqi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.observer.ActivityObserverHub;
import com.example.lupingshenqi.utils.DensityUtil;

/**
 * 自定义进度按钮
 */
public class StatefulButtonBase extends ProgressBar implements ActivityObserverHub.ActivityDestroyListener {
	private String text = "";
	private int textColor;
	private float textSize;
	/**
	 * Last value accepted by setDownloadProgress, which keeps it within 0 to 100 and uses it to
	 * skip repeated values.
	 */
	private int progress;
	private int strokeWidth;
	private float cornerRadius;
	private int fillColor;
	private int strokeColor;
	private int progressColor;
	private int progressStrokeColor;
	private int progressStrokeWidth;
	private GradientDrawable backgroundDrawable;
	private GradientDrawable progressDrawable;
	private GradientDrawable secondaryDrawable;
	private LayerDrawable layerDrawable;
	/**
	 * False until resetStyle runs, and setBackgroundStyle sets it back to false, so at most one
	 * resetStyle call takes effect after each setBackgroundStyle.
	 */
	protected boolean layersInitialized;
	private Paint paint;
	private Rect textBounds;
	/**
	 * Height used to centre the text vertically; 0 means the view's own height is used instead.
	 */
	private float maxHeight;

	public StatefulButtonBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without attributes, the text colour, text size and corner radius stay 0 until setters
		// change them.
		if (attrs != null) {
			TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressButton);
			textColor = t.getColor(R.styleable.DownloadProgressButton_buttonTextColor, getResources().getColor(R.color.white));
			textSize = t.getDimension(R.styleable.DownloadProgressButton_buttonTextSize, DensityUtil.dip2px(context, 16f));
			cornerRadius = t.getDimension(R.styleable.DownloadProgressButton_buttonCornerRadius, DensityUtil.dip2px(context, 10f));
			maxHeight = t.getDimension(R.styleable.DownloadProgressButton_buttonMaxHeight, 0);
			t.recycle();
		}
		textBounds = new Rect();
		paint = new Paint();
		paint.setAntiAlias(true);

		backgroundDrawable = new GradientDrawable();
		progressDrawable = new GradientDrawable();

		// The background and progress shapes share one radius so the filled part lines up with the
		// outline.
		backgroundDrawable.setCornerRadius(cornerRadius);
		progressDrawable.setCornerRadius(cornerRadius);

		// ClipDrawable reveals its shape from the start edge in proportion to its level, and
		// ProgressBar sets that level from progress / max on a 0 to 10000 scale; for example,
		// progress 40 with the default max of 100 gives level 4000 and shows the left 40 percent.
		final ClipDrawable progress = new ClipDrawable(progressDrawable,
				Gravity.START, ClipDrawable.HORIZONTAL);
		secondaryDrawable = new GradientDrawable();
		secondaryDrawable.setCornerRadius(cornerRadius);
		final ClipDrawable secondaryProgress = new ClipDrawable(backgroundDrawable,
				Gravity.START, ClipDrawable.HORIZONTAL);

		final Drawable[] layers = {backgroundDrawable, progress, secondaryProgress};
		layerDrawable = new LayerDrawable(layers);

		// ProgressBar finds the layers it updates through these ids, so the layer order and the
		// ids must stay matched.
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);
		layerDrawable.setId(2, android.R.id.secondaryProgress);

		setProgressDrawable(layerDrawable);
		// Level 0 clips the secondary layer away completely, so only the background and progress
		// layers show.
		setSecondaryProgress(0);

		ActivityObserverHub.getInstance().register(context, this);
	}

	/**
	 * Changes the background's fill and stroke only when they differ from the stored values, which
	 * all start at 0, so a first call with 0 changes nothing. It then clears layersInitialized so
	 * that the next resetStyle rebuilds the layers.
	 */
	protected void setBackgroundStyle(int fillColor, int strokeWidth, int strokeColor) {
		layersInitialized = false;
		if (this.fillColor != fillColor) {
			this.fillColor = fillColor;
			backgroundDrawable.setColor(fillColor);
		}
		if (strokeColor != this.strokeColor
				|| this.strokeWidth != strokeWidth) {
			this.strokeWidth = strokeWidth;
			this.strokeColor = strokeColor;

			backgroundDrawable.setStroke(strokeWidth, strokeColor);
		}
		postInvalidate();
	}

	/**
	 * Runs only while layersInitialized is false and then sets it, so repeated calls are ignored
	 * until setBackgroundStyle clears the flag again. It replaces the background shape and the
	 * LayerDrawable but reuses progressDrawable, so the progress colour and stroke set by
	 * setProgressStyle carry over.
	 */
	protected void resetStyle(int textColor, int fillColor, int strokeWidth, int strokeColor) {
		if (layersInitialized)
			return;
		layersInitialized = true;

		backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setCornerRadius(cornerRadius);

		final ClipDrawable progress = new ClipDrawable(progressDrawable,
				Gravity.START, ClipDrawable.HORIZONTAL);
		final ClipDrawable secondaryProgress = new ClipDrawable(backgroundDrawable,
				Gravity.START, ClipDrawable.HORIZONTAL);

		final Drawable[] layers = {backgroundDrawable, progress, secondaryProgress};
		layerDrawable = new LayerDrawable(layers);

		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);
		layerDrawable.setId(2, android.R.id.secondaryProgress);

		setProgressDrawable(layerDrawable);
		setSecondaryProgress(0);

		// The new background drawable has no colour or stroke yet, so both are set whatever is
		// stored.
		this.fillColor = fillColor;
		backgroundDrawable.setColor(fillColor);
		this.strokeWidth = strokeWidth;
		this.strokeColor = strokeColor;

		backgroundDrawable.setStroke(strokeWidth, strokeColor);

		// The new colour takes effect on the next onDraw, which the postInvalidate below
		// schedules.
		if (this.textColor != textColor) {
			this.textColor = textColor;
		}
		postInvalidate();
	}

	/**
	 * Uses the same change-only pattern as setBackgroundStyle, applied to the progress shape. It
	 * leaves layersInitialized untouched, and because resetStyle keeps this shape object, the
	 * style lasts across rebuilds.
	 */
	protected void setProgressStyle(int progressColor, int progressStrokeWidth, int progressStrokeColor) {
		if (this.progressColor != progressColor) {
			this.progressColor = progressColor;
			progressDrawable.setColor(progressColor);
		}

		if (progressStrokeWidth != this.progressStrokeWidth
				|| this.progressStrokeColor != progressStrokeColor) {
			this.progressStrokeWidth = progressStrokeWidth;
			this.progressStrokeColor = progressStrokeColor;

			progressDrawable.setStroke(progressStrokeWidth, progressStrokeColor);
		}
		postInvalidate();
	}

	public String getText() {
		return text;
	}

	public float getTextSize() {
		return textSize;
	}

	/**
	 * Drops the paint, the bounds rect and every drawable. onDraw and the style setters use these
	 * fields, so they must not run after this call.
	 */
	@Override
	public void onActivityDestory() {
		paint = null;
		textBounds = null;
		layerDrawable = null;
		backgroundDrawable = null;
		progressDrawable = null;
		secondaryDrawable = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The progress layers are painted first so the text lands on top of them.
		super.onDraw(canvas);

		final int width = getWidth();
		// maxHeight, when set, replaces only the height; the horizontal centre always uses the
		// real width.
		final float height = maxHeight == 0 ? getHeight() : maxHeight;
		paint.getTextBounds(text, 0, text.length(), textBounds);
		paint.setTextSize(textSize);
		paint.setColor(textColor);

		// Half the width minus half the measured text width; for example, width 300 and text 80 px
		// wide give x = 150 − 40 = 110.
		int startX = width / 2 - (int) (paint.measureText(text, 0, text.length()) / 2);
		// The baseline sits textSize / 2.5 below the middle to roughly centre the glyphs; for
		// example, height 120 and size 40 give y = 60 + 16 = 76.
		int startY = (int) (height / 2 + (textSize / 2.5f));
		canvas.drawText(text, startX, startY, paint);
	}

	/**
	 * Updates the background and progress shapes in place, and because resetStyle builds its new
	 * background from the stored cornerRadius, the value also lasts across rebuilds.
	 */
	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		backgroundDrawable.setCornerRadius(cornerRadius);
		progressDrawable.setCornerRadius(cornerRadius);
		invalidate();
	}

	public void setDownloadProgress(int downloadProgress) {
		// Values outside 0 to 100 and repeats of the current value are ignored; for example, 101,
		// or a second 50 after 50, leaves the bar unchanged.
		if (downloadProgress < 0 || downloadProgress > 100 || progress == downloadProgress) return;
		this.progress = downloadProgress;

		setProgress(progress);
	}

	/**
	 * Does not call ProgressBar's version, so it changes only the height used to centre the text,
	 * and 0 switches back to the view height.
	 */
	@Override
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		invalidate();
	}

	public void setText(String text) {
		// Redraws only when the content changes.
		if (!this.text.equals(text)) {
			this.text = text;
			postInvalidate();
		}
	}

	protected void setTextColor(int textColor) {
		if (this.textColor == textColor) {
			return;
		}
		this.textColor = textColor;
		postInvalidate();
	}

	/**
	 * Unlike setTextColor, this neither skips equal values nor posts the redraw, so it must be
	 * called on the UI thread.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		invalidate();
	}

}
