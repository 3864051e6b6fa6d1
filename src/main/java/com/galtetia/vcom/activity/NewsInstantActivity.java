/*
 * Lists instant news for one category as a folder tree, with mBackList as a stack whose last
 * BackObj is the folder being viewed. onCreate reads the category id, binds the list to
 * CombineObjAdapter in INSTANT_NEWS mode with no items, and wires the back and home buttons. On
 * every resume the list is cleared, the loading dialog shown, a tracker event sent and the top
 * folder or the root requested. onBackPressed pops a level and reloads the one above, closing the
 * activity only once the stack is empty.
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

/**
 * 新聞-資訊
 */
public class NewsInstantActivity extends WeComActivity implements AdapterView.OnItemClickListener {

	private ListView lvCombineObj;
	private TextView tvTitle;

	public boolean isFront = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//主畫面按下某一個分類 (分類ID)
		mCateId = getIntent().getExtras().getInt("cateType", -1);
		// mCateId is read from the launch extras before super.onCreate; those extras must be
		// present, and a missing cateType yields -1.
		super.onCreate(savedInstanceState);
		tvTitle = findViewById(R.id.titleBar);
		setViewed("timeCate1");
		lvCombineObj = findViewById(R.id.lv_vn_content);
		lvCombineObj.setAdapter(CombineObjAdapter.getInstance(this));
		lvCombineObj.setOnItemClickListener(this);
		// INSTANT_NEWS mode is chosen here with an empty list, so nothing is shown until onResume
		// requests the news data.
		CombineObjAdapter.getInstance(this).updateAdapter(this, new ArrayList<>(), CombineObjAdapter.INSTANT_NEWS);

		setOnClickListenerContainer(R.id.btn_back, R.id.btn_home);
	}

	@Override
	protected void onResume() {
		super.onResume();

		CombineObjAdapter.getInstance(this).clear();

		loadingDialogShow();

		// When levels are stored, the top BackObj supplies the folderId and title; otherwise -1
		// and null request the news root.
		if (mBackList.size() > 0) {
			BackObj backObj = mBackList.get(mBackList.size() - 1);
			sendTrackerEvent(getString(R.string.appcenter_screen_instant), backObj.title, null);
			requestVNList(tvTitle, false, backObj.folderId, backObj.title, getString(R.string.category_news),mCateId);

		} else {
			sendTrackerEvent(getString(R.string.appcenter_screen_instant), getString(R.string.appcenter_screen_instant), null);
			requestVNList(tvTitle, false, -1, null, getString(R.string.category_news),mCateId);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (mBackList.size() > 0) {
			// Pops the current folder and asks for the previous level with the back flag true.
			// Example: with two entries, the remaining top's title is tracked; with one, the stack
			// empties, isFront is set and the root screen is tracked.
			mBackList.remove(mBackList.size() - 1);
			// 回上一層的狀態
			requestVNList(tvTitle, true, -1, null, getString(R.string.category_news),mCateId);
			if (mBackList.size() == 0) {
				//資料夾已經回到是分類的狀態 點一次back
				isFront = true;
				sendTrackerEvent(getString(R.string.appcenter_screen_instant), getString(R.string.appcenter_screen_instant), null);
			} else {
				BackObj backObj = mBackList.get(mBackList.size() - 1);
				sendTrackerEvent(getString(R.string.appcenter_screen_instant), backObj.title, null);
			}

		} else if (isFront) {
			// The activity finishes through the default back handling only when no levels are
			// stored and isFront is true.
			super.onBackPressed();
		}
	}

	/**
	 * Each id must be present in activity_news_instant, because findViewById's result is used
	 * without a null check.
	 */
	private void setOnClickListenerContainer(int... ids) {
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// 進去資料夾的狀態
		onItemCombineObjClick(getString(R.string.appcenter_screen_instant), tvTitle, view, pos, getString(R.string.category_news));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The on-screen back button runs the same stack handling as the system back key.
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
		return R.layout.activity_news_instant;
	}
}
