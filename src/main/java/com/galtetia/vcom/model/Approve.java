/*
 * Builds one approval entry from the current row of a database cursor.
 */
package com.galtetia.vcom.model;

import android.database.Cursor;

public class Approve {
    public String line_1;
    public String line_2;
    public String line_3;
    public String line_4;
    public String line_5;
    public String line_6;
    public String url;
    public int approvalCategoryId = 0;

    /**
     * Reads columns 1 through 8 by position and skips column 0, so the query's column order must
     * match exactly.
     */
    public Approve(Cursor cursor) {
        this.line_1 = cursor.getString(1);
        this.line_2 = cursor.getString(2);
        this.line_3 = cursor.getString(3);
        this.line_4 = cursor.getString(4);
        this.line_5 = cursor.getString(5);
        this.line_6 = cursor.getString(6);
        this.url = cursor.getString(7);
        this.approvalCategoryId = cursor.getInt(8);
    }
}
