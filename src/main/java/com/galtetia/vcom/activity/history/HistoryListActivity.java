/*
 * Shows the user's inbox or viewed items in one list and switches between them with two tab
 * buttons. Each time the screen resumes or a tab is tapped, requestList clears the shared
 * CombineObjAdapter, marks the tab and posts the stored login to that tab's address. addRequest
 * stamps each request with the tab that sent it, so a late answer for the other tab is dropped.
 * showList turns a successful answer's VNModel list into CombineObj rows, while status 2 leads to
 * the login-failure dialog. mType is the state that every step reads: it picks the address, the
 * row style and which tab button is disabled.
 */
package com.galtetia.vcom.activity.history;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.WeComActivity;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.model.CombineObj;
import com.galtetia.vcom.model.VNModel;
import com.galtetia.vcom.response.InboxFunctionResponse;
import com.galtetia.vcom.response.MyHistoryResponse;
import com.bravalin.volley.GsonRequest;
import com.bravalin.volley.Request;
import com.bravalin.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 歷史 Screen: two tabs on one list. The inbox (items not completed, notices not read) shows as
 * CombineObjAdapter.HISTORY_TYPE, the viewed items as CombineObjAdapter.BOOKMARK, where the row's
 * bookmark toggle works. Opened from a notification, back goes to the main page.
 */
public class HistoryListActivity extends WeComActivity implements AdapterView.OnItemClickListener {

    private TextView tvTitle;
    /**
     * Set from the launching intent; when true, back goes to the main page instead of the previous
     * screen.
     */
    private boolean isNotification = false;
    /**
     * The tab on view. It starts on the inbox, and only the tab buttons in onClick change it.
     */
    private int mType = CombineObjAdapter.HISTORY_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // Both extras are read before super.onCreate, so mCateId already holds the category while
        // the base class sets up (10 when the intent has no cateType).
        mCateId = extras.getInt("cateType", 10);
        isNotification = extras.getBoolean("extra_notification", false);
        super.onCreate(savedInstanceState);

        tvTitle = findViewById(R.id.titleBar);
        tvTitle.setText(R.string.func_history);
        ListView lvCombineObj = findViewById(R.id.lv_vn_content);
        lvCombineObj.setAdapter(CombineObjAdapter.getInstance(this));
        lvCombineObj.setOnItemClickListener(this);
        // The list starts empty in the inbox style until the first answer, requested from
        // onResume, arrives.
        CombineObjAdapter.getInstance(this).updateAdapter(this, new ArrayList<>(), mType);

        for (int id : new int[]{R.id.btn_back, R.id.btn_home, R.id.btn_inbox, R.id.btn_viewed}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendTrackerEvent(getString(R.string.appcenter_screen_history), getString(R.string.appcenter_screen_history), null);
        // Reloads on every resume, so the rows reflect changes made on screens opened from this
        // list.
        requestList();
    }

    private void requestList() {
        // The tab on view has its button disabled and the other tab's enabled; on the inbox,
        // btn_inbox is off and btn_viewed is on.
        findViewById(R.id.btn_inbox).setEnabled(mType != CombineObjAdapter.HISTORY_TYPE);
        findViewById(R.id.btn_viewed).setEnabled(mType == CombineObjAdapter.HISTORY_TYPE);
        // Rows of the previous tab are cleared at once, so they never show in the new tab's style
        // while its answer is pending.
        CombineObjAdapter.getInstance(this).updateAdapter(this, new ArrayList<>(), mType);
        loadingDialogShow();
        if (mType == CombineObjAdapter.HISTORY_TYPE) {
            addRequest(URL_GET_INBOX_FUNCTION,
                    new TypeToken<InboxFunctionResponse>() {});
        } else {
            addRequest(URL_GET_MY_HISTORY,
                    new TypeToken<MyHistoryResponse>() {});
        }
    }

    /**
     * An answer for a tab that is no longer shown is dropped.
     */
    private void addRequest(String url, TypeToken<?> typeToken) {
        // The tab at request time. If the user moves from inbox to viewed before the inbox answer
        // arrives, type is HISTORY_TYPE but mType is BOOKMARK, so both callbacks return without
        // touching the screen; the viewed request's own callback dismisses the loading dialog.
        final int type = mType;
        Request request = new GsonRequest(Request.Method.POST, url, typeToken, error -> {
            if (!isFinishing() && type == mType) {
                loadingDialogDismiss();
                showMessageDialog(HistoryListActivity.this, getString(R.string.conn_fail_tryagain));
            }
        }).setBackendListener(new GsonRequest.BackendListener<Object>() {
            @Override
            public void onLoad(Object response) {
                if (isFinishing() || type != mType) {
                    return;
                }
                loadingDialogDismiss();
                // The class of the parsed answer tells which tab it belongs to; any other object
                // is treated as a failed connection.
                if (response instanceof InboxFunctionResponse) {
                    showList(((InboxFunctionResponse) response).status, ((InboxFunctionResponse) response).data);
                } else if (response instanceof MyHistoryResponse) {
                    showList(((MyHistoryResponse) response).status, ((MyHistoryResponse) response).data);
                } else {
                    showMessageDialog(HistoryListActivity.this, getString(R.string.conn_fail_tryagain));
                }
            }

            @Override
            public void beforeLoad(Object response) {
            }
        }).addParam("username", loginUsername).addParam("password", loginPassword);
        // Sent with the username and password as POST fields, which both the inbox and the history
        // addresses take.
        VolleySingleton.getInstance(this).addQueue(request);
    }

    private void showList(int status, List<VNModel> data) {
        // Status 1 is success. A null data list still gives an empty list, so the tab shows no
        // rows rather than stale ones.
        if (status == 1) {
            List<CombineObj> list = new ArrayList<>();
            if (data != null) {
                for (VNModel vn : data) {
                    list.add(new CombineObj(vn));
                }
            }
            CombineObjAdapter.getInstance(this).updateAdapter(this, list, mType);
        } else if (status == 2) {
            // Status 2 means the server refused the stored login.
            showLoginFailDialog();
        } else {
            showMessageDialog(this, getString(R.string.conn_fail_tryagain));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        onItemCombineObjClick(getString(R.string.appcenter_screen_history), tvTitle, view, pos, getString(R.string.func_history));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_inbox || v.getId() == R.id.btn_viewed) {
            // btn_inbox selects HISTORY_TYPE and btn_viewed selects BOOKMARK; other buttons, such
            // as back and home, go to the base class.
            mType = v.getId() == R.id.btn_inbox ? CombineObjAdapter.HISTORY_TYPE : CombineObjAdapter.BOOKMARK;
            requestList();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        if (isNotification) {
            reachMainPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_history_list;
    }
}
