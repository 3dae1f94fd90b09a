/*
 * Stand-in for the payment back end's Thrift app record.
 */
package vng.zingme.payment.thrift;

public class T_AppInfo {

    public String appID;
    public String appName;
    public String appURL;
    public String iconPath;
    public int isEnabled;

    public String getAppName() {
        return appName;
    }

    public String getIconPath() {
        return iconPath;
    }
}
