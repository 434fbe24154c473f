/*
 * ListView with a pull-to-refresh header. The header is measured and hidden by a negative top
 * padding of its own height; onTouchEvent turns a downward drag from the top into padding and a
 * state, and releasing in RELEASE_TO_REFRESH calls the listener once. The owner must call
 * onRefreshComplete to return to DONE, and until then drags leave the header alone.
 */
package com.talnetra.aixun.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnetra.aixun.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的 ListView，只有一个头部 (layout head)
 * */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Header states; setState keeps the arrow, progress bar and text in line with each.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部位移的比例
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	/**
	 * True once a drag began while the first row was visible; startY is then the baseline.
	 */
	private boolean recording;
	private int startY;
	private OnRefreshListener refreshListener;

	public MyListView( Context context ){
		super(context);
		init(context);
	}

	public MyListView( Context context,AttributeSet attrs ){
		super(context, attrs);
		init(context);
	}

	public MyListView( Context context,AttributeSet attrs,int defStyle ){
		super(context, attrs, defStyle);
		init(context);
	}

	private void init( Context context ){
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured unconstrained because it has no parent yet, which gives headHeight.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Not selectable, so the header takes no clicks.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener( OnRefreshListener listener ){
		refreshListener = listener;
	}

	public void onRefreshComplete(){
		setState(DONE);
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent( MotionEvent ev ){
		// Without a listener this acts as a plain ListView; while refreshing, touches do not move
		// the header.
		if( refreshListener != null && state != REFRESHING ){
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// A touch that starts away from the top is not recorded, but recording can begin
				// later in a move once row 0 is visible.
				if( !recording && getFirstVisiblePosition() == 0 ){
					recording = true;
					startY = y;
				}
				if( recording ){
					// Example with headHeight 60: a 90 px drag gives 30, PULL_TO_REFRESH and top
					// padding -30; 240 px gives 80, RELEASE_TO_REFRESH and padding 20.
					int dist = (y - startY) / RATIO;
					if( dist > 0 ){
						setState(dist >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, dist - headHeight, 0, 0);
						setSelection(0);
					}else if( state != DONE ){
						// Dragging back to or above the start hides the header again.
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				// Releasing past the threshold starts a refresh; releasing short of it hides the
				// header.
				if( state == RELEASE_TO_REFRESH ){
					setState(REFRESHING);
					refreshListener.onRefresh();
				}else if( state == PULL_TO_REFRESH ){
					setState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setState( int newState ){
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			// Header fully shown while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			// DONE, and any unlisted value, hides the header again.
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}
}
