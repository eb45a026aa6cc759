// Stand-in for FolioReader (EPUB reader library, not served here): the members the app calls, doing the same work.
package com.folioreader;

/** The reader's display settings: font size step and night mode. */
public class Config {
    public final int fontSize;
    public final boolean nightMode;

    public Config(int fontSize, boolean nightMode) {
        this.fontSize = fontSize;
        this.nightMode = nightMode;
    }

    public static class ConfigBuilder {
        public Config build() {
            return new Config(2, false);
        }
    }
}
