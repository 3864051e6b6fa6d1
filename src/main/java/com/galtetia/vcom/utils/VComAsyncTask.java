package com.galtetia.vcom.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galtetia.vcom.R;

import org.apache.http.params.HttpParams;

/**
 * Base of the server calls that run off the main thread (GetVideoInfo, SetBookmark, SubmitLike).
 * A subclass sets mContext or mActivity in its constructor.
 */
public abstract class VComAsyncTask extends AsyncTask<String, Integer, Boolean> {

    protected Context mContext;
    protected Activity mActivity;

    protected HttpParams getCustomHttpParams() {
        return new VComUtils().getCustomHttpParams();
    }

    protected void showMessageDialog(String message) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton(mActivity.getString(R.string.ok), null)
                .create()
                .show();
    }
}
