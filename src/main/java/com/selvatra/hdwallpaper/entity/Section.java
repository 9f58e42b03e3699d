/*
 * Holds a section's id, title, image and view type; all four can be set, but only id and title can
 * be read back.
 */
package com.selvatra.hdwallpaper.entity;

public class Section {
    private Integer id;
    private String title;
    private String image;
    /**
     * A primitive, so it holds 0 until setViewType runs, while the Integer id starts as null.
     */
    private int viewType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
