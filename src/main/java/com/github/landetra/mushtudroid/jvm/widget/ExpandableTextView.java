/*
 * Shows text clipped to a line limit and switches to unlimited lines on each click. init calls
 * expand and then collapse. expand first saves the limit already set into mMaxLine, read from
 * TextView's private mMaximum field or else from getMaxLines, before lifting it. collapse then
 * puts that saved limit back. A global layout listener restyles text that overflows the limit,
 * fading everything from the start of the last visible line to half opacity. It keeps the text,
 * limit and width it last styled, so later layout passes with the same state leave the text alone.
 */
package com.github.landetra.mushtudroid.jvm.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * 可展开/收起文本视图。
 */
public class ExpandableTextView extends TextView {
	private static final String TAG = ExpandableTextView.class.getSimpleName();

	private Boolean mIsExpanded;
	/**
	 * Collapsed line limit, null until the first expand reads it and never changed after that.
	 */
	private Integer mMaxLine;
	private String mEllipsis = "…▼";
	/**
	 * Compared with getText() by reference, so any text set again from outside is styled again.
	 */
	private CharSequence mStyledText;
	private int mStyledMaxLines, mStyledWidth;

	public ExpandableTextView(Context context) {
		super(context);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Order matters here: called first, collapse would unbox a null mMaxLine.
		expand();
		collapse();
		// Goes through super because this class's own setOnClickListener drops its argument.
		super.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				ExpandableTextView expandableTextView = (ExpandableTextView) v;
				if (expandableTextView.mIsExpanded) {
					Log.w(TAG, TAG + " is collapsed.");
					expandableTextView.collapse();
					return;
				}
				Log.w(TAG, TAG + " is expanded.");
				expandableTextView.expand();
			}
		});
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		Log.e(TAG, "operation is not supported!");
	}

	private void collapse() {
		mIsExpanded = false;
		setMaxLines(mMaxLine);
		setEllipsize(null);
		postInvalidate();
	}

	private void expand() {
		mIsExpanded = true;
		if (mMaxLine == null) {
			try {
				// Failures here are only logged; the getMaxLines fallback below then fills
				// mMaxLine.
				Field mMaximum = TextView.class.getDeclaredField("mMaximum");
				mMaximum.setAccessible(true);
				mMaxLine = mMaximum.getInt(this);
				mMaximum.setAccessible(false);
			} catch (SecurityException e) {
				Log.e(TAG, e.getMessage());
			} catch (NoSuchFieldException e) {
				Log.e(TAG, e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.e(TAG, e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e(TAG, e.getMessage());
			}
			// Where the platform hides the field, the public getter gives the line limit.
			if (mMaxLine == null) {
				mMaxLine = getMaxLines();
			}
		}
		setEllipsize(null);
		// Integer.MAX_VALUE lifts the limit, so while expanded onGlobalLayout always styles the
		// whole text plainly.
		setMaxLines(Integer.MAX_VALUE);
		postInvalidate();
	}

	/**
	 * 设置省略结尾.
	 *
	 * @param ellipsis 用来表示省略的字符，可以传申明为{@code String}类型.
	 */
	public void setEllipsis(String ellipsis) {
		mEllipsis = ellipsis;
	}

	public String getEllipsis() {
		return mEllipsis;
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@SuppressWarnings("deprecation")
		@Override
		public final void onGlobalLayout() {
			Layout layout = getLayout();
			// Text already styled here for the same line limit and width is left as it is; setting
			// it again would lay the view out again and call back here without end.
			if (layout != null && (getText() != mStyledText || getMaxLines() != mStyledMaxLines
					|| layout.getWidth() != mStyledWidth)) {
				if (layout.getLineCount() <= getMaxLines()) {
					SpannableString text = new SpannableString(ExpandableTextView.this.getText().toString());
					text.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), 0);
					setText(text);
				} else {
					SpannableString text = new SpannableString(ExpandableTextView.this.getText().toString());
					// This is the start of the last visible line, not an end: with a limit of 3 it
					// is where the third line begins, and everything from there on is faded.
					int lineEndIndex = layout.getLineStart(getMaxLines() - 1);
					text.setSpan(new StyleSpan(Typeface.NORMAL), 0, lineEndIndex, 0);
					int defaultColor = getCurrentTextColor();
					int opq = 0x80000000;
					// Keeps the RGB of the current color and sets alpha to 0x80, so 0xFF336699
					// becomes 0x80336699.
					int trcolor = (defaultColor & 0x00ffffff) | opq;
					ForegroundColorSpan trSpan = new ForegroundColorSpan(trcolor);
					text.setSpan(trSpan, lineEndIndex, text.length(), 0);
					setText(text);
				}
				// Read back after setText so the check above compares against the text the view
				// now holds.
				mStyledText = getText();
				mStyledMaxLines = getMaxLines();
				mStyledWidth = layout.getWidth();
			}
		}
	};
} // ExpandableTextView
