/*
 * Pairs a folder id with the title to show for it.
 */
package com.galtetia.vcom.model;

public class BackObj {
    public int folderId;
    public String title;

    public BackObj(int folderId, String title) {
        this.folderId = folderId;
        this.title = title;
    }
}
