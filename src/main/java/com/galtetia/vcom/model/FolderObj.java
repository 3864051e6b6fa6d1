/*
 * Flattened row of a folder together with its album's columns, read from a cursor, plus helpers
 * that turn null into a default value.
 */
package com.galtetia.vcom.model;

import android.database.Cursor;

public class FolderObj {
    public Integer folderId;
    public String folderName;
    public String folderDate;
    public String folderCreator;
    public String folderThumb;
    public Integer albumId;
    public String albumName;
    public String albumDate;
    public String albumCreator;
    public String albumThumb;

    /**
     * Columns 0 to 4 hold folder data and columns 5 to 9 hold album data, read by position.
     * folderId and albumId are boxed from getInt, so this constructor never leaves them null.
     */
    public FolderObj(Cursor cursor) {
        this.folderId = cursor.getInt(0);
        this.folderName = cursor.getString(1);
        this.folderDate =cursor.getString(2);
        this.folderCreator = cursor.getString(3);
        this.folderThumb = cursor.getString(4);
        this.albumId = cursor.getInt(5);
        this.albumName = cursor.getString(6);
        this.albumDate = cursor.getString(7);
        this.albumCreator = cursor.getString(8);
        this.albumThumb = cursor.getString(9);
    }

    /**
     * Turns null into an empty string; getIntegerNotNull below does the same for an Integer,
     * giving 0.
     */
    public static String getValueNotNull(String value) {
        return (value == null) ? "" : value;
    }

    public static int getIntegerNotNull(Integer i) {
        return (i == null) ? 0 : i;
    }


}
