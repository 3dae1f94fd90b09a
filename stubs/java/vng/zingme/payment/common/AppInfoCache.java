/*
 * Stand-in for the payment system's app cache: apps.txt (app id|name|app URL|icon|enabled 1 or 0),
 * in the cache's order.
 */
package vng.zingme.payment.common;

import java.util.ArrayList;
import java.util.List;

import stubs.StubData;
import vng.zingme.payment.thrift.T_AppInfo;

public class AppInfoCache {

    private static final AppInfoCache instance = new AppInfoCache();

    public static AppInfoCache getInstance() {
        return instance;
    }

    /**
     * The app with this id, or null.
     */
    public T_AppInfo get(String appID) {
        for (T_AppInfo app : getAllAppInfo()) {
            if (app.appID.equals(appID)) {
                return app;
            }
        }
        return null;
    }

    public List<T_AppInfo> getAllAppInfo() {
        List<T_AppInfo> apps = new ArrayList<T_AppInfo>();
        for (String[] row : StubData.rows("apps")) {
            T_AppInfo app = new T_AppInfo();
            app.appID = row[0];
            app.appName = row[1];
            app.appURL = row[2];
            app.iconPath = row[3];
            app.isEnabled = Integer.parseInt(row[4]);
            apps.add(app);
        }
        return apps;
    }
}
