/*
 * Shows notices in a list view, replacing the whole list through updateAdapter and drawing each
 * row with a view holder. The type passed with the list picks the icon for every row, and type 0
 * also shows each notice's department name. getInstance shares one adapter, bound to the first
 * context it is given.
 */
package com.galtetia.vcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetia.vcom.R;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.model.NoticeModel;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter implements StringConstant {

    /**
     * Starts empty so getCount is 0 before the first update; updateAdapter replaces the reference,
     * possibly with null.
     */
    private ArrayList<NoticeModel> mList = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mInflater;

    private int mType;

    private static NoticeListAdapter Singleton;

    public static NoticeListAdapter getInstance(Context context){
        if (Singleton == null)
            Singleton = new NoticeListAdapter(context);
        return Singleton;
    }

    public NoticeListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * type applies to every row until the next update.
     */
    public void updateAdapter(ArrayList<NoticeModel> list, int type) {

        mList = list;
        mType = type;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        // Both the item and its id are simply the position.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.notice_items_row, null);
            holder = new ViewHolder();
            holder.ivIcon = view.findViewById(R.id.iv_notice_icon);
            holder.tvTitle = view.findViewById(R.id.tv_notice_title);
            holder.tvDate = view.findViewById(R.id.tv_notice_date);
            holder.tvDeptName = view.findViewById(R.id.tv_notice_deptname);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // For type 0, a null department becomes empty text, and the view is hidden when the name
        // is null or empty. Other types leave tvDeptName untouched, so a recycled row keeps its
        // earlier state.
        if (mType == 0) {//即时公告
            holder.ivIcon.setBackgroundResource(R.drawable.notice_icon_instant);
            holder.tvDeptName.setText(mList.get(pos).deptName == null ? "" : mList.get(pos).deptName);
            holder.tvDeptName.setVisibility(mList.get(pos).deptName != null && !mList.get(pos).deptName.equals("") ? View.VISIBLE : View.GONE);
        } else {
            holder.ivIcon.setBackgroundResource(R.drawable.notice_icon);
        }
        holder.tvTitle.setText(mList.get(pos).name != null ? mList.get(pos).name : "");
        // Only the part before the first space is shown, so a date and time separated by a space
        // shows just the date. A null created_at leaves the text as it was, which on a recycled
        // row is the previous notice's date.
        if (mList.get(pos).created_at != null) {
            String[] temp = mList.get(pos).created_at.split(" ");
            holder.tvDate.setText(temp[0]);
        }

        return view;
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvDate;
        TextView tvDeptName;
        ImageView ivIcon;
    }

    /**
     * Returns the held reference itself, not a copy.
     */
    public List<NoticeModel> getList() {
        return mList;
    }
}
