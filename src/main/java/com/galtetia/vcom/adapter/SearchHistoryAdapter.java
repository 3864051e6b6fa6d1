/*
 * Lists search-history strings, one text row each, in a list view. updateAdapter swaps the whole
 * list and refreshes the view, and rows reuse their cached TextView through a holder tag.
 */
package com.galtetia.vcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtetia.vcom.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList = new ArrayList<>();

    private LayoutInflater mInflater;

    public SearchHistoryAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * A null list gives an empty view, because getCount treats null as zero.
     */
    public void updateAdapter(List<String> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mList != null ? this.mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_history_item, null);
            holder = new ViewHolder();
            holder.tvSearchHistory = convertView.findViewById(R.id.tv_search_history);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row is overwritten on bind, so recycled rows never show stale text.
        holder.tvSearchHistory.setText(this.mList.get(position));

        return convertView;
    }

    private static class ViewHolder {
        TextView tvSearchHistory;
    }
}
