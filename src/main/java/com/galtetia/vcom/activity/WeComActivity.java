/*
 * Shared base for the app's screens: onCreate inflates the layout a subclass names, reads the
 * stored username and password, and opens the database, and later server calls send those
 * credentials as form parameters. Folder browsing runs in a loop: onItemCombineObjClick pushes a
 * folder onto mBackList and mFolderRows and calls requestVNList, whose response replaces the
 * FolderObj, VNTable2 and NoticePdfTable rows, and getCombineObjList then reads them back into the
 * CombineObjAdapter singleton. Since each load deletes the earlier rows, the tables hold one
 * folder at a time, and going back asks the server again. Content rows open a detail, exam or
 * questionnaire screen, a passcode dialog, or an image dialog.
 */
package com.galtetia.vcom.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.exam.ExamPreviewActivity;
import com.galtetia.vcom.activity.login.LoginActivity;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.constant.DBConstant;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.db.VComDB;
import com.galtetia.vcom.dialog.PasscodeDialog;
import com.galtetia.vcom.model.BackObj;
import com.galtetia.vcom.model.CombineObj;
import com.galtetia.vcom.model.EmployeeData;
import com.galtetia.vcom.model.FolderObj;
import com.galtetia.vcom.model.NoticePdfObj;
import com.galtetia.vcom.model.VNModel;
import com.galtetia.vcom.response.CommonVNResponse;
import com.galtetia.vcom.sharedpref.SharedPref;
import com.bravalin.volley.GsonRequest;
import com.bravalin.volley.Request;
import com.bravalin.volley.TextRequest;
import com.bravalin.volley.VolleySingleton;
import com.bravalin.widget.TouchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: stored login, database, dialogs, navigation and the folder/content lists
 * shared by the category screens through CombineObjAdapter.
 */
public abstract class WeComActivity extends FragmentActivity implements View.OnClickListener, StringConstant {

    /**
     * Read once in onCreate and empty when no login is stored; the requests below send them as
     * they are.
     */
    protected String loginUsername, loginPassword;
    /**
     * Opened readable in onCreate; getDB later swaps in the writable handle from the same helper.
     */
    protected SQLiteDatabase mDB;
    // Subclasses set it before super.onCreate, so onCreate leaves it alone.
    protected int mCateId = -1;
    // Opened folders in order; the last one is on screen, empty means the category root.
    protected ArrayList<BackObj> mBackList = new ArrayList<>();
    // The folder rows behind mBackList; subclasses only pop mBackList, so this is trimmed to it.
    private ArrayList<CombineObj> mFolderRows = new ArrayList<>();
    /**
     * At most one notice dialog is kept: noticeDialogShow dismisses the old one before showing the
     * next.
     */
    protected Dialog noticeDialog;
    /**
     * Built on first use and reused, so repeated loadingDialogShow calls show one non-cancellable
     * dialog.
     */
    private ProgressDialog loadingDialog;

