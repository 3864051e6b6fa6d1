/*
 * Shows a browsable album list that can be drilled into folder by folder. onCreate reads the
 * category id from the "cateType" extra (default -1), routes the back and home buttons to this
 * activity's click handling, and binds the list to CombineObjAdapter seeded with an empty list.
 * Every onResume clears the adapter and re-requests the folder on top of mBackList, or the root
 * (folder -1) when that stack is empty. Back presses pop the stack, and item clicks go to the
 * inherited onItemCombineObjClick.
 */
package com.galtetia.vcom.activity.album;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.WeComActivity;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.model.BackObj;

import java.util.ArrayList;

public class AlbumActivity extends WeComActivity implements ListView.OnItemClickListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_album;
    }

    private ListView lvCombineObj;
    private TextView tvTitle;

    /**
     * The system back action is allowed to leave the activity only while this is true and
     * mBackList is empty.
     */
    public boolean isFront = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCateId = getIntent().getExtras().getInt("cateType", -1);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);

        tvTitle = findViewById(R.id.titleBar);

        lvCombineObj = findViewById(R.id.lv_main_folder);
        lvCombineObj.setAdapter(CombineObjAdapter.getInstance(this));
        CombineObjAdapter.getInstance(this).updateAdapter(this, new ArrayList<>(), 1);
        lvCombineObj.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on every resume so entries from before the pause aren't shown while the new
        // request loads.
        CombineObjAdapter.getInstance(this).clear();
        loadingDialogShow();
        // mBackList works as a stack whose last element is the folder being viewed; with [A, B]
        // the request is made for B's folderId and title.
        if (mBackList.size() > 0) {
            BackObj back = mBackList.get(mBackList.size() - 1);

            this.sendTrackerEvent(getString(R.string.appcenter_screen_event), back.title, null);
            requestVNList(tvTitle, false, back.folderId, back.title, getString(R.string.category_album), mCateId);
        } else {
            this.sendTrackerEvent(getString(R.string.appcenter_screen_event), getString(R.string.appcenter_screen_event), null);
            requestVNList(tvTitle, false, -1, null, getString(R.string.category_album), mCateId);
        }
    }

    @Override
    public void onBackPressed() {
        if (mBackList.size() > 0) {
            // Pops the current folder; with [A] the stack becomes empty, so the album-level
            // tracker event is sent and isFront is reset.
            mBackList.remove(mBackList.size() - 1);
            requestVNList(tvTitle, true, -1, null, getString(R.string.category_album), mCateId);
            if (mBackList.size() == 0) {
                this.isFront = true;
                this.sendTrackerEvent(getString(R.string.category_album), getString(R.string.category_album), null);
            } else {
                BackObj back = mBackList.get(mBackList.size()-1);
                this.sendTrackerEvent(getString(R.string.category_album), back.title, null);
            }
        } else if (isFront) {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Item clicks are handed to the inherited handler together with the title view, so it can
        // update the title.
        super.onItemCombineObjClick(this.getString(R.string.appcenter_screen_event), tvTitle, view, position, getString(R.string.appcenter_screen_event));
    }
}
