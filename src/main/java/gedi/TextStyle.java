/*
 * Holds a piece of text together with drawing attributes such as size, weight, typeface,
 * alignment, offsets and scale. The constructor sets only the text; every other field starts at
 * the default given with its declaration.
 */
package gedi;

import android.graphics.Typeface;

public class TextStyle {
    /**
     * Text is null only if the constructor was given null.
     */
    private String text = null;
    /**
     * Size starts at 24, alignment at LEFT, offsets at 0 and both scales at 1.
     */
    private int size = 24;
    private boolean bold = false;
    private boolean italic = false;
    private Typeface typeface = null;
    private Alignment alignment = Alignment.LEFT;
    private boolean underline = false;
    private boolean wrap = true;
    private int offsetX = 0;
    private int offsetY = 0;
    private float scaleX = 1;
    private float scaleY = 1;

    public TextStyle(String text) {
        this.text = text;
    }

    // Getters

    public Alignment getAlignment() {
        return alignment;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getSize() {
        return size;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public String getText() {
        return text;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isWrapped() {
        return wrap;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

}
