/*
 * Holds a category's id, title and image as read-only values; no constructor or setter here
 * assigns them.
 */
package com.selvatra.hdwallpaper.entity;

public class Category {
    private Integer id;
    private String title;
    private String image;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
