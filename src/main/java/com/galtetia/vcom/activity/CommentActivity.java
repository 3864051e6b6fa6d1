/*
 * Browses questionnaire folders through the CombineObjAdapter, using the inherited mBackList as a
 * stack of BackObj entries for the folders opened so far. Each resume clears the list and requests
 * either the top folder's contents or the root, with folder id -1. Back pops one level and
 * requests again. It leaves the activity only when the stack is empty and isFront is set. Item
 * taps are handed to onItemCombineObjClick.
 */
package com.galtetia.vcom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetia.vcom.R;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.model.BackObj;

import java.util.ArrayList;

public class CommentActivity extends WeComActivity implements AdapterView.OnItemClickListener {

    public String TAG = "CommentActivity";
	public boolean isFront = true;
	private TextView tvTitle;
	private ListView lvComment;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // mCateId is set before super.onCreate, so it is already available during base-class
        // setup.
        mCateId = getIntent().getExtras().getInt("cateType", -1);
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_back).setOnClickListener(this);	
		findViewById(R.id.btn_home).setOnClickListener(this);
        setViewed("timeCate5");
		tvTitle = findViewById(R.id.titleBar);		
		lvComment = findViewById(R.id.lv_comment);		
		lvComment.setAdapter(CombineObjAdapter.getInstance(this));
		lvComment.setOnItemClickListener(this);		
		// The list starts empty until the request made in onResume returns.
		CombineObjAdapter.getInstance(this).updateAdapter(this, new ArrayList<>(), CombineObjAdapter.NORMAL);        
	}


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_comment;
    }
	
	@Override
	protected void onResume() {
		super.onResume();		
		CombineObjAdapter.getInstance(this).clear();
		loadingDialogShow();		
		if (mBackList.size() > 0) {
			// The last stack entry is the folder being viewed; its id and title drive the request
			// and the tracked screen name.
			BackObj obj = mBackList.get(mBackList.size() - 1);
            sendTrackerEvent(getString(R.string.appcenter_screen_comment), obj.title, null);
			requestVNList(tvTitle, false, obj.folderId, obj.title, getString(R.string.category_questionnaire), mCateId);
		} else {
            sendTrackerEvent(getString(R.string.appcenter_screen_comment), getString(R.string.appcenter_screen_comment), null);
			requestVNList(tvTitle, false, -1, null, getString(R.string.appcenter_screen_comment), mCateId);
		}
	}
	
	@Override
	public void onBackPressed() {		
		if (mBackList.size() > 0) {
			// After popping, the screen is tracked under the new top folder's title, or under the
			// plain screen name once back at the root.
			mBackList.remove(mBackList.size() - 1);
			requestVNList(tvTitle, true, -1, null, getString(R.string.category_questionnaire), mCateId);
			if (mBackList.size() == 0) {
				isFront = true;
                sendTrackerEvent(getString(R.string.appcenter_screen_comment), getString(R.string.appcenter_screen_comment), null);
			} else {
                BackObj obj = mBackList.get(mBackList.size() - 1);
                sendTrackerEvent(getString(R.string.appcenter_screen_comment), obj.title, null);
			}
		} else {
			if (isFront) {
				super.onBackPressed();	
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> view, View v, int position, long id) {
		onItemCombineObjClick(getString(R.string.appcenter_screen_comment), tvTitle, v, position, getString(R.string.category_questionnaire));
	}

}
