/*
 * Lets the user search content and keeps a short search history. Submitting a query posts it to
 * URL_SEARCH_CONTENT, stores the results with insertVNTable and shows them through the
 * CombineObjAdapter instance. The query is moved to the end of the stored "searchHistory" list,
 * which is cut to ten entries on each submit. mSaveList holds that history newest first, so its
 * positions match searchAdapter's rows. Emptying the search box deletes the VNTable2 rows and
 * switches from results back to history.
 */
package com.galtetia.vcom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.gson.reflect.TypeToken;
import com.galtetia.vcom.R;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.adapter.SearchHistoryAdapter;
import com.galtetia.vcom.db.VComDB;
import com.galtetia.vcom.model.VNModel;
import com.galtetia.vcom.sharedpref.SharedPref;
import com.bravalin.volley.GsonRequest;
import com.bravalin.volley.Request;
import com.bravalin.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends WeComActivity
        implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener {

    /**
     * Number of history entries kept after each submit.
     */
    private static final int MAX_HINT_SIZE = 10;
    private SearchView shvSearch;
    private ListView lvCombineObj, lvSearchHistory;
    private SearchHistoryAdapter searchAdapter;
    /**
     * History as displayed, newest first, which is the reverse of the stored oldest-first order.
     */
    private List<String> mSaveList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_back).setOnClickListener(this);

        shvSearch = findViewById(R.id.shv_search);
        shvSearch.setOnFocusChangeListener(this);
        shvSearch.setOnQueryTextListener(this);
        // Clearing the text runs onQueryTextChange, which empties the results and shows the
        // history; returning true replaces the default close handling.
        shvSearch.setOnCloseListener(() -> {
            shvSearch.setQuery("", true);
            return true;
        });

        lvCombineObj = findViewById(R.id.lv_vn_content);
        lvCombineObj.setAdapter(CombineObjAdapter.getInstance(this));
        lvCombineObj.setOnItemClickListener(this);

        lvSearchHistory = findViewById(R.id.lv_search_history);
        searchAdapter = new SearchHistoryAdapter(this);
        lvSearchHistory.setAdapter(searchAdapter);
        // Stored entries are oldest first; reversing them puts the latest search at the top of the
        // list.
        mSaveList = SharedPref.getInstance(this).getListValue("searchHistory", false);
        // update UI adapter
        Collections.reverse(mSaveList);
        searchAdapter.updateAdapter(mSaveList);
        // The adapter starts empty, so no results show before a search.
        CombineObjAdapter.getInstance(this).updateAdapter(this, new ArrayList<>(), CombineObjAdapter.NORMAL);
        lvSearchHistory.setOnItemClickListener((parent, view, position, id) -> {
            // set querystring to searchView
            if (mSaveList != null && mSaveList.size() > position) {
                shvSearch.setQuery(mSaveList.get(position), true);
            }
        });

        // Opens the search field expanded and focused, with the history shown until text is typed.
        shvSearch.setIconifiedByDefault(true);
        shvSearch.setFocusable(true);
        shvSearch.setIconified(false);
        shvSearch.requestFocusFromTouch();
        displaySearchContent(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        requestSearchContent(query);
        // History is rebuilt from storage, not from the reversed mSaveList. Earlier copies of the
        // query are dropped and the query is added last, so a repeated search moves to the newest
        // place instead of appearing twice.
        List<String> savedList = SharedPref.getInstance(this).getListValue("searchHistory", false);
        mSaveList.clear();
        for (String s : savedList) {
            if (query != null && !s.equals(query)) {
                mSaveList.add(s);
            }
        }
        mSaveList.add(query);
        if (mSaveList != null && mSaveList.size() > MAX_HINT_SIZE) {
            // Keeps the last ten entries: with eleven, subList(1, 11) drops the oldest.
            mSaveList = mSaveList.subList(mSaveList.size() - MAX_HINT_SIZE, mSaveList.size());
        }
        // Saved oldest first; the reversal below only sets the display order.
        SharedPref.getInstance(this).setListValue("searchHistory", mSaveList);
        // update UI adapter
        Collections.reverse(mSaveList);
        searchAdapter.updateAdapter(mSaveList);
        shvSearch.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!isFinishing()) {
            // An empty box deletes every row of VNTable2 and reloads the search-type list, so old
            // results disappear.
            if (newText.isEmpty()) { // if input text change to empty, clear cache list data
                mDB = VComDB.getInstance(this).getReadableDatabase();
                mDB.delete("VNTable2", null, null);
                // update UI adapter
                getCombineObjList(CombineObjAdapter.SEARCH_TYPE, false);
            }
            // Any non-empty text shows the results list, even before it is submitted; empty text
            // shows the history.
            displaySearchContent(!newText.isEmpty());
        }
        // Returning false leaves the SearchView's default handling of text changes in place.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    private void displaySearchContent(boolean isSearch) {
        // if true, show search result, else show history
        lvCombineObj.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        lvSearchHistory.setVisibility(isSearch ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        onItemCombineObjClick(
                getString(R.string.appcenter_screen_search),
                null, view, position,
                getString(R.string.category_search)
        );
    }

    /**
     * Posts the query with the login credentials and asks for up to 200 items from position 0. On
     * a network error the loading dialog is dismissed and a retry message shown.
     */
    private void requestSearchContent(final String searchText) {
        Request request =
                new GsonRequest<>(Request.Method.POST, URL_SEARCH_CONTENT,
                        new TypeToken<SearchContentResponse>() {
                        },
                        error -> {
                            if (!isFinishing()) {
                                loadingDialogDismiss();
                                showMessageDialog(SearchActivity.this, getString(R.string.conn_fail_tryagain));
                            }
                        })
                        .setBackendListener(new GsonRequest.BackendListener<SearchContentResponse>() {

                            @Override
                            public void beforeLoad(SearchContentResponse response) {
                            }

                            @Override
                            public void onLoad(SearchContentResponse response) {
                                if (SearchActivity.this != null && !SearchActivity.this.isFinishing()) {
                                    loadingDialogDismiss();
                                    // Only status 1 changes the list: the results go into the
                                    // local table and the search-type list is reloaded from it,
                                    // and an empty ContentList also shows the no-record message.
                                    // Any other status shows nothing.
                                    if (response.status == 1) {
                                        insertVNTable(response.data.ContentList);
                                        getCombineObjList(CombineObjAdapter.SEARCH_TYPE, false);
                                        if (response.data.ContentList.size() == 0) {
                                            showMessageDialog(SearchActivity.this, getString(R.string.no_record));
                                        }
                                    }
                                }
                            }
                        });
        request.addParam("username", loginUsername)
                .addParam("password", loginPassword)
                .addParam("searchVal", searchText)
                .addParam("start", "0")
                .addParam("count", "200");
        VolleySingleton.getInstance(this).addQueue(request);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    public class SearchContentResponse {
        private int status; // 1 success
        public VNContent data;

        public class VNContent {
            /**
             * Gson fills this from the response key of the same name, so the field name must match
             * the JSON.
             */
            List<VNModel> ContentList;
        }
    }
}
