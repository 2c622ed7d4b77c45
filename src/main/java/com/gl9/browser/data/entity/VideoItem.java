package com.gl9.browser.data.entity;

/**
 * A video on the hot-videos card. duration is display text, such as "03:25".
 */
public class VideoItem {

    public String title;
    public String url;
    public String imgURL;
    public String duration;
}
