package vng.zingme.payment.frontend.credits.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

    /**
     * The throwable's stack trace as printed by printStackTrace.
     */
    public static String stackTrace(Throwable ex) {
        StringWriter out = new StringWriter();
        ex.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
