/*
 * Callers fill the word list with feedKeyword, clear it with rubKeywords, and then call go2Show to
 * rebuild the views. A call made before the view has a size is remembered in pendingType and run
 * again from onSizeChanged once both width and height are known. Every show removes the previous
 * words, picks new random sizes and places, and starts one scale-and-fade animation per word.
 */
package com.car.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keyword cloud: the fed words are shown as TextViews at random places, one per row band, and
 * scale and fade in. go2Show(1) zooms them in from small, go2Show(2) in from large.
 */
public class KeywordsFlow extends FrameLayout {

	private List<String> keywords = new ArrayList<String>();
	/**
	 * Animation length in milliseconds.
	 */
	private long duration = 800;
	private View.OnClickListener itemClickListener;
	/**
	 * 0 means no show is waiting, so a go2Show(0) made before layout is never replayed.
	 */
	private int pendingType;
	private Random random = new Random();

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeywordsFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		keywords.add(keyword);
	}

	public void rubKeywords() {
		keywords.clear();
	}

	/**
	 * Lays out the fed words and animates them in; waits for a size when there is none yet.
	 */
	public void go2Show(int animType) {
		int w = getWidth(), h = getHeight();
		if (w == 0 || h == 0) {
			pendingType = animType;
			return;
		}
		pendingType = 0;
		// Old words are dropped, so each show replaces the last one rather than adding to it.
		removeAllViews();
		int n = keywords.size();
		for (int i = 0; i < n; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(keywords.get(i));
			// Gives 14 to 21 sp, since nextInt(8) returns 0 to 7.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(8));
			tv.setOnClickListener(itemClickListener);
			// Zero specs are UNSPECIFIED, which gives the text's natural size for the placement
			// below.
			tv.measure(0, 0);
			// Each word gets its own horizontal strip of height h / n. With no words the loop
			// never runs, so n is never zero here. Example: h 600 with 4 words gives strips of 150
			// px.
			int band = h / n;
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			// Keeps the word inside the width; a word wider than the view starts at 0.
			lp.leftMargin = random.nextInt(Math.max(1, w - tv.getMeasuredWidth()));
			// Random offset inside the strip: with a 150 px strip and text 40 px tall, the top is
			// 150 * i plus 0 to 109. When the text is taller than the strip, max(1, …) makes the
			// offset 0, and the word spills into the next strip.
			lp.topMargin = band * i
					+ random.nextInt(Math.max(1, band - tv.getMeasuredHeight()));
			addView(tv, lp);
			// Type 2 shrinks the word from double size; any other type grows it from nothing.
			float from = animType == 2 ? 2f : 0f;
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new ScaleAnimation(from, 1f, from, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(duration);
			tv.startAnimation(set);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingType != 0 && w > 0 && h > 0) {
			final int type = pendingType;
			// Posted rather than run here, so the views are added after the current layout pass
			// ends.
			post(new Runnable() {
				public void run() {
					go2Show(type);
				}
			});
		}
	}
}
