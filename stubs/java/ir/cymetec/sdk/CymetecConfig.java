package ir.cymetec.sdk;

import android.content.Context;

/**
 * Stand-in for the Cymetec tracker's configuration (an analytics SDK that no registry serves): it
 * holds what the app sets; nothing is sent anywhere.
 */
public class CymetecConfig {

    final Context context;
    final String appToken;
    final String environment;
    String defaultTracker;
    LogLevel logLevel = LogLevel.INFO;
    boolean readMobileEquipmentIdentity;
    boolean sendInBackground;

    public CymetecConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setReadMobileEquipmentIdentity(boolean readMobileEquipmentIdentity) {
        this.readMobileEquipmentIdentity = readMobileEquipmentIdentity;
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }
}
