/*
 * Binds a list of CombineObj items to rows of a list view, all built from one layout that holds a
 * folder container, a video-style container and a notice-style container. Callers hand over the
 * list and a mode constant through updateAdapter. For each row, getView looks at the item's
 * folder, or else at its vn content type, fills the matching container and hides the other two.
 * The stored mode decides which date field is shown, whether the location line appears and whether
 * the bookmark icon toggles. A toggle flips the flag on the list item in place and starts a
 * SetBookmark task.
 */
package com.galtetia.vcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galtetia.vcom.R;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.model.CombineObj;
import com.galtetia.vcom.model.VNModel;
import com.galtetia.vcom.utils.SetBookmark;

import java.util.List;

/**
 * The unqualified URL_SET_BOOKMARK used by the bookmark listener is not declared in this class, so
 * it is reached through the implemented StringConstant interface.
 */
public class CombineObjAdapter extends BaseAdapter implements StringConstant {
    /**
     * Mode values passed as the type argument of updateAdapter and compared against mType.
     * BOOKMARK, HISTORY_TYPE and SEARCH_TYPE change the location, date and bookmark handling.
     * INSTANT_NEWS, NORMAL and TRAINING_TYPE only affect the folder icon.
     */
    public static final int INSTANT_NEWS = 0;
    public static final int NORMAL = 1;
    public static final int TRAINING_TYPE = 2;
    public static final int HISTORY_TYPE = 3;
    public static final int SEARCH_TYPE = 5;
    public static final int BOOKMARK = 7;
    public static final int INTELLECTUAL = 8;
    /**
     * Sent as the last argument to SetBookmark to request setting or clearing a bookmark.
     */
    private static final String TRUE = "True";
    private static final String FALSE = "False";
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static CombineObjAdapter Singleton;
    private VNModel mVNModel;
    /**
     * Only stored and returned by the current-item accessors; getView never reads it.
     */
    private CombineObj mCombineObj;
    private List<CombineObj> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The int default is 0, so until updateAdapter runs the adapter behaves as INSTANT_NEWS.
     */
    private int mType;
    /**
     * One 50x30 dp params object, built once and reused for every folder icon it is applied to.
     */
    private LinearLayout.LayoutParams lpManager;

