/*
 * A text view that tightens line spacing and trims its height for a few fixed text sizes.
 */
package gedi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class LineSpacingTextView extends TextView {
	public LineSpacingTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float textSize = getTextSize();
		int result = 0;

		// Text sizes 16, 24, 32 and 48 px give 2, 4, 6 and 8, and any other size gives 0. For
		// example, size 24 sets extra line spacing to -4 and trims 4 from the measured height.
		if (textSize == 16) {
			result = 2;
		} else if (textSize == 24) {
			result = 4;
		} else if (textSize == 32) {
			result = 6;
		} else if (textSize == 48) {
			result = 8;
		}

		setLineSpacing(-1 * result, 1.0f);

		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - result);
	}
}
