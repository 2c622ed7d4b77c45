/*
 * Manages the home page card rows. Each card type appears at most once, new cards are appended
 * after the highest stored order, and getCards returns them sorted by that order. The no-argument
 * constructor, used by the lazily created shared instance, takes the database from
 * BrowserDatabaseOpenHelper, so init must run first. The other constructor wraps a database handed
 * in, which the open helper uses while creating or upgrading the schema.
 */
package com.gl9.browser.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;

import com.gl9.browser.database.entity.DBEntityHomeCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DBSourceHomeCards {

    private static DBSourceHomeCards _sharedInstance;

    private BrowserDatabaseOpenHelper helper;
    /**
     * Stays null when the shared helper is missing; removeCard and getCards check for this and
     * return early.
     */
    private SQLiteDatabase database;

    public static DBSourceHomeCards sharedInstance() {

        if(_sharedInstance == null) _sharedInstance = new DBSourceHomeCards();

        return _sharedInstance;
    }

    public DBSourceHomeCards() {
        helper = BrowserDatabaseOpenHelper.sharedInstance();

        if(helper != null) database = helper.getWritableDatabase();
    }

    public DBSourceHomeCards(SQLiteDatabase database) {
        this.database = database;
    }

    public boolean addHomeCard(int cardType) {

        DBEntityHomeCard card = new DBEntityHomeCard();
        card.title = "";
        card.cardType = cardType;
        card.config = "";
        card.views = 0;
        // -1 marks the card to be placed after the current last card.
        card.order_in_list = -1;
        card.createdDate = new Date();
        card.removed = false;

        return this.addHomeCard(card);

    }

    public boolean addHomeCard(DBEntityHomeCard card) {

        try {
            String[] columnNames = {HomeCardEntry._ID};
            // Only one row per card type is allowed: if the type already exists, nothing is
            // inserted and false is returned.
            String[] selectionArgs = {"" + card.cardType};

            Cursor c = database.query(
                    HomeCardEntry.TABLE_NAME,
                    columnNames,
                    "card_type=?",
                    selectionArgs, null, null, null);

            if (!c.isAfterLast()) {
                c.close();
                return false;
            }
            //We have duplication
            c.close();

            // max over an empty table still yields one row holding NULL, which this cursor reads
            // as 0, so the first card gets order 1. With orders 1 and 2 stored, the next card gets
            // 3.
            c = database.query(HomeCardEntry.TABLE_NAME,
                    new String[]{String.format("max(%s)", HomeCardEntry.COLUMN_NAME_ORDER)},
                    null, null, null, null, null);

            Integer maxOrder = 1;

            if(c.moveToFirst()) maxOrder = c.getInt(0) + 1;
            c.close();

            ContentValues values = new ContentValues();
            values.put(HomeCardEntry.COLUMN_NAME_TITLE, card.title);
            values.put(HomeCardEntry.COLUMN_NAME_TYPE, card.cardType);
            values.put(HomeCardEntry.COLUMN_NAME_VIEWS, card.views);
            values.put(HomeCardEntry.COLUMN_NAME_CONFIG, card.config);
            // The boolean is stored as 1 or 0, matching how getCards reads it back.
            values.put(HomeCardEntry.COLUMN_NAME_REMOVED, card.removed);

            // An explicit order is stored as given, even if another card already uses it.
            if(card.order_in_list == -1)
                values.put(HomeCardEntry.COLUMN_NAME_ORDER, maxOrder);
            else
                values.put(HomeCardEntry.COLUMN_NAME_ORDER, card.order_in_list);

            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if(card.createdDate == null) card.createdDate = new Date();

            values.put(HomeCardEntry.COLUMN_NAME_DATE,
                    dateFormat.format(card.createdDate));

            return database.insert(HomeCardEntry.TABLE_NAME, null, values) != -1;

        } catch (Exception e) {
            // Any database error, including a null database, ends here as false.
            return false;
        }
    }

    public Boolean removeCard(String cardID) {

        if(database == null) return false;

        // The method returns true whether or not a row with that id existed; false comes only from
        // a missing database.
        database.delete(HomeCardEntry.TABLE_NAME, HomeCardEntry._ID + "=?", new String[]{cardID});

        return true;
    }

    @Nullable
    public List<DBEntityHomeCard> getCards() {

        if(database == null) return null;

        String[] columnNames =  {
                HomeCardEntry._ID,
                HomeCardEntry.COLUMN_NAME_TITLE,
                HomeCardEntry.COLUMN_NAME_CONFIG,
                HomeCardEntry.COLUMN_NAME_DATE,
                HomeCardEntry.COLUMN_NAME_ORDER,
                HomeCardEntry.COLUMN_NAME_REMOVED,
                HomeCardEntry.COLUMN_NAME_TYPE,
                HomeCardEntry.COLUMN_NAME_VIEWS
        };

        // Columns are looked up by name in this list, so reordering columnNames does not shift
        // what each getter reads.
        List<String> listColumn = Arrays.asList(columnNames);

        // Rows are sorted by order_in_list ascending, and removed cards are included with removed
        // set to true.
        Cursor c = database.query(HomeCardEntry.TABLE_NAME, columnNames, null, null, null, null, HomeCardEntry.COLUMN_NAME_ORDER);
        // No cards gives null rather than an empty list.
        if(c.isAfterLast()) {
            c.close();
            return null;
        }

        List<DBEntityHomeCard> listHomeCards = new ArrayList<>();

        while(!c.isLast()) {
            c.moveToNext();

            DBEntityHomeCard card = new DBEntityHomeCard();
            card.id = c.getString(listColumn.indexOf(HomeCardEntry._ID));
            card.cardType = c.getInt(listColumn.indexOf(HomeCardEntry.COLUMN_NAME_TYPE));
            card.title = c.getString(listColumn.indexOf(HomeCardEntry.COLUMN_NAME_TITLE));
            card.config = c.getString(listColumn.indexOf(HomeCardEntry.COLUMN_NAME_CONFIG));
            card.views = c.getInt(listColumn.indexOf(HomeCardEntry.COLUMN_NAME_VIEWS));
            card.order_in_list = c.getInt(listColumn.indexOf(HomeCardEntry.COLUMN_NAME_ORDER));
            card.removed = c.getInt(listColumn.indexOf(HomeCardEntry.COLUMN_NAME_REMOVED)) != 0;

            // A date that fails to parse leaves createdDate unset while the card is still added.
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                card.createdDate = dateFormat.parse(c.getString(listColumn.indexOf(HomeCardEntry.COLUMN_NAME_DATE)));
            } catch (Exception e) {}

            listHomeCards.add(card);
        }
        c.close();

        return listHomeCards;
    }

    public static class HomeCardEntry implements BaseColumns {

        public static final String TABLE_NAME = "homecards";
        public static final String COLUMN_NAME_ORDER = "order_in_list";
        public static final String COLUMN_NAME_REMOVED = "removed";
        public static final String COLUMN_NAME_TYPE = "card_type";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_CONFIG = "config";
        public static final String COLUMN_NAME_VIEWS = "views";
        public static final String COLUMN_NAME_DATE = "created_date";
    }
}
