/*
 * Reveals text one character at a time by posting a runnable on a Handler every mDelay ms (150 by
 * default). animateText removes any pending step before starting, so a new text replaces a running
 * animation.
 */
package co.elnera.alio;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

// 글자를 한 자씩 찍어 보여주는 텍스트뷰
public class TypeWriter extends TextView {

	private CharSequence mText;
	private int mIndex;
	private long mDelay = 150;
	private Handler mHandler = new Handler();

	public TypeWriter(Context context) {
		super(context);
	}

	public TypeWriter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Runnable characterAdder = new Runnable() {
		@Override
		public void run() {
			// mIndex grows after each step, so "abc" shows "", "a", "ab", "abc" over four posts,
			// the last at 600 ms with the default delay. It then stops because mIndex is 4.
			setText(mText.subSequence(0, mIndex++));
			if (mIndex <= mText.length()) {
				mHandler.postDelayed(characterAdder, mDelay);
			}
		}
	};

	public void animateText(CharSequence text) {
		mText = text;
		mIndex = 0;
		setText("");
		mHandler.removeCallbacks(characterAdder);
		mHandler.postDelayed(characterAdder, mDelay);
	}

	public void setCharacterDelay(long millis) {
		mDelay = millis;
	}
}
