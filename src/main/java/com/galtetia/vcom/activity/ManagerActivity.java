/*
 * Lets the user browse the managers category as folders, with mBackList acting as a stack whose
 * last BackObj is the folder to list. onCreate reads the category id, attaches CombineObjAdapter
 * with an empty NORMAL list and wires the back and home buttons. Every onResume clears the list,
 * shows the loading dialog, sends a tracker event and requests the top folder, or the root when
 * the stack is empty. Back presses pop one level until none remain, then close the activity.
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

public class ManagerActivity extends WeComActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView lvCombineObj;
	private TextView tvTitle;

	public boolean isFront = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//主畫面按下某一個分類 (分類ID)
		mCateId = getIntent().getExtras().getInt("cateType", -1);
		// The category id is stored before super.onCreate; getExtras() is dereferenced directly,
		// so the activity needs launch extras, and a missing cateType gives -1.
		super.onCreate(savedInstanceState);
		tvTitle = findViewById(R.id.titleBar);
		setViewed("timeCate2");
		lvCombineObj = findViewById(R.id.lv_category_folder);
		lvCombineObj.setAdapter(CombineObjAdapter.getInstance(this));
		lvCombineObj.setOnItemClickListener(this);
		// Starts the adapter in NORMAL mode with no items, so the list stays blank until onResume
		// loads data.
		CombineObjAdapter.getInstance(this).updateAdapter(this, new ArrayList<>(), CombineObjAdapter.NORMAL);

		setOnClickListenerContainer(R.id.btn_back, R.id.btn_home);
	}

	@Override
	protected void onResume() {
		super.onResume();

		CombineObjAdapter.getInstance(this).clear();

		loadingDialogShow();

		// With stored levels, the top entry's folderId and title are requested; with none, -1 and
		// a null title request the category root.
		if (mBackList.size() > 0) {
			BackObj backObj = mBackList.get(mBackList.size() - 1);
			// 廣告+分類Onclick 點選後前的兩層資料夾
			sendTrackerEvent(getString(R.string.appcenter_screen_managment), backObj.title, null);
			requestVNList(tvTitle, false, backObj.folderId, backObj.title, getString(R.string.category_managers),mCateId);

		} else {
			// 廣告+分類Onclick
			sendTrackerEvent(getString(R.string.appcenter_screen_managment), getString(R.string.appcenter_screen_managment), null);
			requestVNList(tvTitle, false, -1, null, getString(R.string.category_managers),mCateId);
		}
	}

	/**
	 * Every id passed here has to exist in activity_manager, since findViewById's result is used
	 * without a null check.
	 */
	private void setOnClickListenerContainer(int... ids) {
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onBackPressed() {
		if (mBackList.size() > 0) {
			// Removes the current level and requests the one above with the back flag true.
			// Example: with two entries, one stays and its title is tracked; with a single entry
			// the stack empties, isFront is set and the root screen is tracked.
			mBackList.remove(mBackList.size() - 1);
			// 回上一層的狀態
			requestVNList(tvTitle, true, -1, null, getString(R.string.category_managers),mCateId);
			if (mBackList.size() == 0) {
				//資料夾已經回到是分類的狀態 點一次back
				isFront = true;
				sendTrackerEvent(getString(R.string.appcenter_screen_managment), getString(R.string.appcenter_screen_managment), null);
			} else {
				BackObj backObj = mBackList.get(mBackList.size() - 1);
				sendTrackerEvent(getString(R.string.appcenter_screen_managment), backObj.title, null);
			}

		} else if (isFront) {
			// Only an empty stack together with isFront lets the activity finish through the
			// default back handling.
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// 進去資料夾的狀態
		onItemCombineObjClick(getString(R.string.appcenter_screen_managment), tvTitle, view, pos, getString(R.string.category_managers));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The back button reuses onBackPressed, so it steps up one folder exactly as the
			// system back key does.
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.btn_home: {
				reachMainPage();
				break;
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_manager;
	}
}
