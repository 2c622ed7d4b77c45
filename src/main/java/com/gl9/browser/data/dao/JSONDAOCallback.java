package com.gl9.browser.data.dao;

import java.util.List;

/**
 * Receives a DAO's parsed list on the main thread; null when the data could not be had.
 */
public interface JSONDAOCallback<T> {

    void onSuccess(List<T> result);
}
