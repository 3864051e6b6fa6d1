/*
 * Holds one content row covering video, questionnaire, notice, bookmark and status fields, read by
 * position from cursor columns 0 to 39. Integer flag columns become true only when they equal 1,
 * and getBoolInt maps a boolean back to 1 or 0. toVideo copies the video subset into a VideoModel.
 * It turns nulls into empty strings, counts into text and flags into "true" or "false".
 */
package com.galtetia.vcom.model;

import android.database.Cursor;

import java.util.List;

public class VNModel {
    public int cateId;
    public int id;
    /**
     * contentTypeId and examMode are Integer, but the cursor constructor always fills them from
     * getInt.
     */
    public Integer contentTypeId;
    public String desc;
    public String name;

    public String video_modifiedOn;
    public String video_url;
    public String video_thumb;
    public String video_createdByRealName;
    public boolean video_readOnly;
    public boolean video_isLiked;
    public boolean video_ready;
    public int video_likeCount;
    public int video_viewCount;
    public String video_duration;
    public String questionnaireUrl;
    public int questionnaireType;
    public String questionnaireRefNo;
    public String questionnairePassCode;
    public String passingRate;
    public String totalMark;
    public Integer examMode;

    public boolean isTimeBar;
    public String notice_effectiveDate;
    public String notice_refNo;
    public String imgList;
    public String notice_deptName;
    /**
     * The constructor fills neither list; imgList holds column 25 as raw text.
     */
    public List<NoticePdfObj> notice_urlList;
    public List<String> notice_imgList;

    public String tags = "";

    public boolean isBookmark;
    public String modifiedOn;
    public String viewDate;
    public String location;

    public boolean isActive;
    public boolean isCompleted;
    public boolean isInbox;
    public boolean isExpired;
    public String followupDeadline;

    public int referContentId;
    public int referContentTypeId;
    public int referCategoryID;

    /**
     * Column positions are fixed: 0 to 4 for identity and text, 5 to 14 for video, 15 to 21 for
     * questionnaire, 22 to 26 for notice, 27 to 31 for tags, bookmark and dates, 32 to 36 for
     * status, and 37 to 39 for referenced content. The query must return its columns in exactly
     * this order.
     */
    public VNModel(Cursor cursor) {
        this.cateId = cursor.getInt(0);
        this.id = cursor.getInt(1);
        this.contentTypeId = cursor.getInt(2);
        this.desc = cursor.getString(3);
        this.name = cursor.getString(4);

        this.video_modifiedOn = cursor.getString(5);
        this.video_url = cursor.getString(6);
        this.video_thumb = cursor.getString(7);
        this.video_createdByRealName = cursor.getString(8);
        // Any value other than 1, including 0 or 2, gives false.
        this.video_readOnly = cursor.getInt(9) == 1;
        this.video_isLiked = cursor.getInt(10) == 1;
        this.video_ready = cursor.getInt(11) == 1;
        this.video_likeCount = cursor.getInt(12);
        this.video_viewCount = cursor.getInt(13);
        this.video_duration = cursor.getString(14);

        this.questionnaireUrl = cursor.getString(15);
        this.questionnaireType = cursor.getInt(16);
        this.questionnaireRefNo = cursor.getString(17);
        this.questionnairePassCode = cursor.getString(18);
        this.passingRate = cursor.getString(19);
        this.totalMark = cursor.getString(20);
        this.examMode = cursor.getInt(21);

        this.isTimeBar = cursor.getInt(22) == 1;
        this.notice_effectiveDate = cursor.getString(23);
        this.notice_refNo = cursor.getString(24);
        this.imgList = cursor.getString(25);
        this.notice_deptName = cursor.getString(26);

        this.tags = cursor.getString(27);
        this.isBookmark = cursor.getInt(28) == 1;
        this.modifiedOn = cursor.getString(29);
        this.viewDate = cursor.getString(30);
        this.location = cursor.getString(31);

        this.isActive = cursor.getInt(32) == 1;
        this.isCompleted = cursor.getInt(33) == 1;
        this.isInbox = cursor.getInt(34) == 1;
        this.isExpired = cursor.getInt(35) == 1;
        this.followupDeadline = cursor.getString(36);

        this.referContentId = cursor.getInt(37);
        this.referContentTypeId = cursor.getInt(38);
        this.referCategoryID = cursor.getInt(39);
    }

    /**
     * Text form used by toVideo for the isliked and ready values.
     */
    private String toBoolStr(boolean b) {
        return (b)? "true" : "false";
    }

    /**
     * Null-safe helpers: null becomes "" or 0. getBoolInt reverses the == 1 reading, so true gives
     * 1.
     */
    public static String getValueNotNull(String str) {
        return (str == null? "" : str);
    }

    public static int getIntegerNotNull(Integer i) {
        return (i == null ? 0 : i);
    }
    public static int getBoolInt(boolean b) {
        return (b ? 1 : 0);
    }


    public VideoModel toVideo() {

        // A null or empty video_duration both give ""; otherwise the stored text is kept.
        String duration = getValueNotNull(video_duration).isEmpty() ? "" : video_duration;

        // id is passed both as an int and as its decimal string. A likeCount of 12 becomes "12"
        // and an isLiked of true becomes "true". Strings sent through getValueNotNull never arrive
        // as null, while name and desc pass through unchanged.
        VideoModel v = new VideoModel(
                this.id,
                String.valueOf(this.id),
                this.cateId,
                getValueNotNull(video_thumb),
                this.name,
                getValueNotNull(video_url),
                this.desc,
                getValueNotNull(video_modifiedOn),
                duration,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                String.valueOf(this.video_likeCount),
                toBoolStr(this.video_isLiked),
                toBoolStr(this.video_ready),
                getValueNotNull(this.video_createdByRealName),
                this.video_readOnly,
                getValueNotNull(questionnaireUrl),
                this.video_viewCount
        );
        return v;
    }
}
