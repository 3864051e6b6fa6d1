/*
 * Subfolder built from one cursor row.
 */
package com.galtetia.vcom.model;

import android.database.Cursor;

public class SubCategory {

    public int subfolder_id;
    public int folder_id;
    public String name;
    public String date;
    public String thumb;
    public int idx;

    /**
     * Reads columns 1 to 6 by position and skips column 0, so the query's column order must match.
     */
    public SubCategory(Cursor cursor) {
        this.subfolder_id = cursor.getInt(1);
        this.folder_id = cursor.getInt(2);
        this.name = cursor.getString(3);
        this.date = cursor.getString(4);
        this.thumb = cursor.getString(5);
        this.idx = cursor.getInt(6);
    }
}
