/*
 * Vertical index strip that draws "#" and A–Z in equal-height slots. A touch maps the finger's Y
 * position to a slot, highlights that letter and reports it to the listener while the finger is
 * down. Releasing the finger clears the highlight.
 */
package com.talnetra.aixun.view.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条：# A-Z
 * */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * 27 entries, so each slot is the view height divided by 27.
	 */
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView( Context context ){
		super(context);
	}

	public MyLetterListView( Context context,AttributeSet attrs ){
		super(context, attrs);
	}

	public MyLetterListView( Context context,AttributeSet attrs,int defStyle ){
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener( OnTouchingLetterChangedListener listener ){
		this.listener = listener;
	}

	@Override
	protected void onDraw( Canvas canvas ){
		super.onDraw(canvas);
		float single = getHeight() / (float) LETTERS.length;
		// Text size is 80% of a slot, capped at 14sp. Example: a height of 540 px gives 20 px
		// slots and a 16 px size, unless 14sp is smaller on that screen.
		paint.setTextSize(Math.min(single * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for( int i = 0; i < LETTERS.length; i++ ){
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits at the slot top plus half of (slot + text size). Example: slot 20,
			// size 16, i = 1 gives a baseline at 38.
			canvas.drawText(LETTERS[i], x, single * i + (single + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent event ){
		// Example: with a height of 540, y = 100 gives 100 / 540 × 27 = 5, which is "E". The clamp
		// on the next line keeps touches above or below the view on "#" or "Z".
		int idx = (int) (event.getY() / getHeight() * LETTERS.length);
		idx = Math.max(0, Math.min(LETTERS.length - 1, idx));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Fires only when the slot changes, so moving within one letter does not repeat the
			// callback.
			if( idx != choose ){
				choose = idx;
				if( listener != null ){
					listener.onTouchingLetterChanged(LETTERS[idx]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		// Always consuming the event keeps MOVE and UP events coming to this view.
		return true;
	}
}
