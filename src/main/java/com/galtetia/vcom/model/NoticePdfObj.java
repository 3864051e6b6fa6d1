/*
 * One attached document for a notice, read from cursor columns 0 to 3 in the order vnId,
 * description, URL and seq.
 */
package com.galtetia.vcom.model;

import android.database.Cursor;

public class NoticePdfObj {
    public int vnId;
    public String informationDesc;
    public String informationUrl;
    public int seq;

    public NoticePdfObj(Cursor cursor) {
        this.vnId = cursor.getInt(0);
        this.informationDesc = cursor.getString(1);
        this.informationUrl = cursor.getString(2);
        this.seq = cursor.getInt(3);
    }
}
