/*
 * Plain holder for one album's id, name, creation time, thumbnail, index and owner name; the
 * constructor stores its id argument as album_id.
 */
package com.galtetia.vcom.model;

public class Album {
    public int album_id;
    public String name;
    public String created_at;
    public String thumb;
    public int idx;
    public String username;

    public Album(int id, String name, String created_at, String thumb, int idx, String username) {
        this.album_id = id;
        this.name = name;
        this.created_at = created_at;
        this.thumb = thumb;
        this.idx = idx;
        this.username = username;
    }
}
