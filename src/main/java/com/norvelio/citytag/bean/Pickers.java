package com.norvelio.citytag.bean;

/**
 * One item of the tag type picker: its text, its icon and its one-based id.
 */
public class Pickers {
    private String showConetnt;
    private int imageId;
    private String showId;

    public Pickers(String showConetnt, int imageId, String showId) {
        this.showConetnt = showConetnt;
        this.imageId = imageId;
        this.showId = showId;
    }

    public String getShowConetnt() {
        return showConetnt;
    }

    public int getImageId() {
        return imageId;
    }

    public String getShowId() {
        return showId;
    }
}
