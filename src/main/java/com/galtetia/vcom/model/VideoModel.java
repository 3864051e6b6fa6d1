/*
 * Display model for one video, with most values held as strings; VNModel.toVideo builds it.
 */
package com.galtetia.vcom.model;

public class VideoModel {

    /**
     * Not assigned by the constructor; the numeric id goes to vid and the string argument goes to
     * video_id.
     */
    public String id;
    public String user_id;
    public String username;
    public String is_deleted;
    public String start_time;
    public String end_time;
    public String lastview;
    /**
     * like_count, isliked and ready are text; toVideo fills them with a decimal count and with
     * "true" or "false".
     */
    public String like_count;
    public String isliked;
    public String ready;
    public String realname;
    public boolean readonly;
    public String questionnaireUrl;
    public int viewCount;

    public int vid;
    public String video_id;
    public int cate_id;
    public String thumb;
    public String name;
    public String url;
    public String desc;
    public String updated_at;
    public String created_at;
    public String duration;


    /**
     * Takes 23 arguments by position and copies each into the field with the same name, except id,
     * which is stored as vid. Callers must keep the argument order exact, because many
     * neighbouring parameters are Strings and a swap will still compile.
     */
    public VideoModel(int id, String video_id, int cate_id, String thumb, String name,
                      String url, String desc, String updated_at, String created_at, String duration,
                      String start_time, String end_time, String lastview, String is_deleted,
                      String user_id, String username, String like_count, String isliked,
                      String ready, String realname, boolean readonly, String questionnaireUrl, int viewCount) {

        this.vid = id;
        this.video_id = video_id;
        this.cate_id = cate_id;
        this.thumb = thumb;
        this.name = name;
        this.url = url;
        this.desc = desc;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.duration = duration;

        this.start_time = start_time;
        this.end_time = end_time;
        this.lastview = lastview;
        this.is_deleted = is_deleted;
        this.user_id = user_id;
        this.username = username;
        this.like_count = like_count;
        this.isliked = isliked;
        this.ready = ready;
        this.realname = realname;
        this.readonly = readonly;
        this.questionnaireUrl = questionnaireUrl;
        this.viewCount = viewCount;
    }
}
