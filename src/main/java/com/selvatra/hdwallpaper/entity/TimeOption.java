/*
 * Pairs a display title with an interval in minutes; both are fixed by the constructor and only
 * read afterwards.
 */
package com.selvatra.hdwallpaper.entity;

public class TimeOption {
    private String title;
    private int minutes;

    public TimeOption(String title, int minutes) {
        this.title = title;
        this.minutes = minutes;
    }

    public String getTitle() {
        return title;
    }

    public int getMinutes() {
        return minutes;
    }
}
