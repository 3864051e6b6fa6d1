/*
 * Binds approval records to list rows, each with six text lines and an icon picked by approval
 * category. The list is replaced through updateAdapter. getView reuses recycled rows through a
 * holder stored in the view tag. A static getInstance keeps one shared adapter, but the public
 * constructor still allows separate instances.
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
import com.galtetia.vcom.model.Approve;

import java.util.List;

public class ApproveAdapter extends BaseAdapter
{
    /**
     * Category id that selects the easy-form icon. Every other id gets the generic approved icon.
     */
    private static final int EASY_FORM = 1;
    private Context mContext;
    /**
     * Holds the first adapter created through getInstance, together with the Context it was given.
     */
    private static ApproveAdapter instance;//Singleton
    private List<Approve> mList;

    public static ApproveAdapter getInstance(Context context)
    {
        // Later calls return the existing instance and ignore the context passed in, so the
        // adapter stays tied to the first caller's context.
        if(instance==null)
        {
            instance= new ApproveAdapter(context);
        }
        return instance;
    }

    public ApproveAdapter(Context context)
    {
        mContext = context;
    }

    public void updateAdapter(List<Approve> list)
    {
        mList = list;
        // Tells the attached list view to rebind rows from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mList == null ? 0 : mList.size());
    }

    @Override
    public Approve getItem(int position) {
        // Returns null for an unset list or a position at or past the end.
        if (mList != null && mList.size() > position)
            return (mList.get(position));

        return (null);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return (0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;

        if (convertView == null)
        {
            final LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.approve_row, null);
            viewHolder.tvLine1 = convertView.findViewById(R.id.tv_line_1);
            viewHolder.tvLine2 = convertView.findViewById(R.id.tv_line_2);
            viewHolder.tvLine3 = convertView.findViewById(R.id.tv_line_3);
            viewHolder.tvLine4= convertView.findViewById(R.id.tv_line_4);
            viewHolder.tvLine5 = convertView.findViewById(R.id.tv_line_5);
            viewHolder.tvLine6 = convertView.findViewById(R.id.tv_line_6);
            //icon update
          viewHolder.ivApprCateType = convertView.findViewById(R.id.iv_apppr_catetype);

            // Storing the holder lets recycled rows reuse the found views without looking them up
            // again.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //application type
        Approve approve = mList.get(position);
        // For example, approvalCategoryId 1 shows the easyform drawable, while 2 or 0 shows
        // approved_icon.
        if (approve.approvalCategoryId != EASY_FORM){
            viewHolder.ivApprCateType.setImageResource(R.drawable.approved_icon);
        }else{
            viewHolder.ivApprCateType.setImageResource(R.drawable.easyform);
        }
        viewHolder.tvLine1.setText(approve.line_1);
        viewHolder.tvLine2.setText(approve.line_2);
        viewHolder.tvLine3.setText(approve.line_3);
        viewHolder.tvLine4.setText(approve.line_4);
        viewHolder.tvLine5.setText(approve.line_5);

        // An empty sixth line hides its view so the row collapses. Visibility is set on every bind
        // because recycled rows may carry the previous row's state.
        viewHolder.tvLine6.setVisibility(approve.line_6.isEmpty() ? View.GONE : View.VISIBLE);
        viewHolder.tvLine6.setText(approve.line_6);

        return (convertView);
    }

    /**
     * Returns the adapter's live list reference, the same one passed to updateAdapter.
     */
    public List<Approve> getValue()
    {
        return (mList);
    }

    /****************************************************************/
    /*
     * Class of ViewHolder
     */
    /****************************************************************/
    private static class ViewHolder
    {
        /**
         * Cached views for one row, filled once when the row is first inflated.
         */
        TextView tvLine1;
        TextView tvLine2;
        TextView tvLine3;
        TextView tvLine4;
        TextView tvLine5;
        TextView tvLine6;

        ImageView ivApprCateType;

    }
}
