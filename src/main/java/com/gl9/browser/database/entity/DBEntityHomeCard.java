package com.gl9.browser.database.entity;

import java.util.Date;

/**
 * One row of the homecards table, as DBSourceHomeCards reads and writes it.
 */
public class DBEntityHomeCard {

    public String id;
    public String title;
    public int cardType;
    public String config;
    public int views;
    public int order_in_list;
    public Date createdDate;
    public boolean removed;
}