    /**
     * A subclass returning 0 gets no content view set by onCreate.
     */
    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        // Read after super.onCreate but before any subclass code that follows its own
        // super.onCreate call, so subclasses can use them in onCreate.
        loginUsername = SharedPref.getInstance(this).getValue("username", "");
        loginPassword = SharedPref.getInstance(this).getValue("password", "");
        mDB = VComDB.getInstance(getApplicationContext()).getReadableDatabase();
    }

    /**
     * VideoDetailsActivity closes mDB when it ends, so database work opens it again first.
     */
    private SQLiteDatabase getDB() {
        // Assigns mDB as well as returning it, so code that reads mDB afterwards uses the reopened
        // handle.
        mDB = VComDB.getInstance(getApplicationContext()).getWritableDatabase();
        return mDB;
    }

    @Override
    public void onClick(View v) {
        // Only the shared back and home buttons are handled; a subclass with its own buttons
        // overrides this, as FullScreenAdActivity does.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_home:
                reachMainPage();
                break;
        }
    }

    public void noticeDialogShow(String msg) {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        noticeDialog = ProgressDialog.show(this, null, msg);
    }

    public void loadingDialogShow() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.plz_wait));
            loadingDialog.setCancelable(false);
        }
        // Keeps a second call from showing the dialog again while it is already visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void loadingDialogDismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showMessageDialog(Context context, String msg) {
        showMessageTitleDialog(context, null, msg);
    }

    public void showMessageTitleDialog(Context context, String title, String msg) {
        // A null title gives a message-only dialog; the OK button just closes it.
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok), null)
                .create().show();
    }

    public void showBackMsg(String msg) {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> reachMainPage())
                .setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }

    public void showLoginFailDialog() {
        // Not cancellable, so the user must press OK, which logs out with no reset link.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(getString(R.string.login_data_fail_tryagain))
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> logout(null))
                .setCancelable(false)
                .create().show();
    }

    public void reachMainPage() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP finishes the screens stacked above an existing HomeActivity in the task, and
        // this screen finishes too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_check_adv", false);
        startActivity(intent);
        finish();
    }

    public void reachBrowser(String url) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_KEY_URL, url);
        startActivity(intent);
    }

    /**
     * Forgets the stored login and opens the login screen, which opens pwURL when one is given.
     */
    public void logout(String pwURL) {
        // Both stores are cleared before LoginActivity starts, so it finds no stored login to
        // reuse.
        SharedPref.getInstance(this).clearLoginData();
        new EmployeeData(this).clearData(this);
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK ends every screen of the task, so Back cannot return to a
        // logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isApproval", false);
        intent.putExtra("resetPW", pwURL != null ? pwURL : "");
        startActivity(intent);
        finish();
    }

    public void sendTrackerEvent(String screenClass, String screenName, String otherId) {
        // The device id and employee data are read afresh on each event rather than cached.
        WeComApp.vcomTrackerEvent(screenClass, screenName, otherId,
                SharedPref.getInstance(this).getValue("DeviceId", ""), loginUsername, new EmployeeData(this));
    }

    public void setViewed(String tag) {
        // Stores the current time in milliseconds as a string under tag.
        SharedPref.getInstance(this).setValue(tag, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Loads one folder of a category (the root for -1; on back, the folder now on top of
     * mBackList), stores it and shows it.
     */
    public void requestVNList(final TextView tvTitle, boolean isBack, int folderId, String title, String catName, final int cateId) {
        // On back the caller has already popped mBackList, so its top is the folder to show; e.g.
        // with [A, B] popped to [A], folder A and its title are loaded. With an empty list the
        // passed folderId and title stand.
        if (isBack && mBackList.size() > 0) {
            BackObj back = mBackList.get(mBackList.size() - 1);
            folderId = back.folderId;
            title = back.title;
        }
        // Drops rows for folders no longer in mBackList; e.g. sizes 1 and 2 remove one row, so A's
        // row becomes current, and at the root the adapter gets null.
        while (mFolderRows.size() > mBackList.size()) {
            mFolderRows.remove(mFolderRows.size() - 1);
        }
        CombineObjAdapter.getInstance(this).setCurrentCombineObj(mFolderRows.isEmpty() ? null : mFolderRows.get(mFolderRows.size() - 1));
        if (tvTitle != null) {
            // A null title, as at the category root, shows the category name instead.
            tvTitle.setText(title != null ? title : catName);
        }

        // The URL carries the category and folder ids; a network error dismisses the loading
        // dialog and asks the user to retry.
        GsonRequest<CommonVNResponse> request = new GsonRequest<>(
                Request.Method.POST,
                String.format(URL_GET_VN_LIST, cateId, folderId),
                new TypeToken<CommonVNResponse>() {},
                error -> {
                    // Skips dialogs when the screen is already closing, where showing them could
                    // fail.
                    if (!isFinishing()) {
                        loadingDialogDismiss();
                        showMessageDialog(WeComActivity.this, getString(R.string.conn_fail_tryagain));
                    }
                });
        request.setBackendListener(new GsonRequest.BackendListener<CommonVNResponse>() {
            @Override
            public void beforeLoad(CommonVNResponse response) {
            }

            @Override
            public void onLoad(CommonVNResponse response) {
                if (isFinishing()) {
                    return;
                }
                loadingDialogDismiss();
                // Status 1 is success; status 2 means the stored login was refused and leads to
                // logout; a null response or any other status is treated as a connection failure.
                if (response != null && response.status == 1) {
                    insertFolderTable(response.folderList);
                    insertVNTable(response.data);
                    // Folders and contents are written before the read, so the list shows exactly
                    // this response; category 1 uses the INSTANT_NEWS list type.
                    getCombineObjList(cateId == 1 ? CombineObjAdapter.INSTANT_NEWS : CombineObjAdapter.NORMAL, true);
                } else if (response != null && response.status == 2) {
                    showLoginFailDialog();
                } else {
                    showMessageDialog(WeComActivity.this, getString(R.string.conn_fail_tryagain));
                }
            }
        });
        request.addParam("username", loginUsername).addParam("password", loginPassword);
        VolleySingleton.getInstance(this).addQueue(request);
    }

    /**
     * Binds values to placeholders 1 to n in the order given, so the argument order must match the
     * columns in sql.
     */
    private void insert(SQLiteDatabase db, String sql, Object... values) {
        SQLiteStatement statement = db.compileStatement(sql);
        for (int i = 0; i < values.length; i++) {
            DatabaseUtils.bindObjectToProgram(statement, i + 1, values[i]);
        }
        statement.executeInsert();
        statement.close();
    }

    private void insertFolderTable(List<FolderObj> list) {
        SQLiteDatabase db = getDB();
        // The delete and every insert share one transaction: if any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, leaving the earlier
        // rows.
        db.beginTransaction();
        try {
            db.delete("FolderObj", null, null);
            if (list != null) {
                for (FolderObj f : list) {
                    insert(db, DBConstant.INSERT_FOLDER_TABLE, FolderObj.getIntegerNotNull(f.folderId),
                            FolderObj.getValueNotNull(f.folderName), FolderObj.getValueNotNull(f.folderDate),
                            FolderObj.getValueNotNull(f.folderCreator), FolderObj.getValueNotNull(f.folderThumb),
                            FolderObj.getIntegerNotNull(f.albumId), FolderObj.getValueNotNull(f.albumName),
                            FolderObj.getValueNotNull(f.albumDate), FolderObj.getValueNotNull(f.albumCreator),
                            FolderObj.getValueNotNull(f.albumThumb));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the stored contents (and their notice links) with list.
     */
    public void insertVNTable(List<VNModel> list) {
        SQLiteDatabase db = getDB();
        db.beginTransaction();
        try {
            // Both tables are emptied together so notice links of contents no longer listed do not
            // stay behind.
            db.delete("VNTable2", null, null);
            db.delete("NoticePdfTable", null, null);
            if (list != null) {
                for (VNModel vn : list) {
                    // Arguments follow INSERT_VN_TABLE's column order; image lists are joined with
                    // ";;" when present, else the model's imgList string is stored.
                    insert(db, DBConstant.INSERT_VN_TABLE, vn.cateId, vn.id, VNModel.getIntegerNotNull(vn.contentTypeId),
                            vn.desc, vn.name, vn.video_modifiedOn, vn.video_url, vn.video_thumb,
                            vn.video_createdByRealName, vn.video_readOnly, vn.video_isLiked, vn.video_ready,
                            vn.video_likeCount, vn.video_viewCount, vn.video_duration,
                            vn.questionnaireUrl, vn.questionnaireType, vn.questionnaireRefNo, vn.questionnairePassCode,
                            vn.passingRate, vn.totalMark, VNModel.getIntegerNotNull(vn.examMode), vn.isTimeBar,
                            vn.notice_effectiveDate, vn.notice_refNo,
                            vn.notice_imgList != null ? TextUtils.join(";;", vn.notice_imgList) : vn.imgList,
                            vn.notice_deptName, vn.tags, vn.isBookmark, vn.modifiedOn, vn.viewDate,
                            vn.location, vn.isActive, vn.isCompleted, vn.isInbox, vn.isExpired, vn.followupDeadline,
                            vn.referContentId, vn.referContentTypeId, vn.referCategoryID);
                    if (vn.notice_urlList != null) {
                        for (NoticePdfObj pdf : vn.notice_urlList) {
                            // Each link row is keyed by its content's id, which getNoticePdfList
                            // later queries by.
                            insert(db, DBConstant.INSERT_NOTICE_PDF_TABLE, vn.id, pdf.informationDesc, pdf.informationUrl, pdf.seq);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Shows the stored folders (when withFolders) and then the stored contents; type is one of
     * CombineObjAdapter's list types.
     */
    public void getCombineObjList(int type, boolean withFolders) {
        SQLiteDatabase db = getDB();
        List<CombineObj> list = new ArrayList<>();
        Cursor cursor;
        // Folders go in first, so they come before the contents in the list.
        if (withFolders) {
            cursor = db.rawQuery(DBConstant.SELECT_FOLDER_TABLE, null);
            while (cursor.moveToNext()) {
                list.add(new CombineObj(new FolderObj(cursor)));
            }
            cursor.close();
        }
        // Contents follow in the order the stored SELECT returns them.
        cursor = db.rawQuery(DBConstant.SELECT_VNTABLE, null);
        while (cursor.moveToNext()) {
            list.add(new CombineObj(new VNModel(cursor)));
        }
        cursor.close();
        // The adapter singleton receives a whole new list of this type each time.
        CombineObjAdapter.getInstance(this).updateAdapter(this, list, type);
    }

    public ArrayList<NoticePdfObj> getNoticePdfList(int vnId) {
        ArrayList<NoticePdfObj> list = new ArrayList<>();
        // Returns the link rows of one content id; an id with none gives an empty list.
        Cursor cursor = getDB().rawQuery(DBConstant.SQL.GET_NOTICE_PDF_TABLE_LIST,
                new String[]{String.valueOf(vnId)});
        while (cursor.moveToNext()) {
            list.add(new NoticePdfObj(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * A folder row opens that folder; a content row opens the screen of its content type.
     */
    public void onItemCombineObjClick(String screen, TextView tvTitle, View view, int pos, String catName) {
        CombineObj obj = CombineObjAdapter.getInstance(this).getItem(pos);
        // A position with no item is ignored.
        if (obj == null) {
            return;
        }
        if (obj.folder != null) {
            // Both lists grow together, which the trim in requestVNList relies on to keep them in
            // step.
            mBackList.add(new BackObj(obj.folder.folderId, obj.folder.folderName));
            mFolderRows.add(obj);
            sendTrackerEvent(screen, obj.folder.folderName, null);
            loadingDialogShow();
            requestVNList(tvTitle, false, obj.folder.folderId, obj.folder.folderName, catName, mCateId);
            return;
        }
        VNModel vn = obj.vn;
        CombineObjAdapter.getInstance(this).setVNModel(vn);
        // The detail screens' trackers know the search list as 1001.
        int cateType = getString(R.string.category_search).equals(catName) ? 1001 : mCateId;
        // Joins the opened folder titles with slashes, e.g. folders "HR" then "Forms" give
        // "HR/Forms"; at the root the path is empty.
        StringBuilder path = new StringBuilder();
        for (BackObj back : mBackList) {
            path.append(path.length() > 0 ? "/" : "").append(back.title);
        }
        int type = VNModel.getIntegerNotNull(vn.contentTypeId);
        // Types 2, 3 and 8 are treated alike as videos.
        boolean isVideo = type == 2 || type == 3 || type == 8;
        // A passcode on a video or exam stops here; the PasscodeDialog gets kind 4 for an exam and
        // 2 for a video, plus the position and folder path.
        if ((isVideo || type == 4) && !TextUtils.isEmpty(vn.questionnairePassCode)) {
            new PasscodeDialog(this, vn.questionnairePassCode, pos, cateType, type == 4 ? 4 : 2, path.toString()).show();
            return;
        }
        Intent intent = null;
        // Notices (type 1) and videos get the same extras: the item's adapter position rather than
        // its id, and the folder path.
        if (type == 1 || isVideo) {
            intent = new Intent(this, type == 1 ? NoticeDetailsActivity.class : VideoDetailsActivity.class);
            intent.putExtra("extra_title", catName);
            intent.putExtra("extra_video_num", pos);
            intent.putExtra("extra_from_id", false);
            intent.putExtra("extra_folder_path", path.toString());
        } else if (type == 4) {
            intent = new Intent(this, ExamPreviewActivity.class);
            intent.putExtra("extra_pos", pos);
        } else if (type == 6) {
            intent = new Intent(this, QuestionnaireActivity.class);
            intent.putExtra("extra_title", catName);
            intent.putExtra("extra_video_id", String.valueOf(vn.id));
            intent.putExtra("extra_cate_id", vn.cateId);
            intent.putExtra("extra_url", vn.questionnaireUrl);
        } else if (type == 5) {
            // Images (type 5) open no screen: the view is tracked and counted, then shown in a
            // dialog from video_url, or from video_thumb when that is empty.
            sendTrackerEvent(screen, catName + "/" + vn.name, String.valueOf(vn.id));
            requestViewCount(vn.cateId, 5, vn.id);
            showImage(TextUtils.isEmpty(vn.video_url) ? vn.video_thumb : vn.video_url);
        }
        // Types not handled above (such as 7) start nothing.
        if (intent != null) {
            intent.putExtra("cateType", cateType);
            startActivity(intent);
        }
    }

    private void showImage(String url) {
        // The image dialog covers the screen with a translucent theme and closes only through its
        // button or Back.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.activity_notice_content);
        ((TouchImageView) dialog.findViewById(R.id.tiv_content_image)).setImageUrl(url, VolleySingleton.getInstance(this).getImageLoader());
        dialog.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    public void requestViewCount(int cateId, int contentTypeId, int id) {
        // No response handling is set here, so the count is sent without feedback to the user.
        VolleySingleton.getInstance(this).addQueue(new TextRequest(Request.Method.POST,
                String.format(URL_SET_VIEW_COUNT, cateId, contentTypeId, id))
                .addParam("username", loginUsername).addParam("password", loginPassword));
    }

    /**
     * Ids 7, 0 and any other unlisted value give null, which callers such as PlayerActivity pass
     * on as a title.
     */
    public String getCateById(int cateId) {
        switch (cateId) {
            case 1:
                return getString(R.string.category_news);
            case 2:
                return getString(R.string.category_managers);
            case 3:
                return getString(R.string.category_training);
            case 4:
                return getString(R.string.category_resource_sharing);
            case 5:
                return getString(R.string.category_questionnaire);
            case 6:
                return getString(R.string.category_album);
            case 8:
                return getString(R.string.category_intellectual);
            default:
                return null;
        }
    }

    public int convertDP(float value) {
        // Converts dp to pixels, rounding to the nearest pixel; e.g. 10dp at density 2.625 is
        // 26.25, plus 0.5 gives 26.75, cast to 26.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
