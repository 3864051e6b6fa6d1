/*
 * Shows questionnaires in a list view. updateAdapter replaces the whole list, and each row shows
 * the name, created_at and a formatted refno, with null fields drawn as empty text. Rows reuse
 * cached child views through a holder tag. getInstance shares one adapter, bound to the first
 * context it is given.
 */
package com.galtetia.vcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtetia.vcom.R;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.model.Questionnaire;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireAdapter extends BaseAdapter implements StringConstant {

    /**
     * Starts empty so getCount is 0 before the first update; updateAdapter may replace it with
     * null.
     */
    private ArrayList<Questionnaire> mList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    private static QuestionnaireAdapter Singleton;

    public static QuestionnaireAdapter getInstance(Context context) {
        if (Singleton == null)
            Singleton = new QuestionnaireAdapter(context);
        return Singleton;
    }

    public QuestionnaireAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void updateAdapter(ArrayList<Questionnaire> list) {

        mList = list;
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
            view = mInflater.inflate(R.layout.comment_items_row, null);
            holder = new ViewHolder();
            holder.tvTitle = view.findViewById(R.id.tv_quest_title);
            holder.tvDate = view.findViewById(R.id.tv_quest_date);
            holder.tvRefno = view.findViewById(R.id.tv_quest_refno);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvTitle.setText(mList.get(pos).name != null ? mList.get(pos).name : "");
        holder.tvDate.setText(mList.get(pos).created_at != null ? mList.get(pos).created_at : "");
        // refno is inserted into the refno string resource with String.format; a null refno leaves
        // the text empty.
        holder.tvRefno.setText(mList.get(pos).refno != null ? String.format(mContext.getString(R.string.refno), mList.get(pos).refno) : "");

        return view;
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvDate;
        TextView tvRefno;
    }

    /**
     * Returns the held reference itself, not a copy.
     */
    public List<Questionnaire> getList() {
        return mList;
    }
}
