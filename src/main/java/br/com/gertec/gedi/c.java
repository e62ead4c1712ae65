package br.com.gertec.gedi;

import android.content.Context;

/** Base of the clock modules (also known as AbstractClock). */
public abstract class c implements ICLOCK {
    protected Context context;

    protected c(Context context) {
        this.context = context;
    }
}
