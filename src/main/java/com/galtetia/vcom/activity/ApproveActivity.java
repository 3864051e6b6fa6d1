/*
 * Shows pending approval items for one approval category at a time. Categories come from a JSON
 * array stored in shared preferences under "approveCategory" and fill a spinner with their Text.
 * Choosing one posts the saved username and password to the outstanding-list URL built from that
 * category's Value. A status 1 reply with items replaces the rows of the local Approval table
 * inside a transaction, then the rows are read back in _ID order into the ApproveAdapter, whose
 * rows open WebDetailActivity with their url. Pull-to-refresh repeats the request for the last
 * selected position, and both reply callbacks stop the loading dialog and refresh indicator unless
 * the activity is finishing.
 */
package com.galtetia.vcom.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtetia.vcom.R;
import com.galtetia.vcom.adapter.ApproveAdapter;
import com.galtetia.vcom.model.Approve;
import com.galtetia.vcom.model.ApproveCate;
import com.galtetia.vcom.response.OutStandingListResponse;
import com.galtetia.vcom.sharedpref.SharedPref;
import com.bravalin.volley.GsonRequest;
import com.bravalin.volley.Request;
import com.bravalin.volley.VolleySingleton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ApproveActivity extends WeComActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Category type from the launching intent's "cateType" extra, or -1 when the extra is absent.
     */
    private int catType;
    /**
     * Credentials from the intent extras, defaulting to empty strings, and sent as POST parameters
     * with every outstanding-list request.
     */
    private String mLoginName;
    private String mPassword;

    private List<ApproveCate> mApproveCates = new ArrayList<>();
    private Spinner spApproveCates;
    private String recentApproveValue = "";

    private ListView lvCategoryFolder;
    private SwipeRefreshLayout srCategory;
    /**
     * Spinner position of the last category requested. It stays -1 until the first selection, and
     * while it is -1 onRefresh stops the indicator without sending a request.
     */
    private int mPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so these fields are already set when the base
        // class's onCreate runs.
        Bundle bundle = getIntent().getExtras();
        catType = bundle.getInt("cateType", -1);
        mLoginName = bundle.getString("username", "");
        mPassword = bundle.getString("password", "");
        super.onCreate(savedInstanceState);

        spApproveCates = findViewById(R.id.sp_approve_cat);
        srCategory = findViewById(R.id.sr_category_container);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_dropdown).setOnClickListener(this);

        Gson gson = GsonRequest.getGson();
        String jsonData = SharedPref.getInstance(this).getValue("approveCategory", "[]");
        Type type = new TypeToken<List<ApproveCate>>() {}.getType();
        // Parsing yields a list of ApproveCate; with the default "[]" this is an empty list.
        mApproveCates = gson.fromJson(jsonData, type);

        // Gson can return null, for example when the stored text is empty, so fall back to an
        // empty list and keep the later size checks meaningful.
        if (mApproveCates == null) {
            mApproveCates = gson.fromJson("[]", type);
        }
        // The spinner only gets an adapter and listener when at least one category exists; with
        // none, the dropdown button does nothing and no request is made. Once laid out, the
        // spinner reports its initial selection, which loads the first category.
        if (mApproveCates != null && mApproveCates.size() > 0) {
            recentApproveValue = mApproveCates.get(0).Value;
            ArrayAdapter<CharSequence> itemAdapter = createArrayAdapter();
            spApproveCates.setAdapter(itemAdapter);
            spApproveCates.setOnItemSelectedListener(this);
        }

        lvCategoryFolder = findViewById(R.id.lv_category_folder);
        // The adapter is obtained through getInstance rather than created here, so it is emptied
        // before being attached to avoid showing rows from an earlier list.
        ApproveAdapter.getInstance(this).updateAdapter(new ArrayList<Approve>());
        lvCategoryFolder.setAdapter(ApproveAdapter.getInstance(this));
        lvCategoryFolder.setOnItemClickListener(this);
        srCategory.setColorSchemeColors(getResources().getColor(R.color.action_bar, null));
        srCategory.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendTrackerEvent(getString(R.string.appcenter_screen_approval), getString(R.string.appcenter_screen_approval), null);
    }

    @Override
    public void onClick(View v) {
        // The spinner is only opened programmatically when it has entries.
        if (v.getId() == R.id.btn_dropdown) {
            if (mApproveCates != null && mApproveCates.size() > 0) {
                spApproveCates.performClick();
            }
        } else  if (v.getId() == R.id.btn_back) {
            // Back asks for confirmation rather than finishing directly; home and any other ids go
            // to the base class.
            showBackMsg(getString(R.string.confirm_to_back_home));
        } else {
            super.onClick(v);
        }

    }

    /**
     * Labels are built in category order, so spinner position i maps to mApproveCates index i,
     * which onItemSelected and onRefresh rely on.
     */
    private ArrayAdapter<CharSequence> createArrayAdapter() {

        String[] appCatNames = new String[mApproveCates.size()];


        for (int i = 0; i < mApproveCates.size(); i++) {
            appCatNames[i] = mApproveCates.get(i).Text;
        }

        ArrayAdapter<CharSequence> ada = new ArrayAdapter(this, R.layout.dropdown_item, appCatNames);

        return ada;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a position outside the list. The loading dialog shown here is dismissed
        // by whichever response callback fires.
        if (mApproveCates != null && mApproveCates.size() > position) {
            loadingDialogShow();
            requestOutStandingList(mApproveCates.get(position).Value);
            mPosition = position;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> view, View v, int position, long id) {
        // Opens the detail page for the tapped row, passing its url and position; extra_is_hide is
        // always false from here.
        Intent intent = new Intent(this, WebDetailActivity.class);
        intent.putExtra("extra_url", ApproveAdapter.getInstance(this).getItem(position).url);
        intent.putExtra("extra_pos", position);
        intent.putExtra("extra_is_hide", false);
        startActivity(intent);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onRefresh() {
        // A refresh is only sent when a category has been selected and is still in range.
        // Otherwise the indicator is switched off at once, because no callback would do it. No
        // loading dialog is shown here, since the swipe indicator already signals progress.
        if (mApproveCates != null && mPosition != -1) {
            if (mApproveCates.size() > mPosition) {
                requestOutStandingList(mApproveCates.get(mPosition).Value);
                return;
            }
        }
        srCategory.setRefreshing(false);
    }

    private void requestOutStandingList(String approveCategoryValue) {
        // The category Value is inserted into the URL template with String.format.
        String url = String.format(URL_GET_OUTSTANDING_LIST, approveCategoryValue);

        GsonRequest<OutStandingListResponse> entityReq = new GsonRequest<>(Request.Method.POST, url, new TypeToken<OutStandingListResponse>(){},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Callbacks can arrive after the user has left, so UI work is skipped once
                        // the activity is finishing.
                        if (ApproveActivity.this != null && !isFinishing()) {
                            loadingDialogDismiss();
                            if (srCategory != null) {
                                if (srCategory.isRefreshing()) {
                                    srCategory.setRefreshing(false);
                                }
                            }
                            showMessageDialog(ApproveActivity.this, getString(R.string.timeout_tryagain));
                        }
                    }
                });

        entityReq.setBackendListener(new GsonRequest.BackendListener<OutStandingListResponse>() {
            @Override
            public void onLoad(OutStandingListResponse response) {
                if (ApproveActivity.this != null && !isFinishing()) {
                    loadingDialogDismiss();
                    if (srCategory != null) {
                        if (srCategory.isRefreshing()) {
                            srCategory.setRefreshing(false);
                        }
                    }

                    // A null parsed response is treated the same as a connection failure.
                    if (response == null) {
                        showMessageDialog(ApproveActivity.this, getString(R.string.conn_fail_tryagain));
                        return;
                    }

                    switch (response.status) {
                        case 1:
                            // An empty list clears the on-screen list but leaves the stored
                            // Approval rows untouched; the message dialog is posted through
                            // runOnUiThread.
                            if (response.list.size() == 0) {
                                ApproveAdapter.getInstance(ApproveActivity.this).updateAdapter(response.list);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMessageDialog(ApproveActivity.this, getString(R.string.no_appr_detail));
                                    }
                                });
                            } else {
                                // Existing rows are deleted before the transaction begins, and
                                // then each item in the response is inserted in list order.
                                mDB.delete("Approval", null, null);

                                mDB.beginTransaction();

                                SQLiteStatement insert;
                                Approve a;

                                for (int i = 0; i < response.list.size(); i++) {
                                    a = response.list.get(i);
                                    insert = mDB.compileStatement("INSERT INTO Approval" +
                                            " (_ID, line1, line2, line3, line4, line5, line6, url, approvalCategoryId) VALUES" +
                                            " (NULL, ?, ?, ?, ?, ?, ?, ?, ?)");
                                    // bindString rejects null, so the six text lines go through
                                    // getLineNotNull; url is bound as it is.
                                    insert.bindString(1, getLineNotNull(a.line_1));
                                    insert.bindString(2, getLineNotNull(a.line_2));
                                    insert.bindString(3, getLineNotNull(a.line_3));
                                    insert.bindString(4, getLineNotNull(a.line_4));
                                    insert.bindString(5, getLineNotNull(a.line_5));
                                    insert.bindString(6, getLineNotNull(a.line_6));
                                    insert.bindString(7, a.url);
                                    insert.bindLong(8, a.approvalCategoryId);
                                    insert.executeInsert();
                                    insert.clearBindings();
                                }

                                // Marking the transaction successful before endTransaction commits
                                // all the inserts together; without it, endTransaction would roll
                                // them back.
                                mDB.setTransactionSuccessful();
                                mDB.endTransaction();

                                // The displayed list is read back from the table rather than taken
                                // directly from the response.
                                getApprList();
                            }

                            break;
                        // Status 2 is handled as a login failure, and any other status as a
                        // connection failure.
                        case 2:
                            showLoginFailDialog();
                            break;
                        default:
                            showMessageDialog(ApproveActivity.this, getString(R.string.conn_fail_tryagain));
                    }
                }
            }

            @Override
            public void beforeLoad(OutStandingListResponse response) {

            }
        });
        // The request is queued on the shared Volley queue and runs asynchronously, so the
        // callbacks above fire later.
        entityReq.addParam("username", mLoginName).addParam("password", mPassword);

        VolleySingleton.getInstance(this).addQueue(entityReq);
    }

    /**
     * Reads every Approval row in _ID order into Approve objects and hands the list to the
     * adapter. On an empty table moveToFirst fails and isAfterLast is already true, so the adapter
     * receives an empty list. The cursor is closed in finally, even if building an Approve throws.
     */
    private void getApprList() {
        Cursor cc = null;

        try {
            List<Approve> list = new ArrayList<>();
            cc = mDB.rawQuery("select * from Approval ORDER BY _ID", null);
            cc.moveToFirst();
            Approve appr;

            while (!cc.isAfterLast()) {
                appr = new Approve(cc);
                cc.moveToNext();
                list.add(appr);
            }

            ApproveAdapter.getInstance(this).updateAdapter(list);
        } finally {
            if (cc != null) {
                cc.close();
            }
        }
    }

    /**
     * Maps null to "" so that bindString never receives null; non-null text is returned unchanged.
     */
    public String getLineNotNull(String line) {
        return (line == null) ? "" : line;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_approval;
    }
}
