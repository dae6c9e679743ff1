package com.free.wifi.password.hotspots;

/**
 * One row of the settings list: a boolean preference under key, with its title and summary
 * strings. A disabled item is shown dimmed and ignores taps.
 */
final class SettingItem {
    final String key;
    final int title;
    final int summary;
    boolean checked;
    boolean enabled;

    SettingItem(String key, int title, int summary, boolean checked, boolean enabled) {
        this.key = key;
        this.title = title;
        this.summary = summary;
        this.checked = checked;
        this.enabled = enabled;
    }
}
