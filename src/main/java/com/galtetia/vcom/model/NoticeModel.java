/*
 * Notice entry with a category id, name, description, creation time, detail date, time, location,
 * reference number and department name.
 */
package com.galtetia.vcom.model;

import java.util.ArrayList;

public class NoticeModel {
    public int id;
    public int cate_id;
    public String name;
    public String desc;
    public String created_at;
    public String detail_date;
    public String detail_time;
    public String detail_location;
    public String ref_no;
    public String deptName;

    /**
     * imageList keeps the raw string exactly as given; images is a separate list.
     */
    public String imageList;
    public ArrayList<String> images;

    /**
     * The constructor does not set id or images, so they stay 0 and null until they are assigned.
     */
    public NoticeModel(int cate_id, String name, String desc, String created_at,
                       String imageList, String detail_date, String detail_time,
                       String detail_location, String ref_no, String deptName) {
        this.cate_id = cate_id;
        this.name = name;
        this.desc = desc;
        this.created_at = created_at;
        this.imageList = imageList;
        this.detail_date = detail_date;
        this.detail_time = detail_time;
        this.detail_location = detail_location;
        this.ref_no = ref_no;
        this.deptName = deptName;
    }
}
