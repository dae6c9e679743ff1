// Stand-in for the user configuration of the LorviRen (Beluga) analytics SDK, which cannot be had
// here. It holds the values the app sets.
package com.lorviren;

public class UserConfig {
    private final String appKey;
    private final String channel;
    private long continueSessionMs;

    public UserConfig(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
    }

    public void setContinueSessionMs(long continueSessionMs) {
        this.continueSessionMs = continueSessionMs;
    }

    @Override
    public String toString() {
        return "UserConfig{appKey=" + appKey + ", channel=" + channel + ", continueSessionMs=" + continueSessionMs + "}";
    }
}
