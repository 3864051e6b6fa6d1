/*
 * Survey record with ids, a name, creation time, URL and reference number; the constructor does
 * not set cate_id, so it stays 0 until assigned.
 */
package com.galtetia.vcom.model;

public class Questionnaire {
    public int id;
    public int depart_id;
    public int cate_id;
    public String name;
    public String created_at;
    public String url;
    public String refno;

    public Questionnaire(int id, int depart_id, String name, String created_at, String url, String refno) {
        this.id = id;
        this.depart_id = depart_id;
        this.name = name;
        this.created_at = created_at;
        this.url = url;
        this.refno = refno;
    }
}
