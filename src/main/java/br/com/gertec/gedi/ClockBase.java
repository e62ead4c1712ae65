package br.com.gertec.gedi;

import android.content.Context;

/** Base of the clock modules (ICLOCK). */
public abstract class ClockBase implements ICLOCK {
    /**
     * Set once by the constructor, as given; subclasses read it.
     */
    protected Context context;

    protected ClockBase(Context context) {
        this.context = context;
    }
}
