package net.gartevex.infoapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A progress bar that can be dragged and draws a centred text label over the bar.
 */
public class HorizontalSlider extends ProgressBar {

	private String text = "";
	private Paint textPaint = new Paint();

	private static int padding = 2;

	public HorizontalSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.textPaint.setColor(Color.WHITE);
		this.textPaint.setTextSize(24);
	}

	public HorizontalSlider(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		this.textPaint.setColor(Color.WHITE);
		this.textPaint.setTextSize(24);
	}

	public HorizontalSlider(Context context) {
		super(context);
		this.textPaint.setColor(Color.WHITE);
		this.textPaint.setTextSize(24);
	}


	public interface OnProgressChangeListener {
		public void onProgressChanged(View view, int value);
	};

	/**
	 * Called after each progress or max change; empty here so subclasses can refresh the label.
	 */
	protected void updateText() {
	}

	private OnProgressChangeListener listener;

	public void setOnProgressChangeListener(OnProgressChangeListener l) {
		this.listener = l;
	}


	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		updateText();
	}

	@Override
	 public boolean onTouchEvent(MotionEvent event) {
	  switch (event.getAction()) {
	  case MotionEvent.ACTION_DOWN:	  
	  case MotionEvent.ACTION_MOVE:
	    // Maps the touch x position across the width minus the padding on both sides to 0..max,
	    // e.g. width 204, max 100, touch at x 102 gives round(100*100/200) = 50. Values are
	    // clamped to 0..max, so the listener gets what the bar shows.
	    float x_mouse = event.getX() - HorizontalSlider.padding;
	    float width = getWidth() - 2 * HorizontalSlider.padding;
	    int progress = Math.round(getMax() * (x_mouse / width));
	    if (progress < 0) {
	    	progress = 0;
	    }
	    if (progress > getMax()) {
	    	progress = getMax();
	    }
	    setProgress(progress);
	    if (listener != null) {
	      listener.onProgressChanged(this, progress);
	    }
	    break;
	  case MotionEvent.ACTION_UP:
	  case MotionEvent.ACTION_CANCEL:
	    // Do nothing.
	    break;
	  }
	  // Always consumes the event so the drag keeps delivering MOVE events.
	  return true;
	  }


		@Override
		protected synchronized void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			Rect bounds = new Rect();
			this.textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
			// Centres the text bounds rather than the baseline, so the label sits in the middle of
			// the bar both ways.
			int x = getWidth() / 2 - bounds.centerX();
			int y = getHeight() / 2 - bounds.centerY();
			canvas.drawText(this.text, x, y, this.textPaint);
		}

		public synchronized void setText(String text) {
			this.text = text;
			// drawableStateChanged redraws only on a state change, so a redraw is asked for too;
			// postInvalidate works from the polling threads as well.
			drawableStateChanged();
			postInvalidate();
		}

		@Override
		public synchronized void setMax(int max) {
			super.setMax(max);
			updateText();
		}
}
