/*
 * Measures the on-screen rectangles of keypad buttons and writes them as a region list into a
 * caller-supplied byte buffer. writeKeyRegions hands the buttons to buildKeyRegions, which reads
 * each view's edges through getHorizontalEdge and getVerticalEdge, groups the three function keys
 * and the ten digit keys, and adds a header rectangle. Because writeKeyRegions passes the keyboard
 * view as null, the header there is the bounding box of the digit keys. The views must already be
 * laid out, since a view that has not been laid out reports zero size.
 */
package gedi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class KeyRegionLayout implements ButtonTest {
	private static volatile KeyRegionLayout instance; 
	private KeyRegionLayout(Context context) {
		// Only fetches the application context; the result is not kept, so the instance holds no
		// state.
		context.getApplicationContext();
	}
	/**
	 * Double-checked lazy init; instance is volatile, so a thread that sees it set sees it fully
	 * built.
	 */
	protected static KeyRegionLayout getInstance(Context context) {

		if (instance == null) {
			synchronized (KeyRegionLayout.class) {
				if (instance == null) {
					instance = new KeyRegionLayout(context);
				}
			}
		}
		return instance;

	}
	private static int getHorizontalEdge(View view, String hand) {
        int edge = 0;
        // first and second are the same array, so getLocationOnScreen overwrites the in-window
        // result and x is the on-screen coordinate.
        int[] first = new int[]{0, 0};
        int[] second = first;
        view.getLocationInWindow(first);
        view.getLocationOnScreen(second);
        int width = view.getWidth();
        int x = first[0];
        // "left" gives x, "right" gives x plus width; e.g. x 100 and width 80 give 100 or 180. Any
        // other string gives 0.
        if(hand.equals("left")){
            edge = x;
        } else if(hand.equals("right")){
            edge = x + width;
        }
        return edge;
    }

    /**
     * Retorna a posição vertical de pixel inicial ou final da view
     */
    private static int getVerticalEdge(View view, String pos) {
        int edge = 0;
        int[] first = new int[]{0, 0};
        int[] second = first;
        view.getLocationInWindow(first);
        view.getLocationOnScreen(second);
        int height = view.getHeight();
        // Same as getHorizontalEdge on the y axis: "top" gives y, "bottom" gives y plus height,
        // any other string gives 0.
        int y = first[1];
        if(pos.equals("top")){
            edge = y;
        } else if(pos.equals("bottom")){
            edge = y + height;
        }
        return edge;
    }
    private static RegionList buildKeyRegions(View key0, View key1, View key2, View key3, View key4, View key5,
                                       View key6, View key7, View key8, View key9, View keyBlue, View keyYellow, View keyGreen,
                                       View keyboard) {

        // Each Region takes left, top, right and bottom in that order, matching the bounding box
        // built below from its getters, plus a trailing value that differs per group.
        RegionList regionList = new RegionList();
        // Function keys are added green, blue, yellow with trailing values 2, 3 and 1; that order
        // fixes their position in the list.
        ArrayList<Region> functionKeys = new ArrayList<Region>();
        //define as teclas de funções
        functionKeys.add(new Region(getHorizontalEdge(keyGreen, "left"), getVerticalEdge(keyGreen, "top"),
                getHorizontalEdge(keyGreen, "right"), getVerticalEdge(keyGreen, "bottom"), 2));
        functionKeys.add(new Region(getHorizontalEdge(keyBlue, "left"), getVerticalEdge(keyBlue, "top"),
                getHorizontalEdge(keyBlue, "right"), getVerticalEdge(keyBlue, "bottom"), 3));
		functionKeys.add(new Region(getHorizontalEdge(keyYellow, "left"), getVerticalEdge(keyYellow, "top"),
                getHorizontalEdge(keyYellow, "right"), getVerticalEdge(keyYellow, "bottom"), 1));

        regionList.setExtras(functionKeys);
        // Digit keys go in order 0 to 9, all with trailing value 5, so only their list position
        // tells them apart.
        List<Region> numbersKeys = new ArrayList<Region>();
        // iteras as teclas numéricas
        numbersKeys.add(new Region(getHorizontalEdge(key0, "left"), getVerticalEdge(key0, "top"),
                getHorizontalEdge(key0, "right"), getVerticalEdge(key0, "bottom"), 5));
        numbersKeys.add(new Region(getHorizontalEdge(key1, "left"), getVerticalEdge(key1, "top"),
                getHorizontalEdge(key1, "right"), getVerticalEdge(key1, "bottom"), 5));
        numbersKeys.add(new Region(getHorizontalEdge(key2, "left"), getVerticalEdge(key2, "top"),
                getHorizontalEdge(key2, "right"), getVerticalEdge(key2, "bottom"), 5));
        numbersKeys.add(new Region(getHorizontalEdge(key3, "left"), getVerticalEdge(key3, "top"),
                getHorizontalEdge(key3, "right"), getVerticalEdge(key3, "bottom"), 5));
        numbersKeys.add(new Region(getHorizontalEdge(key4, "left"), getVerticalEdge(key4, "top"),
                getHorizontalEdge(key4, "right"), getVerticalEdge(key4, "bottom"), 5));
        numbersKeys.add(new Region(getHorizontalEdge(key5, "left"), getVerticalEdge(key5, "top"),
                getHorizontalEdge(key5, "right"), getVerticalEdge(key5, "bottom"), 5));
        numbersKeys.add(new Region(getHorizontalEdge(key6, "left"), getVerticalEdge(key6, "top"),
                getHorizontalEdge(key6, "right"), getVerticalEdge(key6, "bottom"), 5));
        numbersKeys.add(new Region(getHorizontalEdge(key7, "left"), getVerticalEdge(key7, "top"),
                getHorizontalEdge(key7, "right"), getVerticalEdge(key7, "bottom"), 5));
        numbersKeys.add(new Region(getHorizontalEdge(key8, "left"), getVerticalEdge(key8, "top"),
                getHorizontalEdge(key8, "right"), getVerticalEdge(key8, "bottom"), 5));
        numbersKeys.add(new Region(getHorizontalEdge(key9, "left"), getVerticalEdge(key9, "top"),
                getHorizontalEdge(key9, "right"), getVerticalEdge(key9, "bottom"), 5));
        regionList.setItems(numbersKeys);
        // With a keyboard view, the header is that view's rectangle, and its edges are also logged
        // in hex.
        if (keyboard != null) {
            Region keys = new Region(getHorizontalEdge(keyboard, "left"), getVerticalEdge(keyboard, "top"),
                    getHorizontalEdge(keyboard, "right"), getVerticalEdge(keyboard, "bottom"), 0);

            Log.e("PIN", "KeyboardRegion " + Integer.toHexString(getHorizontalEdge(keyboard, "left")) + " " + Integer.toHexString(getVerticalEdge(keyboard, "top")) + " "
                    + Integer.toHexString(getHorizontalEdge(keyboard, "right")) + " " + Integer.toHexString(getVerticalEdge(keyboard, "bottom")));
            regionList.setHeader(keys);

        } else {
            // Min starts at 10000 and max at 0 so the first key sets all four; e.g. keys spanning
            // 10..90 and 100..180 across and 200..260 down give a header of (10, 200, 180, 260).
            int minLeft = 10000, maxRight = 0, minTop = 10000, maxBottom = 0;
			//vai pegar os limites de pontos x e y para formar a borda da região do teclado numerico
            for (int i = 0; i < numbersKeys.size(); i++) {
                Region r = numbersKeys.get(i);
                int x1 = r.getLeft();
                int x2 = r.getRight();
                int y1 = r.getTop();
                int y2 = r.getBottom();

                minLeft = x1 < minLeft ? x1 : minLeft;
                maxRight = x2 > maxRight ? x2 : maxRight;
                minTop = y1 < minTop ? y1 : minTop;
                maxBottom = y2 > maxBottom ? y2 : maxBottom;
            }
            // The header gets trailing value 0, unlike any key.
            Region region = new Region(minLeft, minTop, maxRight, maxBottom, 0);
            regionList.setHeader(region);
        }

        return regionList;
    }
	/**
	 * Returns 0 when regions were built without exception, else 1. The regions are written into
	 * regions, the key service's buffer; the activity is not used.
	 */
	@Override
	public int writeKeyRegions(byte[] regions, Button key0, Button key1,
			Button key2, Button key3, Button key4, Button key5,
			Button key6, Button key7, Button key8, Button key9,
			Button keyBlue, Button keyYellow, Button keyGreen, Activity activity) {
		// Starts at 1 so any exception from measuring or writing leaves the failure code.
		int ret = 1;
		try {
			// The keyboard argument is null here, so the header always comes from the digit-key
			// bounding box.
			buildKeyRegions(key0, key1,
					key2, key3, key4, key5, key6, key7,
					key8, key9, keyBlue, keyYellow, keyGreen, null).writeKeys(regions);

			ret = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
