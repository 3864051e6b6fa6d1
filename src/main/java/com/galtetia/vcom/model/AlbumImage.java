/*
 * Pairs a thumbnail reference with its full image reference for one album entry.
 */
package com.galtetia.vcom.model;

public class AlbumImage {
    public String thumbnail;
    public String image;

    public AlbumImage(String thumbnail, String image) {
        this.thumbnail = thumbnail;
        this.image = image;
    }
}