    public CombineObjAdapter(Context context) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // convertDP reads mContext's display density, so mContext must be assigned before this
        // line. At density 2.0 the params are 100x60 px.
        lpManager = new LinearLayout.LayoutParams(convertDP(50), convertDP(30));

    }

    /**
     * Only the first call's context is used to build the instance. Later calls ignore their
     * argument and return the same object, whose context changes only through updateAdapter.
     */
    public static CombineObjAdapter getInstance(Context context) {
        if (Singleton == null) {
            Singleton = new CombineObjAdapter(context);
        }
        return Singleton;
    }

    /**
     * The list is kept by reference, not copied. clear() therefore empties the caller's own list,
     * and edits the caller makes later show up after the next notify. notifyDataSetChanged makes
     * the list view ask for every row again under the new mode.
     */
    public void updateAdapter(Context context, List<CombineObj> list, int type) {
        mContext = context;
        this.mList = list;
        this.mType = type;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no list has been given yet.
     */
    public void clear() {
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Reports zero rows before updateAdapter, so getView is not asked for rows while mList is
        // null.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public CombineObj getItem(int position) {
        if (mList != null && mList.size() > position)
            return this.mList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order stays
        // unchanged.
        return position;
    }

    public List<CombineObj> getList() {
        return mList;
    }

    public VNModel getVNModel() {
        return mVNModel;
    }

    public void setVNModel(VNModel mVNModel) {
        this.mVNModel = mVNModel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v;
        ViewHolder holder;

        if (convertView == null) {

            // Inflated without a parent; the list view attaches the returned row itself.
            v = mInflater.inflate(R.layout.item_combine_obj_row, null);

            holder = new ViewHolder();
            holder.ivNoticeIcon = v
                    .findViewById(R.id.iv_notice_icon);
            holder.tvNoticeTitle = v
                    .findViewById(R.id.tv_notice_title);
            holder.tvNoticeDate = v.findViewById(R.id.tv_notice_date);
            holder.tvNoticeDeptName = v
                    .findViewById(R.id.tv_notice_deptname);
            holder.tvNoticeRefno = v.findViewById(R.id.tv_notice_refno);
            holder.tvNoticeLoc = v.findViewById(R.id.tv_notice_location);
            holder.tvNoticeStatus = v
                    .findViewById(R.id.tv_notice_status);

            holder.tvVideoTitle = v.findViewById(R.id.tv_videotitle);
            holder.ivVideoThumb = v
                    .findViewById(R.id.iv_video_thumbnail);
            holder.ivVideoThumbOverlay = v
                    .findViewById(R.id.iv_video_thumbnail_overlay);
            holder.tvVideoModifiedOn = v
                    .findViewById(R.id.tv_video_modifiedon);
            holder.tvVideoLoc = v.findViewById(R.id.tv_video_location);
            holder.tvVideoPassingRate = v
                    .findViewById(R.id.tv_passing_rate);
            holder.tvNoticePassingRate = v
                    .findViewById(R.id.tv_notice_passing_rate);

            holder.tvVideoDuration = v
                    .findViewById(R.id.tv_video_duration);
            holder.tvVideoViews = v.findViewById(R.id.tv_views_count);
            holder.ivVideoViews = v.findViewById(R.id.iv_video_views);
            holder.llVideoTimeLikeContainer = v
                    .findViewById(R.id.ll_video_time_like_container);
            holder.llNoticeContainer = v
                    .findViewById(R.id.ll_notice_container);
            holder.llVideoContainer = v
                    .findViewById(R.id.ll_video_container);

            holder.ivVideoBookmark = v
                    .findViewById(R.id.iv_video_bookmark);
            holder.ivNoticeBookmark = v
                    .findViewById(R.id.iv_notice_bookmark);
            holder.llFolderContainer = v.findViewById(R.id.ll_folder_container);
            holder.tvFolderTitle = v.findViewById(R.id.tv_folder_title);
            holder.tvFolderDate = v.findViewById(R.id.tv_folder_date);
            holder.ivFolderIcon = v.findViewById(R.id.iv_folder_icon);
            holder.ivFolderThumb = v.findViewById(R.id.iv_folder_thumb);

            // Keeping the holder in the tag lets recycled rows skip all the findViewById lookups
            // above.
            v.setTag(holder);

        } else {

            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        //TODO: if it is a folder, the follwoing listener won t be called

        CombineObj obj = mList.get(position);
        // A folder takes priority over vn. A non-folder row is filled only when its contentTypeId
        // is 1, 2, 3, 4, 5, 6 or 8.
        if (obj.folder != null) {
            // The first container passed becomes visible and the rest are hidden, so argument
            // order picks the container.
            setContainerVisible(holder.llFolderContainer, holder.llVideoContainer, holder.llNoticeContainer);
            holder.tvFolderTitle.setText(mList.get(position).folder.folderName);
            holder.tvFolderDate.setText(mList.get(position).folder.folderDate);
            // A blank thumbnail path loads the placeholder drawable. Otherwise the path is loaded
            // with resource-level disk caching, and the placeholder is shown if loading fails.
            if (mList != null && mList.get(position).folder.folderThumb.trim().equals("")) {
                Glide.with(mContext).load(R.drawable.loading_or_empty).into(holder.ivFolderThumb);
            } else {
                Glide.with(mContext).load(mList.get(position).folder.folderThumb).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.loading_or_empty)
                        .into(holder.ivFolderThumb);
            }
            // The folder icon and its fixed size are set only in these three modes. In other modes
            // the icon view keeps whatever it had before.
            if (mType == INSTANT_NEWS || mType == NORMAL || mType == TRAINING_TYPE) {
                holder.ivFolderIcon.setImageResource(R.drawable.folder_video_icon);
                holder.ivFolderIcon.setLayoutParams(lpManager);
            }


        } else if (obj.vn != null) {
            final VNModel vn = obj.vn;
            // Types 2 and 3 share the video container. Only type 2 gets the frame overlay and the
            // passing rate; type 3 hides both.
            if (vn.contentTypeId == 2 || vn.contentTypeId == 3) {

                if (vn.contentTypeId == 2) {
                    holder.ivVideoThumbOverlay.setVisibility(View.VISIBLE);
                    // Overlay choice: examMode 0 gets the common frame. Any other mode is checked
                    // for expired first, then for a non-empty follow-up deadline, then falls back
                    // to the normal frame. examMode 3 picks the learning variants; for example,
                    // examMode 3, not expired, with a deadline set, gets
                    // learning_video_frame_followup.
                    if (vn.examMode == 0)
                        holder.ivVideoThumbOverlay.setImageResource(R.drawable.common_video_frame);
                    else {
                        if (vn.isExpired)
                            holder.ivVideoThumbOverlay.setImageResource(vn.examMode == 3 ? R.drawable.learning_video_frame_expired : R.drawable.exam_video_frame_expired);
                        else {
                            if (vn.followupDeadline != null && !vn.followupDeadline.isEmpty())
                                holder.ivVideoThumbOverlay.setImageResource(vn.examMode == 3 ? R.drawable.learning_video_frame_followup : R.drawable.exam_video_frame_followup);
                            else
                                holder.ivVideoThumbOverlay.setImageResource(vn.examMode == 3 ? R.drawable.learning_video_frame : R.drawable.exam_video_frame);
                        }
                    }
                    // Shows totalMark, a space, then passingRate; for example 100 and "60" give
                    // "100 60". The label is hidden when getValueNotNull yields an empty string.
                    if (!VNModel.getValueNotNull(vn.passingRate).isEmpty()) {
                        holder.tvVideoPassingRate.setText(vn.totalMark + " " + vn.passingRate);
                        holder.tvVideoPassingRate.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvVideoPassingRate.setVisibility(View.GONE);
                    }
                } else {
                    holder.ivVideoThumbOverlay.setVisibility(View.GONE);
                    holder.tvVideoPassingRate.setVisibility(View.GONE);
                }

                // INVISIBLE keeps the strip's space for type 3, so row heights match type 2 rows.
                holder.llVideoTimeLikeContainer.setVisibility(vn.contentTypeId == 2 ? View.VISIBLE : View.INVISIBLE);
                holder.tvVideoTitle.setText(vn.name != null ? vn.name : "");
                // The location shows in bookmark, history and search modes. The bookmark icon is
                // wired only in bookmark and history modes, and setBookmarkOnClickListener makes
                // it clickable only in bookmark mode.
                if (mType == BOOKMARK || mType == HISTORY_TYPE) {
                    setLoc(holder.tvVideoLoc, vn);
                    setBookmarkOnClickListener(holder.ivVideoBookmark, holder.ivNoticeBookmark, position);
                } else if (mType == SEARCH_TYPE) {
                    setLoc(holder.tvVideoLoc, vn);
                } else {
                    holder.tvVideoLoc.setVisibility(View.GONE);
                }

                // A non-empty video_modifiedOn fills the view count, date and duration. Without
                // it, type 3 puts its description in the date slot, while type 2 blanks the date
                // and duration.
                if (!VNModel.getValueNotNull(vn.video_modifiedOn).isEmpty()) {
                    holder.tvVideoViews.setText(vn.video_viewCount + " " + mContext.getString(R.string.views));
                    setDate(holder.tvVideoModifiedOn, vn);
                    holder.tvVideoDuration.setText(VNModel.getValueNotNull(vn.video_duration));
                } else {
                    if (vn.contentTypeId == 3) {
                        holder.tvVideoModifiedOn.setText(vn.desc);
                    } else {
                        holder.tvVideoModifiedOn.setText("");
                        holder.tvVideoDuration.setText("");
                    }
                }

                Glide.with(mContext).load(VNModel.getValueNotNull(vn.video_thumb)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.loading_or_empty)
                        .into(holder.ivVideoThumb);

                setContainerVisible(holder.llVideoContainer, holder.llNoticeContainer, holder.llFolderContainer);
            } else if (vn.contentTypeId == 4) { //EXAM
                if (vn.isExpired) {
                    holder.ivNoticeIcon.setBackgroundResource(vn.examMode == 3 ? R.drawable.icon_learning_expired : R.drawable.notice_icon_exam_expired);
                    holder.tvNoticeStatus.setText(mContext.getString(R.string.expired));
                } else {
                    if (vn.followupDeadline != null && !vn.followupDeadline.isEmpty()) {
                        holder.ivNoticeIcon.setBackgroundResource(vn.examMode == 3 ? R.drawable.icon_learning_followup : R.drawable.notice_icon_exam_followup);
                        // Only the text before the first space of the deadline is shown, so "day
                        // time" becomes "day".
                        holder.tvNoticeStatus.setText(String.format(mContext.getString(R.string.deadline_string), vn.followupDeadline.split(" ")[0]));
                    } else {
                        holder.ivNoticeIcon.setBackgroundResource(vn.examMode == 3 ? R.drawable.icon_learning : R.drawable.notice_icon_exam_normal);
                        holder.tvNoticeStatus.setText("");
                    }
                }

                // Bookmark and history rows get location, bookmark wiring and a mode-dependent
                // date. Other modes take the first token of modifiedOn and hide the location.
                if (mType == BOOKMARK || mType == HISTORY_TYPE) {
                    setLoc(holder.tvNoticeLoc, vn);
                    setBookmarkOnClickListener(holder.ivNoticeBookmark, holder.ivVideoBookmark, position);
                    setDate(holder.tvNoticeDate, vn);
                } else {
                    holder.tvNoticeDate.setText(VNModel.getValueNotNull(vn.modifiedOn).split(" ")[0]);
                    holder.tvNoticeLoc.setVisibility(View.GONE);
                }

                holder.tvNoticeTitle.setText(vn.name != null ? vn.name : "");
                holder.tvNoticePassingRate.setText(vn.totalMark + " " + vn.passingRate);

                holder.tvNoticeDeptName.setText(VNModel.getValueNotNull(vn.desc));
                // The reference number is hidden because only questionnaire rows use it. Status
                // and passing rate are forced visible, since a recycled notice row may have hidden
                // them.
                holder.tvNoticeRefno.setVisibility(View.GONE);
                holder.tvNoticePassingRate.setVisibility(View.VISIBLE);
                holder.tvNoticeStatus.setVisibility(View.VISIBLE);
                setContainerVisible(holder.llNoticeContainer, holder.llVideoContainer, holder.llFolderContainer);
            } else if (vn.contentTypeId == 5) { //Image
                holder.tvVideoTitle.setText(VNModel.getValueNotNull(vn.name));
                holder.tvVideoModifiedOn.setText("");
                holder.ivVideoThumbOverlay.setVisibility(View.GONE);
                holder.tvVideoPassingRate.setVisibility(View.GONE);
                if (mType == BOOKMARK || mType == HISTORY_TYPE) {
                    // Loads without disk or memory caching. The thumbnail request further down
                    // then targets the same ImageView again.
                    Glide.with(mContext).load(VNModel.getValueNotNull(vn.video_thumb)).diskCacheStrategy
                            (DiskCacheStrategy.NONE)
                            .skipMemoryCache(true) .error(R.drawable.loading_or_empty).into(holder.ivVideoThumb);

                    holder.tvVideoModifiedOn.setText(VNModel.getValueNotNull(vn.viewDate).split(" ")[0]);
                    setLoc(holder.tvVideoLoc, vn);
                    setBookmarkOnClickListener(holder.ivVideoBookmark, holder.ivNoticeBookmark, position);
                } else if (mType == SEARCH_TYPE) {
                    setLoc(holder.tvVideoLoc, vn);
                } else {
                    holder.tvVideoLoc.setVisibility(View.GONE);
                }

                // A non-empty thumbnail path is loaded with a placeholder on error. An empty or
                // null path sets the placeholder directly, without Glide.
                if (vn.video_thumb != null && !vn.video_thumb.isEmpty()) {
                    Glide.with(mContext).load(VNModel.getValueNotNull(vn.video_thumb)).error(R.drawable.loading_or_empty).into(holder.ivVideoThumb);
                } else {
                    holder.ivVideoThumb.setImageResource(R.drawable.loading_or_empty);
                }
                holder.llVideoTimeLikeContainer.setVisibility(View.INVISIBLE);

                setContainerVisible(holder.llVideoContainer, holder.llNoticeContainer, holder.llFolderContainer);
            } else if (vn.contentTypeId == 6) { //questionnaire
                holder.tvNoticeTitle.setText(vn.name);

                if (vn.isExpired) {
                    holder.ivNoticeIcon.setBackgroundResource(R.drawable.icon_survey_expired);
                    holder.tvNoticeStatus.setText(mContext.getString(R.string.expired));
                    holder.tvNoticeStatus.setVisibility(View.VISIBLE);
                } else {
                    if (vn.followupDeadline != null && !vn.followupDeadline.isEmpty()) {
                        holder.ivNoticeIcon.setBackgroundResource(R.drawable.icon_survey_followup);
                        holder.tvNoticeStatus.setText(String.format(mContext.getString(R.string.deadline_string), vn.followupDeadline.split(" ")[0]));
                        holder.tvNoticeStatus.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivNoticeIcon.setBackgroundResource(R.drawable.icon_survey);
                        holder.tvNoticeStatus.setText("");
                        holder.tvNoticeStatus.setVisibility(View.INVISIBLE);
                    }
                }
                // The reference number is formatted into the refno string resource and shown. The
                // department line is cleared and the passing rate hidden, since both may remain
                // from a recycled row.
                holder.tvNoticeRefno.setText(String.format(mContext.getString(R.string.refno), vn.questionnaireRefNo));
                holder.tvNoticeRefno.setVisibility(View.VISIBLE);
                holder.tvNoticeDeptName.setText("");
                holder.tvNoticePassingRate.setVisibility(View.GONE);

                // Bookmark and history modes use setDate. Other modes use the first token of
                // modifiedOn and show the location only in search mode.
                if (mType == BOOKMARK || mType == HISTORY_TYPE) {
                    setDate(holder.tvNoticeDate, vn);
                    setLoc(holder.tvNoticeLoc, vn);
                    setBookmarkOnClickListener(holder.ivNoticeBookmark, holder.ivVideoBookmark, position);
                } else {
                    holder.tvNoticeDate.setText(VNModel.getValueNotNull(vn.modifiedOn).split(" ")[0]);

                    if (mType == SEARCH_TYPE) {
                        setLoc(holder.tvNoticeLoc, vn);
                    } else {
                        holder.tvNoticeLoc.setVisibility(View.GONE);
                    }
                }
                setContainerVisible(holder.llNoticeContainer, holder.llVideoContainer, holder.llFolderContainer);
            } else if (vn.contentTypeId == 8) { //video/audio

                if (vn.examMode == 0) {
                    holder.ivVideoThumbOverlay.setImageResource(R.drawable.common_video_frame);
                } else {
                    if (vn.isExpired)
                        holder.ivVideoThumbOverlay.setImageResource(R.drawable.exam_video_frame_expired);
                    else {
                        if (vn.followupDeadline != null && !vn.followupDeadline.isEmpty())
                            holder.ivVideoThumbOverlay.setImageResource(R.drawable.exam_video_frame_followup);
                        else
                            holder.ivVideoThumbOverlay.setImageResource(R.drawable.exam_video_frame);
                    }
                }
                holder.ivVideoThumbOverlay.setVisibility(View.VISIBLE);
                if (!VNModel.getValueNotNull(vn.passingRate).isEmpty()) {
                    holder.tvVideoPassingRate.setText(vn.totalMark + " " + vn.passingRate);
                    holder.tvVideoPassingRate.setVisibility(View.VISIBLE);
                } else {
                    holder.tvVideoPassingRate.setVisibility(View.GONE);
                }
                // With contentTypeId fixed at 8 in this branch, the condition always yields
                // VISIBLE.
                holder.llVideoTimeLikeContainer.setVisibility(vn.contentTypeId == 2 || vn.contentTypeId == 8 ? View.VISIBLE : View.INVISIBLE);
                holder.tvVideoTitle.setText(vn.name != null ? vn.name : "");
                if (mType == BOOKMARK || mType == HISTORY_TYPE) {
                    setLoc(holder.tvVideoLoc, vn);
                    setBookmarkOnClickListener(holder.ivVideoBookmark, holder.ivNoticeBookmark, position);
                } else if (mType == SEARCH_TYPE) {
                    setLoc(holder.tvVideoLoc, vn);
                } else {
                    holder.tvVideoLoc.setVisibility(View.GONE);
                }

                if (!VNModel.getValueNotNull(vn.video_modifiedOn).isEmpty()) {
                    holder.tvVideoViews.setText(vn.video_viewCount + " " + mContext.getString(R.string.views));
                    setDate(holder.tvVideoModifiedOn, vn);
                    holder.tvVideoDuration.setText(VNModel.getValueNotNull(vn.video_duration));
                } else {
                    if (vn.contentTypeId == 3) {
                        holder.tvVideoModifiedOn.setText(vn.desc);
                    } else {
                        holder.tvVideoModifiedOn.setText("");
                        holder.tvVideoDuration.setText("");
                    }
                }

                // The thumbnail is always the bundled audio background here, whatever
                // vn.video_thumb holds.
                Glide.with(mContext).load(R.drawable.audio_bg).into(holder.ivVideoThumb);

                setContainerVisible(holder.llVideoContainer, holder.llNoticeContainer, holder.llFolderContainer);
            } else if (vn.contentTypeId == 1) {
                holder.ivNoticeIcon.setBackgroundResource(vn.cateId == 1 ? R.drawable.notice_icon_instant : R.drawable.notice_icon);

                holder.tvNoticeDeptName.setText(vn.notice_deptName == null ? "" : vn.notice_deptName);
                holder.tvNoticeDeptName.setVisibility(vn.notice_deptName == null || vn.notice_deptName.equals("") ? View.GONE : View.VISIBLE);

                holder.tvNoticeRefno.setVisibility(View.GONE);
                holder.tvNoticeTitle.setText(vn.name != null ? (vn.name) : "");
                // Sets the location directly, with the same effect as setLoc. The date comes from
                // setDate, so bookmark mode shows viewDate and history mode shows modifiedOn.
                if (mType == BOOKMARK || mType == HISTORY_TYPE) {
                    setDate(holder.tvNoticeDate, vn);
                    holder.tvNoticeLoc.setText(vn.location);
                    holder.tvNoticeLoc.setVisibility(View.VISIBLE);
                    setBookmarkOnClickListener(holder.ivNoticeBookmark, holder.ivVideoBookmark, position);
                } else {
                    // Only the first token of the effective date is shown. When that date is null,
                    // the date text stays as the recycled row left it.
                    if (vn.notice_effectiveDate != null) {
                        String[] items = vn.notice_effectiveDate.split(" ");
                        holder.tvNoticeDate.setText(items[0]);
                    }
                    holder.tvNoticeLoc.setVisibility(View.GONE);
                }
                // Plain notices never show a status line or passing rate.
                holder.tvNoticeStatus.setVisibility(View.GONE);
                holder.tvNoticePassingRate.setVisibility(View.GONE);

                setContainerVisible(holder.llNoticeContainer, holder.llVideoContainer, holder.llFolderContainer);
            }
        }

        return v;
    }


    /**
     * ivActiveBookmark is the icon inside the container being shown, ivOtherBookmark the one in
     * the hidden container. Only bookmark mode shows an icon and attaches a listener. The listener
     * looks up mList by position at click time, so it acts on whatever item sits at that index
     * when tapped.
     */
    private void setBookmarkOnClickListener(final ImageView ivActiveBookmark, ImageView ivOtherBookmark, final int position) {
        if (mType == BOOKMARK) {

            ivActiveBookmark.setImageResource(mList.get(position).vn.isBookmark ? R.drawable.bookmark : R.drawable.unbookmark);
            ivActiveBookmark.setOnClickListener(view -> {
                VNModel vn = mList.get(position).vn;
                // The model flag and icon change at once, before the SetBookmark task is started.
                // The task receives the URL, cateId, contentTypeId, id and "True" or "False", in
                // that order.
                if (vn.isBookmark) {
                    mList.get(position).vn.isBookmark = false;
                    ivActiveBookmark.setImageResource(R.drawable.unbookmark);
                    new SetBookmark(mContext).execute(URL_SET_BOOKMARK, String.valueOf(vn.cateId), String.valueOf(vn.contentTypeId), String.valueOf(vn.id), FALSE);
                } else {
                    mList.get(position).vn.isBookmark = true;
                    ivActiveBookmark.setImageResource(R.drawable.bookmark);
                    new SetBookmark(mContext).execute(URL_SET_BOOKMARK, String.valueOf(vn.cateId), String.valueOf(vn.contentTypeId), String.valueOf(vn.id), TRUE);
                }
            });
            // Resource id 0 clears the image, and the null listener drops any handler left from a
            // recycled row.
            ivOtherBookmark.setImageResource(0);
            ivOtherBookmark.setOnClickListener(null);
        } else {
            // Every mode other than bookmark, including history, gets an empty icon that does
            // nothing when tapped.
            ivActiveBookmark.setImageResource(0);
            ivActiveBookmark.setOnClickListener(null);
        }
    }

    /**
     * Shows the first container and sets every later one to GONE. An empty call changes nothing.
     */
    public void setContainerVisible(LinearLayout... containers) {
        for (int i = 0; i < containers.length; i++) {
            containers[i].setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Forces the location visible because other modes and recycled rows may have hidden it.
     */
    public void setLoc(TextView loc, VNModel vn) {
        loc.setText(vn.location);
        loc.setVisibility(View.VISIBLE);
    }

    /**
     * Bookmark mode shows the view date; every other mode shows the modification date. Either way
     * only the part before the first space is kept.
     */
    public void setDate(TextView date, VNModel vn) {
        if (mType == BOOKMARK) {
            date.setText(VNModel.getValueNotNull(vn.viewDate).split(" ")[0]);
        } else {
            date.setText(VNModel.getValueNotNull(vn.modifiedOn).split(" ")[0]);
        }
    }

    /**
     * Holds a caller-chosen current item for other screens; the row rendering here does not use
     * it.
     */
    public CombineObj getCurrentCombineObj() {
        return mCombineObj;
    }

    public void setCurrentCombineObj(CombineObj item) {
        mCombineObj = item;
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel for positive values. At density 1.5, 50 dp gives 75.5 and becomes 75.
     */
    public int convertDP(float value) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Caches views for all three containers because every row inflates the same layout, and a
     * recycled row may switch between folder, video and notice content.
     */
    private static class ViewHolder {
        ImageView ivNoticeIcon;
        ImageView ivVideoThumb;
        ImageView ivVideoThumbOverlay;
        ImageView ivVideoViews;
        ImageView ivVideoBookmark;
        ImageView ivNoticeBookmark;
        ImageView ivFolderIcon;
        ImageView ivFolderThumb;
        TextView tvNoticeTitle;
        TextView tvNoticeDate;
        TextView tvNoticeDeptName;
        TextView tvNoticeRefno;
        TextView tvNoticeLoc;
        TextView tvNoticeStatus;
        TextView tvVideoTitle;
        TextView tvVideoModifiedOn;
        TextView tvVideoDuration;
        TextView tvVideoViews;
        TextView tvVideoLoc;
        TextView tvVideoPassingRate;
        TextView tvNoticePassingRate;
        TextView tvFolderTitle;
        TextView tvFolderDate;
        LinearLayout llVideoTimeLikeContainer;
        LinearLayout llNoticeContainer;
        LinearLayout llVideoContainer;
        LinearLayout llFolderContainer;

    }
}
