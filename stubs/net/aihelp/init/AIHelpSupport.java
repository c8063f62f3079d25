// Stand-in for the AIHelp customer-support service (not served): it keeps what it is given,
// answers the initialized callback, and prints what it is asked to show.
package net.aihelp.init;

import android.content.Context;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class AIHelpSupport {
    public static PublishCountryOrRegion region;
    public static String appId;
    public static UserConfig userConfig;
    public static String shown;

    public static void additionalSupportFor(PublishCountryOrRegion r) { region = r; }

    public static void init(Context context, String apiKey, String domain, String id, String language) { appId = id; }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        callback.onAIHelpInitialized(appId != null, appId != null ? "" : "not initialized");
    }

    public static void show(String entranceId) {
        shown = entranceId;
        System.out.println("AIHelp shows entrance " + entranceId + " to " + (userConfig == null ? "anonymous" : userConfig.userId));
    }

    public static void updateUserInfo(UserConfig config) { userConfig = config; }

    public static void resetUserInfo() { userConfig = null; }
}
