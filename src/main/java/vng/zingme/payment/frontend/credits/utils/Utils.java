package vng.zingme.payment.frontend.credits.utils;

import com.vng.zing.stdprofile2.thrift.TValue;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.ProfileService;
import vng.zingme.payment.frontend.credits.config.Configuration;

public class Utils {

    /**
     * The amount with grouped digits, such as 1,250,000.
     */
    public static String formatMoney(double money) {
        return NumberFormat.getNumberInstance(Locale.US).format(money);
    }

    /**
     * A transaction's time, in milliseconds since the epoch, as day/month/year hour:minute.
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(time));
    }

    /**
     * The user's profile from the profile service, or null when it has none.
     */
    public static TValue getProfile(int userID) {
        return ProfileService.getProfile(userID);
    }

    public static String buildAvatarPath(String userName, int avatarVersion, String size) {
        return Configuration.SYSTEM_AVATAR_URL + size + "/" + userName + ".jpg?v=" + avatarVersion;
    }
}
