/*
 * Top-level folder built from a cursor row plus its subfolder list.
 */
package com.galtetia.vcom.model;

import android.database.Cursor;

import java.util.List;

public class Category {

    public int folder_id;
    public String name;
    public String date;
    public String idx;
    public String thumb;
    public List<SubCategory> subfolder;

    /**
     * Reads columns 1 to 4 by position and ignores column 0; idx is not read here and stays null.
     */
    public Category(Cursor cursor, List<SubCategory> subFolders) {
        this.folder_id = cursor.getInt(1);
        this.name = cursor.getString(2);
        this.date = cursor.getString(3);
        this.thumb = cursor.getString(4);
        this.subfolder = subFolders;
    }
}
