/*
 * Touch events drive the header: a drag that starts with the first row visible uncovers it, and
 * releasing far enough calls onRefresh. A tap on the footer text calls onLoadMore. mRefreshing and
 * mLoading block repeats until the caller reports completion through onRefreshComplete or
 * onLoadMoreComplete, so one of those calls is required after each load. Without a listener,
 * touches go straight to the ListView.
 */
package com.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.car.constant.FinalConstant;
import com.car.ui.R;

/**
 * ListView with a pull-down refresh header (layout head) and a tap-to-load-more footer (layout
 * footer). The header hides behind a negative top padding until pulled.
 */
public class DragListView extends ListView {

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	private View mHead;
	private TextView mHeadTip, mFooterText;
	private ProgressBar mHeadBar;
	/**
	 * Natural header height, measured once before any layout.
	 */
	private int mHeadHeight;
	private float mStartY;
	private boolean mPulling, mRefreshing, mLoading;
	private OnRefreshLoadingMoreListener mListener;

	public DragListView(Context context) {
		super(context);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this list as the parent so its layout params get built, but it is not
		// attached.
		mHead = inflater.inflate(R.layout.head, this, false);
		mHeadTip = (TextView) mHead.findViewById(R.id.head_tip);
		mHeadBar = (ProgressBar) mHead.findViewById(R.id.head_bar);
		// UNSPECIFIED specs measure the header at its natural height.
		mHead.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHead.getMeasuredHeight();
		setHeadTop(-mHeadHeight);
		// Made non-selectable, so the header takes no item clicks.
		addHeaderView(mHead, null, false);

		View footer = inflater.inflate(R.layout.footer, this, false);
		mFooterText = (TextView) footer.findViewById(R.id.footer_text);
		mFooterText.setText(FinalConstant.LOADINGMORE);
		mFooterText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Ignores taps while a load is running or when no listener is set.
				if (mLoading || mListener == null)
					return;
				mLoading = true;
				mFooterText.setText(FinalConstant.LOADING);
				mListener.onLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	/**
	 * Only the top padding changes; a negative value hides that many pixels of the header.
	 */
	private void setHeadTop(int top) {
		mHead.setPadding(mHead.getPaddingLeft(), top, mHead.getPaddingRight(),
				mHead.getPaddingBottom());
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// During a refresh, gestures reach the list untouched.
		if (mListener != null && !mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPulling = getFirstVisiblePosition() == 0;
				mStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Starts a pull when a scroll reaches the top in the middle of a gesture, counting
				// the distance from this point.
				if (!mPulling && getFirstVisiblePosition() == 0) {
					mPulling = true;
					mStartY = ev.getY();
				}
				if (mPulling) {
					// Half the finger distance. Example: with a 60 px header, moving the finger
					// down 150 px gives a pull of 75, so the header shows fully plus 15 px and the
					// tip reads 松开刷新.
					int pull = (int) (ev.getY() - mStartY) / 2;
					// Upward moves give a negative pull, which is clamped so the header stays
					// hidden.
					setHeadTop(Math.max(pull, 0) - mHeadHeight);
					mHeadTip.setText(pull > mHeadHeight ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPulling) {
					mPulling = false;
					int pull = (int) (ev.getY() - mStartY) / 2;
					// A cancel never refreshes, even past the threshold.
					if (ev.getAction() == MotionEvent.ACTION_UP && pull > mHeadHeight) {
						mRefreshing = true;
						// Padding 0 keeps the whole header in view while refreshing.
						setHeadTop(0);
						mHeadTip.setText("正在刷新…");
						mHeadBar.setVisibility(View.VISIBLE);
						mListener.onRefresh();
					} else
						setHeadTop(-mHeadHeight);
				}
				break;
			}
		}
		// Always passed on, so the list still scrolls during a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * Hides the header again after a refresh.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeadBar.setVisibility(View.INVISIBLE);
		mHeadTip.setText("下拉刷新");
		setHeadTop(-mHeadHeight);
	}

	/**
	 * noMore true: the last page came, the footer hides; false: the footer offers more again.
	 */
	public void onLoadMoreComplete(boolean noMore) {
		mLoading = false;
		mFooterText.setText(FinalConstant.LOADINGMORE);
		// Once set to GONE, the footer stays hidden until onLoadMoreComplete(false) is called.
		mFooterText.setVisibility(noMore ? View.GONE : View.VISIBLE);
	}
}
