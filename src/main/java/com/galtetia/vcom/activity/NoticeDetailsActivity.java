/*
 * Shows one notice: a text page followed by optional image pages in a ViewPager, with one bullet
 * per page, a title bar, and tappable reference-document links. onCreate picks the notice either
 * from the shared CombineObjAdapter's single loaded model or from its item at a list position. It
 * builds the pager and the bullets, and onPageSelected later finds those bullets by the view ids
 * that addIndicators assigned. onResume looks the notice up again the same way and sends a
 * tracking event whose screen and path depend on the category passed in.
 */
package com.galtetia.vcom.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.galtetia.vcom.R;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.adapter.NoticePagerAdapter;
import com.galtetia.vcom.model.NoticePdfObj;
import com.galtetia.vcom.model.VNModel;
import com.galtetia.vcom.sharedpref.SharedPref;

import java.util.ArrayList;

public class NoticeDetailsActivity extends WeComActivity implements ViewPager.OnPageChangeListener {
    /**
     * Bullet width and height, in dp, converted through convertDP.
     */
    private static final int ICON_SIZE = 12;
    /**
     * Left and bottom margin of each bullet, in dp.
     */
    private static final int NUM_PADDING = 8;
    private static final int NUM_ZERO = 0;
    private ViewPager vpContent;
    private Bundle extras;
    private String mTitle;
    //add indicators
    private LinearLayout llBullet;
    /**
     * Image addresses for the pages after the text page; null when the notice has no images.
     */
    private String[] imageList;
    /**
     * True when the notice came from CombineObjAdapter's single model rather than a list position;
     * onResume and onBackPressed both branch on it.
     */
    private boolean extraFromId = false;
    private int videoNum;
    private String folderPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);

        extras = getIntent().getExtras();

        // Without extras, no views are filled and no pager or bullets are built.
        if (extras != null) {
            mTitle = extras.getString("extra_title", "");

            // Stored credentials go into the inherited fields, which unshown base-class requests
            // may use.
            loginUsername = SharedPref.getInstance(this).getValue("username", "");
            loginPassword = SharedPref.getInstance(this).getValue("password", "");

            vpContent = findViewById(R.id.vp_notice_content);
            llBullet = findViewById(R.id.ll_notice_detail_bullet);

            extraFromId = extras.getBoolean("extra_from_id", false);
            // -1 when absent; onResume's switch sends that to the default tracker case.
            mCateId = extras.getInt("cateType", -1);
            videoNum = extras.getInt("extra_video_num");
            folderPath = extras.getString("extra_folder_path","");

            VNModel vn;
            if (extraFromId) {
                vn = CombineObjAdapter.getInstance(this).getVNModel();
            } else {
                vn = CombineObjAdapter.getInstance(this).getItem(extras.getInt("extra_video_num")).vn;
            }

            //setup title bar: history and search show the item's category name
            if ((mTitle.equals(getString(R.string.func_history)) || mTitle.equals(getString(R.string.category_search))) && vn != null) {
                // The title is replaced only when the category id resolves to a name, so an
                // unknown id keeps the history or search title.
                if (getCateById(vn.cateId) != null)
                    mTitle = getCateById(vn.cateId);
            }
            ((TextView) findViewById(R.id.titleBar)).setText(mTitle);

            if (vn != null) {
                ((TextView) findViewById(R.id.tv_notice_detail_title)).setText(vn.name);

                // The view-count request runs before any field is parsed, so a later parse failure
                // does not skip it.
                requestViewCount(vn.cateId, 1, vn.id);
                // The effective date is split on spaces: a value "A B" puts A in the date view and
                // B in the time view. With no space, index 1 throws after the date is already set,
                // and the catch leaves the time view unchanged.
                try {
                    ((TextView) findViewById(R.id.tv_notice_detail_date)).setText(VNModel.getValueNotNull(vn.notice_effectiveDate).
                            split(" ")[0]);
                    ((TextView) findViewById(R.id.tv_notice_detail_time)).setText(VNModel.getValueNotNull(vn.notice_effectiveDate).
                            split(" ")[1]);
                } catch (Exception e) {
                }

                // Images are separated by ";;", so "a.jpg;;b.jpg" gives two image pages. An empty
                // or null list gives null, and no bullets are added.
                imageList = vn.imgList != null && !vn.imgList.equals("") ? vn.imgList.split(";;") : null;

                // The notice's reference documents become the tappable links on the text page.
                ArrayList<NoticePdfObj> noticePdfList = getNoticePdfList(vn.id);

                NoticeDetailsAdapter pagerAdapter = new NoticeDetailsAdapter(this, imageList, vn, noticePdfList);
                vpContent.setAdapter(pagerAdapter);
                vpContent.addOnPageChangeListener(this);

                // This must run before any page change, because onPageSelected looks up bullets by
                // the ids set here.
                addIndicators(imageList, llBullet);
                if (imageList != null && imageList.length > 0){
                    if(extraFromId){
                        // A notice opened from its id starts on page 1, the first page after the
                        // text page, but only when it has images.
                        vpContent.setCurrentItem(1);
                    }
                }
            } else {
                // With no notice, the screen closes at once; when it was opened by id, it goes to
                // the main page instead.
                onBackPressed();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_noticedetails;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // There is one bullet per image plus one for the text page, so 2 images give bullets 0 to
        // 2. The selected page's position equals its bullet's id.
        for (int i = 0; i < imageList.length + 1; i++) {
            ImageView bullet = llBullet.findViewById(i);
            //change indicators image in different selected page
            bullet.setImageDrawable(getResources().getDrawable(i == position ? R.drawable.bullet_on : R.drawable.bullet_off));
        }
    }

    @Override
    public void onPageScrollStateChanged(int    state) {
    }

    @Override
    public void onResume() {
        super.onResume();

        VNModel vn;
        // The notice is fetched again instead of cached, so each return to the screen tracks the
        // model the adapter holds now.
        if (extraFromId) {
            vn = CombineObjAdapter.getInstance(this).getVNModel();
        } else {
            vn = CombineObjAdapter.getInstance(this).getItem(videoNum).vn;
        }

        if (vn == null) {
            return;
        }

        switch (mCateId) {
            case 3:
                // For category 3, a non-empty folder path replaces the title as the tracked path
                // prefix.
                if(!folderPath.isEmpty()){
                    sendTrackerEvent(getString(R.string.appcenter_screen_training), folderPath + "/" + vn.name, String.valueOf(vn.id));
                }else{
                    sendTrackerEvent(getString(R.string.appcenter_screen_training), mTitle + "/" + vn.name, String.valueOf(vn.id));
                }
                break;
            case 2:
                sendTrackerEvent(getString(R.string.appcenter_screen_managment), mTitle + "/" + vn.name, String.valueOf(vn.id));
                break;
            case 10:
                // History and search (category 1001) use the notice's own category id as the path
                // prefix, since their title is a list name.
                sendTrackerEvent(getString(R.string.appcenter_screen_history), vn.cateId + "/" + vn.name, String.valueOf(vn.id));
                break;
            case 8:
                sendTrackerEvent(getString(R.string.appcenter_screen_intellectual), getString(R.string.appcenter_screen_intellectual) + "/" + vn.name, String.valueOf(vn.id));
                break;
            case 1001:
                sendTrackerEvent(getString(R.string.appcenter_screen_search), vn.cateId + "/" + vn.name, String.valueOf(vn.id));
                break;
            default:
                sendTrackerEvent(getString(R.string.appcenter_screen_instant), mTitle + "/" + vn.name, String.valueOf(vn.id));
        }
    }

    @Override
    public void onBackPressed() {
        // A notice opened by id leaves to the main page instead of the previous screen.
        if (extraFromId) {
            reachMainPage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fills the pager's first page with the notice text and document links; the base adapter is
     * given the image list for the remaining pages.
     */
    private class NoticeDetailsAdapter extends NoticePagerAdapter {

        private VNModel mVN;
        private ArrayList<NoticePdfObj> mNoticePdfList;

        public NoticeDetailsAdapter(Context context, String[] imageList, VNModel vn, ArrayList<NoticePdfObj> noticePdfList) {
            super(context, imageList);
            this.mVN = vn;
            this.mNoticePdfList = noticePdfList;
        }

        @Override
        protected View instantiateFirstItem(LayoutInflater inflater, Context context, ViewGroup container) {
            View view = inflater.inflate(R.layout.fragment_notice_content, container, false);
            // The view is added to the container here and also returned.
            container.addView(view);

            // The department row is hidden whenever the name is null or empty, so no blank label
            // appears.
            if (!VNModel.getValueNotNull(mVN.notice_deptName).isEmpty()) {
                view.findViewById(R.id.ll_notice_detail_dept_container).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_notice_detail_deptname)).setText(VNModel.getValueNotNull(mVN.notice_deptName));
            } else {
                view.findViewById(R.id.ll_notice_detail_dept_container).setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.tv_notice_detail_desc)).setText(mVN.desc);

            ((TextView) view.findViewById(R.id.tv_notice_detail_refno)).setText(VNModel.getValueNotNull(mVN.notice_refNo));

            LinearLayout linearLayout = view.findViewById(R.id.ll_pdf_container);
            // The reference heading and links appear only when at least one document exists.
            if(mNoticePdfList != null && mNoticePdfList.size() > 0){
                view.findViewById(R.id.tv_ref_information).setVisibility(View.VISIBLE);
                // Each document becomes its own TextView, labelled with its description and added
                // in list order.
                for (NoticePdfObj obj: mNoticePdfList) {
                    TextView textView = new TextView(NoticeDetailsActivity.this);
                    textView.setTextColor(getResources().getColor(R.color.qr_code_start,null));
                    textView.setText(obj.informationDesc);

                    textView.setOnClickListener(v -> {
                        if(obj.informationUrl != null) {
                            String link = obj.informationUrl;
                            if (!link.startsWith("http://") &&  !link.startsWith("https://"))
                                link = "https://" + link;

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            startActivity(intent);
                        }else {
                            // A document with no address shows an error toast instead of opening
                            // anything.
                            Toast.makeText(NoticeDetailsActivity.this,R.string.loading_err, Toast.LENGTH_SHORT).show();
                        }
                    });
                    linearLayout.addView(textView);
                }

            }
            return view;
        }
    }

    private void addIndicators(String[] imagesURLs, LinearLayout llBullet) {
        if (imagesURLs != null) {
            try {
                // All bullets share one LayoutParams: a 12 by 12 dp square with an 8 dp left and
                // bottom margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(convertDP(ICON_SIZE), convertDP(ICON_SIZE));
                params.setMargins(convertDP(NUM_PADDING), NUM_ZERO, NUM_ZERO, convertDP(NUM_PADDING));

                if (imagesURLs.length + 1 > 0) {
                    for (int i = 0; i < imagesURLs.length + 1; i++) {
                        ImageView img = new ImageView(this);
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Bullet 0 starts on, matching the pager's initial page 0.
                        img.setImageDrawable(i == 0 ? getResources().getDrawable(R.drawable.bullet_on) :
                                getResources().getDrawable(R.drawable.bullet_off));
                        img.setLayoutParams(params);
                        // The loop index becomes the view id, and onPageSelected finds each bullet
                        // through it.
                        img.setId(i);
                        llBullet.addView(img);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
