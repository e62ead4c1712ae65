package br.com.gertec;

import android.util.Log;

/**
 * Named logger over android.util.Log. Messages take "{}" placeholders, filled in order by the
 * arguments.
 */
public class Logger {
    private final String tag;

    /**
     * A name without a dot is used whole, because lastIndexOf gives -1: "a.b.Printer" gives the
     * tag "Printer".
     */
    private Logger(String name) {
        int dot = name.lastIndexOf('.');
        String simple = name.substring(dot + 1);
        // android.util.Log tags longer than 23 characters are refused on older releases.
        this.tag = simple.length() > 23 ? simple.substring(0, 23) : simple;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void debug(String msg, Object... args) {
        log(Log.DEBUG, msg, args);
    }

    public void info(String msg, Object... args) {
        log(Log.INFO, msg, args);
    }

    public void warn(String msg, Object... args) {
        log(Log.WARN, msg, args);
    }

    public void error(String msg, Object... args) {
        log(Log.ERROR, msg, args);
    }

    private void log(int priority, String msg, Object... args) {
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int from = 0;
        // A null message is logged as "null".
        String text = String.valueOf(msg);
        int at;
        // Placeholders beyond the arguments stay as a literal "{}": "a {} b {}" with the one
        // argument "x" logs "a x b {}".
        while ((at = text.indexOf("{}", from)) >= 0 && args != null && used < args.length) {
            sb.append(text, from, at).append(args[used++]);
            from = at + 2;
        }
        sb.append(text.substring(from));
        // Arguments left over are appended; a Throwable among them is logged with its stack trace.
        for (; args != null && used < args.length; used++) {
            if (args[used] instanceof Throwable) {
                sb.append('\n').append(Log.getStackTraceString((Throwable) args[used]));
            } else {
                sb.append(' ').append(args[used]);
            }
        }
        Log.println(priority, tag, sb.toString());
    }
}
