/*
 * Feeds a list view with folder rows taken from either a category list or a subcategory list,
 * switched by updateAdapter; only one list is held at a time, and isSubCategory picks which one
 * getCount and getView read. getValue(pos) hands out a category and, as a side effect, records its
 * folder_id in tmpFolderId, while loading a category list resets tmpSubFolderId. Rows are built
 * with the view-holder pattern and their thumbnails are loaded by Glide. getInstance shares one
 * adapter, bound to the context of its first caller.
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
import com.galtetia.vcom.model.Category;
import com.galtetia.vcom.model.SubCategory;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

    /**
     * Display types passed to updateAdapter; getView sets the folder icon only for the first
     * three.
     */
    public static final int MANAGER = 0;
    public static final int ALBUM = 1;
    public static final int SHARING = 2;
    public static final int SUB_FOLDER = 3;

    private List<Category> mList;
    private List<SubCategory> mSubList;
    /**
     * Stays -1 until updateAdapter runs, which matches none of the type constants, so no icon is
     * set before then.
     */
    private int mType = -1;
    /**
     * Set by getValue(pos) to the folder_id of that category, or to -1 when the position is out of
     * range or no category list is loaded.
     */
    public int tmpFolderId = -1;     //暂存
    /**
     * Reset to -1 whenever a category list is loaded; nothing in this class assigns any other
     * value.
     */
    public int tmpSubFolderId = -1;  //暂存
    private boolean isSubCategory = false;

    private Context mContext;
    private LinearLayout.LayoutParams lpManager, lpAlbum, lpSharing;

    /**
     * Created on the first getInstance call and then kept, so later calls ignore their context
     * argument.
     */
    private static FolderAdapter Singleton;

    public static FolderAdapter getInstance(Context context){
        if (Singleton == null)
            Singleton = new FolderAdapter(context);
        return Singleton;
    }

    /**
     * Converts the icon sizes from dp to pixels once, for example 50 by 30 dp for lpManager; of
     * the three, getView applies only lpManager.
     */
    public FolderAdapter(Context context) {
        mContext = context;
        lpManager = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpAlbum = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpSharing = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        lpManager.width = this.convertDP(50);
        lpManager.height = this.convertDP(30);

        lpAlbum.width = this.convertDP(35);
        lpAlbum.height = this.convertDP(35);

        lpSharing.width = this.convertDP(40);
        lpSharing.height = this.convertDP(30);
    }

    /**
     * A non-null subList wins: list is ignored and mList is cleared, so getValue returns null
     * until a category list is loaded again. A null subList switches back to category mode. type
     * is stored in both cases.
     */
    public void updateAdapter(List<Category> list, List<SubCategory> subList, int type) {
        if (subList == null){
            mList = list;
            mSubList = null;
            this.isSubCategory = false;
            tmpSubFolderId = -1;    //清空子文件夹id
        } else {
            mList = null;
            mSubList = subList;
            this.isSubCategory = true;
        }
        mType = type;
        this.notifyDataSetChanged();
    }

    /**
     * Returns null and sets tmpFolderId to -1 when pos is not below the list size or when no
     * category list is held, as in subcategory mode.
     */
    public Category getValue(int pos) {
        if (mList != null && mList.size() > pos) {
            this.tmpFolderId = mList.get(pos).folder_id;
        } else {
            tmpFolderId = -1;
        }

        return mList != null && mList.size() > pos ? mList.get(pos) : null;
    }

    @Override
    public int getCount() {
        int result = 0;

        // The count comes from the list of the current mode; a null list counts as 0.
        if (this.isSubCategory){
            result = mSubList != null ? mSubList.size() : 0;
        } else{
            result = mList != null ? mList.size() : 0;
        }

        return result;
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        // Inflates a row only when none is recycled, and caches its child views in a holder stored
        // as the view's tag so reused rows skip findViewById.
        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_folder_row, null);
            holder.tvTitle = view.findViewById(R.id.tv_folder_title);
            holder.tvDate = view.findViewById(R.id.tv_folder_date);
            holder.ivIcon = view.findViewById(R.id.iv_folder_icon);
            holder.ivThumb = view.findViewById(R.id.iv_folder_thumb);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Subcategory thumbnails use Glide's default caching. Category thumbnails below skip both
        // the disk and memory caches, so they are fetched again on every bind.
        if (this.isSubCategory){
            holder.tvTitle.setText(mSubList.get(pos).name);
            holder.tvDate.setText(mSubList.get(pos).date);
            // A blank or whitespace-only thumb shows the placeholder drawable; error() shows the
            // same drawable when a load fails.
            if (mSubList != null && !mSubList.get(pos).thumb.trim().equals("")) {
                Glide.with(mContext).load(mSubList.get(pos).thumb)
                        .error(R.drawable.loading_or_empty)
                        .into(holder.ivThumb);
            } else {
                Glide.with(mContext).load(R.drawable.loading_or_empty).into(holder.ivThumb);
            }

            // For any other type, such as SUB_FOLDER, the icon is left alone, so a recycled row
            // keeps the icon and layout it already had.
            if (mType == MANAGER || mType == ALBUM || mType == SHARING) {
                holder.ivIcon.setImageResource(R.drawable.folder_video_icon);
                holder.ivIcon.setLayoutParams(lpManager);
            }

        }else{
            holder.tvTitle.setText(mList.get(pos).name);
            holder.tvDate.setText(mList.get(pos).date);

            if (mList != null && !mList.get(pos).thumb.trim().equals("")) {
                Glide.with(mContext).load(mList.get(pos).thumb)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.drawable.loading_or_empty)
                        .into(holder.ivThumb);
            } else {
                Glide.with(mContext).load(R.drawable.loading_or_empty).into(holder.ivThumb);
            }

            if (mType == MANAGER || mType == ALBUM || mType == SHARING) {
                holder.ivIcon.setImageResource(R.drawable.folder_video_icon);
                holder.ivIcon.setLayoutParams(lpManager);
            }

        }

        return view;
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvDate;
        ImageView ivThumb;
        ImageView ivIcon;
    }

    /**
     * Rounds to the nearest pixel: 35 dp at density 1.5 gives 52.5 + 0.5 = 53 px.
     */
    public int convertDP(int dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns the held reference itself, which is null in subcategory mode.
     */
    public List<Category> getValue() {
        return mList;
    }
}
