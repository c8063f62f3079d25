// Stand-in for the AIHelp customer-support service (not served): the user that support sees.
package net.aihelp.config;

public class UserConfig {
    public String userId, userName, userTags, customData;

    public static class Builder {
        private final UserConfig config = new UserConfig();

        public Builder setUserId(String v) { config.userId = v; return this; }
        public Builder setUserName(String v) { config.userName = v; return this; }
        public Builder setUserTags(String v) { config.userTags = v; return this; }
        public Builder setCustomData(String v) { config.customData = v; return this; }
        public UserConfig build() { return config; }
    }
}
