/*
 * Pages a view pager through one first page built by a subclass and then one page per image URL,
 * where page p above 0 shows mImages[p - 1]. Non-blank images are loaded by Glide with caching
 * off. Tapping an image opens a full-screen translucent dialog whose zoomable TouchImageView loads
 * the same URL through Volley's shared ImageLoader. Subclasses supply only instantiateFirstItem.
 */
package com.galtetia.vcom.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galtetia.vcom.R;
import com.bravalin.volley.VolleySingleton;
import com.bravalin.widget.TouchImageView;

public abstract class NoticePagerAdapter extends PagerAdapter {
    private Context mContext;
    private String[] mImages;
    private ImageLoader mImageLoader;
    /**
     * Holds the most recently opened dialog; each tap replaces it, and the close button dismisses
     * whichever dialog the field holds when it is clicked.
     */
    private Dialog showContentDialog;

    public NoticePagerAdapter(Context context, String[] images) {
        this.mContext = context;
        this.mImages = images;
        this.mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
    }

    // The first page is supplied by the subclass, followed by one page per image
    @Override
    public int getCount() {
        // For example, 3 images give 4 pages, and a null array gives only the first page.
        return this.mImages != null ? this.mImages.length + 1 : 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view returned for position 0 is not added to container here, so instantiateFirstItem
        // has to attach it itself.
        if (position == 0) {
            view = this.instantiateFirstItem(inflater, mContext, container);
        } else {
            view = inflater.inflate(R.layout.fragment_image_content, container, false);
            ImageView ivContent = view.findViewById(R.id.iv_pager_content);

            // A null or blank URL leaves the page with an empty image that ignores taps.
            if (mImages[position - 1] != null && !mImages[position - 1].trim().equals("")) {
                Glide.with(mContext).load(mImages[position - 1])
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(ivContent);
                ivContent.setOnClickListener(new View.OnClickListener() {

                    private Button btnClose;
                    private TouchImageView tivContent;

                    @Override
                    public void onClick(View view) {
                        // Builds a new dialog on every tap rather than reusing the previous one.
                        showContentDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
                        showContentDialog.setContentView(R.layout.activity_notice_content);
                        tivContent = showContentDialog.findViewById(R.id.tiv_content_image);
                        tivContent.setImageUrl(mImages[position-1], mImageLoader);
                        btnClose = showContentDialog.findViewById(R.id.btn_close);
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showContentDialog.dismiss();
                            }
                        });
                        showContentDialog.show();
                    }
                });
            }
            container.addView(view);
        }

        return view;
    }

    protected abstract View instantiateFirstItem(LayoutInflater inflater, Context context, ViewGroup container);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast means every page root, the first page included, must be a FrameLayout, or
        // removal throws ClassCastException.
        container.removeView((FrameLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity because instantiateItem returns the root view itself as
        // the page key.
        return view == object;
    }
}
