/*
 * Holds a wallpaper's title, file extension and a wallpaper field, which the tests fill with the
 * image's download URL; all three are read-only.
 */
package com.selvatra.hdwallpaper.entity;

public class Wallpaper {
    private String title;
    private String extension;
    private String wallpaper;

    public String getTitle() {
        return title;
    }

    public String getExtension() {
        return extension;
    }

    public String getWallpaper() {
        return wallpaper;
    }
}
