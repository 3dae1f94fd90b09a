/*
 * Loads credits.properties once, when the class initializes, and exposes each setting as a public
 * constant. A read failure, or an integer setting that is missing or not a number, stops
 * initialization, and every later use of Configuration then fails too.
 */
package vng.zingme.payment.frontend.credits.config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * The module's settings, read once from credits.properties on the class path.
 */
public class Configuration {

    /**
     * Must stay above the constants: static fields are set in textual order, so below them
     * settings would still be null when they read it.
     */
    private static final Properties settings = load();

    /**
     * A key missing from the file leaves its String constant null.
     */
    public static final String SYSTEM_MAINTAIN_TEXT = settings.getProperty("SYSTEM_MAINTAIN_TEXT");
    public static final String SYSTEM_TITLE = settings.getProperty("SYSTEM_TITLE");
    public static final String SYSTEM_APPNAME = settings.getProperty("SYSTEM_APPNAME");
    public static final String SYSTEM_ME_URL = settings.getProperty("SYSTEM_ME_URL");
    public static final String SYSTEM_SECRET_KEY = settings.getProperty("SYSTEM_SECRET_KEY");
    // minutes that a signed list or detail link stays valid
    public static final int SYSTEM_TIMEOUT = Integer.parseInt(settings.getProperty("SYSTEM_TIMEOUT"));
    public static final String SYSTEM_LOGIN_URL = settings.getProperty("SYSTEM_LOGIN_URL");
    public static final String SYSTEM_AVATAR_URL = settings.getProperty("SYSTEM_AVATAR_URL");
    public static final String MOBILE_TOUCH_CREDITS_URL = settings.getProperty("MOBILE_TOUCH_CREDITS_URL");
    public static final String BALANCE_HOST = settings.getProperty("BALANCE_HOST");
    public static final int BALANCE_PORT = Integer.parseInt(settings.getProperty("BALANCE_PORT"));
    public static final String LASTEDCACHE_HOST = settings.getProperty("LASTEDCACHE_HOST");
    public static final int LASTEDCACHE_PORT = Integer.parseInt(settings.getProperty("LASTEDCACHE_PORT"));

    private static Properties load() {
        Properties properties = new Properties();
        // A UTF-8 reader, because Properties.load on a raw stream decodes ISO-8859-1 and would
        // garble non-Latin text.
        try (Reader in = new InputStreamReader(
                Configuration.class.getResourceAsStream("/credits.properties"), "UTF-8")) {
            properties.load(in);
        } catch (IOException ex) {
            throw new ExceptionInInitializerError(ex);
        }
        return properties;
    }
}
