/*
 * Pages a view pager through image URLs, one zoomable TouchImageView per page, loaded through
 * Volley's shared ImageLoader. Each page is inflated on demand and removed from the container when
 * the pager destroys it.
 */
package com.galtetia.vcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.galtetia.vcom.R;
import com.bravalin.volley.VolleySingleton;
import com.bravalin.widget.TouchImageView;

import java.util.List;

public class TouchImgPageAdapter extends PagerAdapter {

    private static final String TAG = TouchImgPageAdapter.class.getSimpleName();

    private ImageLoader mImageLoader;
    private Context mContext;
    private List<String> mImages;

    public TouchImgPageAdapter(Context context, List<String> images) {
        mContext = context;
        mImages = images;
        mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
    }

    @Override
    public int getCount() {
        // A null image list gives no pages.
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_touch_image_content, container, false);
        TouchImageView tivContent = view.findViewById(R.id.tiv_content);

        // A null entry leaves its page with an empty image view.
        if (mImages.get(position) != null) {
            tivContent.setImageUrl(mImages.get(position), mImageLoader);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast means the inflated page root must be a FrameLayout, or removal throws
        // ClassCastException.
        container.removeView((FrameLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity because instantiateItem returns the root view itself as
        // the page key.
        return view == object;
    }
}
