/*
 * Checks under Robolectric with native graphics that LineSpacingTextView, given the same 24 px
 * text, measures exactly 4 px shorter than a plain TextView and still paints its text. Both views
 * get identical settings and the same unbounded measure spec. Only the custom view is then laid
 * out and drawn onto a white bitmap, whose dark pixels are counted.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineSpacingTextViewTest {

    @Test
    public void drawsItsTextAndTrimsTheLineSpacingForItsSize() {
        // An UNSPECIFIED spec of size 0 lets each view take its natural size, so the heights
        // differ only by text metrics and spacing.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        TextView plain = new TextView(RuntimeEnvironment.getApplication());
        LineSpacingTextView view = new LineSpacingTextView(RuntimeEnvironment.getApplication());
        for (TextView v : new TextView[]{plain, view}) {
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
            v.setTextColor(Color.BLACK);
            v.setText("GEDI 123");
            v.measure(spec, spec);
        }
        assertEquals(plain.getMeasuredHeight() - 4, view.getMeasuredHeight());

        // The view needs bounds before draw, or it paints into an empty area.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Text is black on white, so a red channel below 128 marks a text pixel;
                // anti-aliased edges count only when dark enough.
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    dark++;
                }
            }
        }
        assertTrue("text pixels drawn: " + dark, dark > 50);
    }
}
