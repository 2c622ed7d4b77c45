package com.gl9.browser.data.dao.imp;

import com.gl9.browser.data.dao.JSONDAOCallback;
import com.gl9.browser.data.entity.VideoItem;

/**
 * Receives the hot videos, or null when they could not be fetched.
 */
public interface VideoDAOCallback extends JSONDAOCallback<VideoItem> {
}
