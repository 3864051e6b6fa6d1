/*
 * Binds a list of VNModel items to list or grid rows and fills each recycled row from the item at
 * its position. updateAdapter sets the list, the layout type and the context that Glide uses, then
 * asks the view to redraw. Until updateAdapter is called, getCount returns 0, so getView never
 * reads a null list. Each row shows either video fields (content type 2) or the creator name and
 * folder icon (any other type). Both branches set every view's text and visibility, so a reused
 * row never keeps values from its previous item.
 */
package com.galtetia.vcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtetia.vcom.R;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.model.VNModel;
import com.galtetia.vcom.model.VideoModel;

import java.text.SimpleDateFormat;
import java.util.List;

public class VideoAlbumAdapter extends BaseAdapter implements StringConstant {

	/**
	 * Created on the first getInstance call. Later calls return the same instance and ignore the
	 * context and tblName they pass.
	 */
	private static VideoAlbumAdapter Singleton;

	private String tblName;

	private Context mContext;

	private VideoModel mVideoModel;

	private List<VNModel> mList;

	private LayoutInflater mInflater;

	private SimpleDateFormat simpleDateFormat;

	/**
	 * Layout selector: 0 inflates the list-row layout and any other value inflates the grid-row
	 * layout. It starts at -1, so rows inflated before updateAdapter use the grid layout.
	 */
	private int mType = -1;

	public static VideoAlbumAdapter getInstance(Context context, String tblName) {
		if (null == Singleton) {
			Singleton = new VideoAlbumAdapter(context, tblName);
		}
		return Singleton;
	}

	public VideoAlbumAdapter(Context context, String tblName) {
		super();
		this.mContext = context;
		this.tblName = tblName;
		this.mInflater = LayoutInflater.from(context);

		this.simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	public void updateAdapter(Context context, List<VNModel> list, int type) {
		this.mContext = context;
		this.mList = list;
		this.mType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the list element; the VNModel for a row is read
		// through getList().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// The layout choice applies only when a row is inflated. A recycled convertView keeps the
		// layout it was created with, even if mType has changed since.
		if (convertView == null) {

			// 根据需求，展示为gv还是lv
			convertView = mInflater
					.inflate(mType == 0 ? R.layout.video_items_row
							: R.layout.video_grid_row, null);

			holder = new ViewHolder();

			holder.ivFolderTop = convertView
					.findViewById(R.id.ivFolderTop);
			holder.tvTitle = convertView
					.findViewById(R.id.textTitle);
			holder.thumbnail = convertView
					.findViewById(R.id.thumbnail);
			holder.tvDate = convertView.findViewById(R.id.textDate);
			holder.tvRealName = convertView
					.findViewById(R.id.tvRealName);
			holder.ivDuration = convertView
					.findViewById(R.id.ivDuration);
			holder.tvDuration = convertView
					.findViewById(R.id.textDuration);
			holder.ivViews = convertView
					.findViewById(R.id.iv_video_views);
			holder.tvViewCount = convertView
					.findViewById(R.id.tv_views_count);
			holder.thumbnailOverlay = convertView
					.findViewById(R.id.iv_video_thumbnail_overlay);
			// Caching the holder in the tag skips the findViewById lookups each time this row is
			// reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 视频标题
		holder.tvTitle.setText(mList.get(position).name != null ? mList.get(
				position).name : "");

		// 类别 - 视频、专辑
		if (mList.get(position).contentTypeId == 2) {

			// Keeps only the text before the first space, so for a date and time separated by a
			// space only the date part is shown.
			holder.tvDate
					.setText(mList.get(position).video_modifiedOn.split(" ")[0]);

			holder.tvDuration
					.setText(mList.get(position).video_duration);

			holder.tvViewCount.setText(String.valueOf(mList.get(position).video_viewCount));

			// INVISIBLE keeps the folder icon's space in the row, while the views hidden through
			// setViewsVisible use GONE and collapse.
			holder.ivFolderTop.setVisibility(View.INVISIBLE);
			setViewsVisible(false, holder.tvRealName);
			setViewsVisible(true, holder.ivViews, holder.tvViewCount,
					holder.ivDuration, holder.tvDuration, holder.thumbnailOverlay);
		} else {

			String tmpModifiedOn = mList.get(position).modifiedOn.split(" ")[0];
			holder.tvDate.setText(tmpModifiedOn);

			// Cleared because these views are hidden for this type but may still hold a video's
			// values from the row's previous use.
			holder.tvDuration.setText("");
			holder.tvViewCount.setText("");
			holder.tvRealName
					.setText(mList.get(position).video_createdByRealName);

			setViewsVisible(true, holder.tvRealName, holder.ivFolderTop);
			setViewsVisible(false, holder.ivViews, holder.tvViewCount,
					holder.ivDuration, holder.tvDuration, holder.thumbnailOverlay);
		}

		// 设置视频缩略图
		if (mList.get(position).video_thumb == null
				|| mList.get(position).video_thumb.isEmpty()) {
			// A null or empty thumbnail URL shows the placeholder, which also replaces any image
			// left from the row's previous item.
			holder.thumbnail.setImageResource(R.drawable.loading_or_empty);
		} else {
			// Glide loads the image asynchronously, using the context last passed to the
			// constructor or to updateAdapter.
			Glide.with(mContext)
					.load(VNModel.getValueNotNull(mList.get(position).video_thumb))
					.into(holder.thumbnail);
		}

		return convertView;
	}

	// 设置view的显示或隐藏
	private void setViewsVisible(boolean visible, View... views) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		for (View view : views) {
			view.setVisibility(visibility);
		}
	}

	private static class ViewHolder {

		ImageView thumbnail;

		ImageView ivDuration;

		TextView tvDate;

		TextView tvDuration;

		TextView tvTitle;

		TextView tvRealName;

		ImageView ivFolderTop;

		ImageView ivViews;

		TextView tvViewCount;

		ImageView thumbnailOverlay;
	}

	public List<VNModel> getList() {
		return mList;
	}

	public VideoModel getVideo() {
		return mVideoModel;
	}

	public void setVideo(VideoModel videoModel) {
		this.mVideoModel = videoModel;
	}
}
