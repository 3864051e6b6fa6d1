/*
 * Browses a category's folder tree, using mBackList as a stack whose last entry names the folder
 * to show. onCreate reads the category id, binds the list to CombineObjAdapter with an empty
 * NORMAL list and wires the back and home buttons. Each onResume clears the list, shows the
 * loading dialog, records a tracker event and requests either the top folder or the category root.
 * onBackPressed pops one level and requests the level above, leaving the activity only when the
 * stack is already empty.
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

public class IntellectualActivity extends WeComActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String SPLIT_SYMBOL = ";;";

	private ListView lvCombineObj;
	private TextView tvTitle;

	public boolean isFront = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//主畫面按下某一個分類 (分類ID)
		mCateId = getIntent().getExtras().getInt("cateType", -1);
		// mCateId is set before super.onCreate; getExtras() is used without a null check, so the
		// activity must be started with extras, and a missing cateType becomes -1.
		super.onCreate(savedInstanceState);
		tvTitle = findViewById(R.id.titleBar);
		setViewed("timeCate8");
		lvCombineObj = findViewById(R.id.lv_category_folder);
		lvCombineObj.setAdapter(CombineObjAdapter.getInstance(this));
		lvCombineObj.setOnItemClickListener(this);
		// Seeds the adapter with an empty list in NORMAL mode, so nothing is listed until onResume
		// requests data.
		CombineObjAdapter.getInstance(this).updateAdapter(this, new ArrayList<>(), CombineObjAdapter.NORMAL);

		setOnClickListenerContainer(R.id.btn_back, R.id.btn_home);
	}

	@Override
	public void onResume() {
		super.onResume();
		CombineObjAdapter.getInstance(this).clear();
		loadingDialogShow();
		// The last BackObj decides what is loaded: its folderId and title when the stack is not
		// empty, otherwise -1 and null for the category root.
		if (mBackList.size() > 0) {
			BackObj backObj = mBackList.get(mBackList.size() - 1);
			// 廣告+分類Onclick 點選後前的兩層資料夾
			sendTrackerEvent(getString(R.string.appcenter_screen_intellectual), backObj.title, null);
			requestVNList(tvTitle, false, backObj.folderId, backObj.title, getString(R.string.category_intellectual),mCateId);
		} else {
			// 廣告+分類Onclick
			sendTrackerEvent(getString(R.string.appcenter_screen_intellectual), getString(R.string.appcenter_screen_intellectual), null);
			requestVNList(tvTitle, false, -1, null, getString(R.string.category_intellectual),mCateId);
		}
	}

	/**
	 * Each id must exist in the layout, because the result of findViewById is used without a null
	 * check.
	 */
	private void setOnClickListenerContainer(int... ids) {
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// 進去資料夾的狀態
		onItemCombineObjClick(getString(R.string.appcenter_screen_intellectual), tvTitle, view, pos, getString(R.string.category_intellectual));
	}

	@Override
	public void onBackPressed() {
		// Pops the current level and requests the previous one with the back flag true and no
		// folder id. Example: with two entries, one is removed and the remaining top's title is
		// tracked; with one, the stack empties and the root screen is tracked.
		if (mBackList.size() > 0) {
			mBackList.remove(mBackList.size() - 1);
			// 回上一層的狀態
			requestVNList(tvTitle, true, -1, null, getString(R.string.category_intellectual),mCateId);
			if (mBackList.size() == 0) {
				isFront = true;
				//資料夾已經回到是分類的狀態 點一次back
				sendTrackerEvent(getString(R.string.appcenter_screen_intellectual), getString(R.string.appcenter_screen_intellectual), null);

			} else {
				//每點一個第一個第二個 點back會把所在的資料夾狀態記錄紀錄 ,如果back過程中 按下back  紀錄就會少一層
				BackObj backObj = mBackList.get(mBackList.size() - 1);
				sendTrackerEvent(getString(R.string.appcenter_screen_intellectual), backObj.title, null);
			}

		} else if (isFront) {
			// The activity closes normally only when the stack is empty and isFront is set.
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				// The on-screen back button goes through onBackPressed, so it shares the
				// folder-stack handling with the system back key.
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
		return R.layout.activity_intellectual;
	}
}
