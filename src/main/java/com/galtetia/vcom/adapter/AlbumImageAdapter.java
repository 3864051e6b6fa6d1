/*
 * Feeds a grid with album thumbnails from a list handed in through updateAdapter. getView reuses
 * recycled cells through a tag-stored holder and loads each thumbnail with Glide. Empty thumbnails
 * get a placeholder drawable. getItem and getItemId return fixed values, so callers read entries
 * through getValue instead.
 */
package com.galtetia.vcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galtetia.vcom.R;
import com.galtetia.vcom.model.AlbumImage;

import java.util.List;

public class AlbumImageAdapter extends BaseAdapter
{
	private Context mContext;
	private List<AlbumImage> mList;

	public AlbumImageAdapter(Context context)
	{
		mContext = context;
	}

	public void updateAdapter(List<AlbumImage> list)
	{
		// The list is kept by reference, not copied, so the caller's list backs the grid.
		mList = list;
		notifyDataSetChanged();
	}

	public AlbumImage getValue(int position)
	{
		// Returns null when no list is set or the position is past the end.
		if (mList != null && mList.size() > position)
			return mList.get(position);

		return null;
	}

	@Override
	public int getCount()
	{
		return (mList == null ? 0 : mList.size());
	}

	@Override
	public Object getItem(int position)
	{
		return (null);
	}

	@Override
	public long getItemId(int position)
	{
		return (0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		if (convertView == null)
		{
			final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.album_grid_row, null);
			viewHolder.ivImage = convertView.findViewById(R.id.iv_album_image);

			// Storing the holder lets a recycled cell skip the findViewById lookup.
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A thumbnail that is blank after trimming, such as "  ", falls through to the placeholder
		// branch.
		if (mList != null && !mList.get(position).thumbnail.trim().equals("") && mContext != null)
		{
			// Disk and memory caching are both off, so every bind fetches the image again. A
			// failed load shows the placeholder.
			Glide.with(mContext)
					.load(mList.get(position).thumbnail)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.skipMemoryCache(true)
					.error(R.drawable.loading_or_empty)
					.into(viewHolder.ivImage);
		}
		else
		{
			Glide.with(mContext)
					.load(R.drawable.loading_or_empty)
					.into(viewHolder.ivImage);
		}

		return convertView;
	}

	private static class ViewHolder
	{
		ImageView ivImage;
	}
}
