/*
 * A TextView that reports focus at all times and ignores focus changes, so focus-dependent
 * behavior such as marquee scrolling runs without the view holding real focus.
 */
package com.obsatix.mmdhoopoe.equalizer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
	  public MarqueeTextView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		
		public MarqueeTextView(Context context) {
			super(context);
		}
		
		public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		// Always report focus so the marquee keeps scrolling
		@Override
		public boolean isFocused()
		{
			return true;
		}
		
		/**
		 * The body is empty and super is not called, so TextView's own handling of gaining or
		 * losing focus is skipped.
		 */
		@Override
		protected void onFocusChanged(boolean focused, int direction,
				Rect previouslyFocusedRect)
		{
			
		}
}
