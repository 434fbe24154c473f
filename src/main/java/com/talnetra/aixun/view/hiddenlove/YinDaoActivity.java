/*
 * Guide screen over the pages of a ViewFlipper. A tap or a leftward fling moves to the next page,
 * and a rightward fling moves back, with neither going past the first or last page. The last
 * page's button calls startTiyan, which closes the screen.
 */
package com.talnetra.aixun.view.hiddenlove;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ViewFlipper;

import com.talnetra.aixun.R;

/**
 * 引导页：三页，点击或左滑翻到下一页，右滑回上一页，最后一页“开始体验”关闭
 */
public class YinDaoActivity extends Activity {

	private ViewFlipper flipper;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yindao);

		flipper = (ViewFlipper) findViewById(R.id.guidePagers);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is required, because otherwise GestureDetector delivers
				// no tap or fling for that touch.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				next();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The start event can be null when the down was not seen, so the fling is ignored.
				if (e1 == null) {
					return false;
				}
				// Direction is judged by X alone, so any fling that ends left of where it started
				// counts as forward.
				if (e2.getX() < e1.getX()) {
					next();
				} else if (flipper.getDisplayedChild() > 0) {
					flipper.showPrevious();
				}
				return true;
			}
		});
		flipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	private void next() {
		// The bound check stops at the last page, because ViewFlipper would otherwise wrap back to
		// the first page.
		if (flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
			flipper.showNext();
		}
	}

	/** android:onClick of the last page's "开始体验" button. */
	public void startTiyan(View v) {
		finish();
	}
}
