/*
 * Uploads one picked video with its title, description and folder id as a multipart POST, and
 * shows a percent bar while the body is sent. compressAndupload starts UploadTask. Its
 * onPreExecute shows the bar, doInBackground reads the whole video into memory, builds the body
 * with the stored username and password and posts it, and onPostExecute parses the JSON answer on
 * the main thread. The raw answer passes between those two steps in respondJSON, and totalSize
 * links the body size to the progress callback. A success message closes the owning activity once
 * it is dismissed.
 */
package com.galtetia.vcom.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.bravalin.widget.CustomMultiPartEntity;
import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.WeComActivity;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.model.UploadingUtilsResponse;
import com.galtetia.vcom.sharedpref.SharedPref;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a picked video, with its title, description and target folder, for the stored user
 * (multipart POST to URL_UPLOAD_VIDEO) and shows the progress.
 * Compressing needs the device's video encoder, which this host does not have: the compress step
 * is a plain pass-through and the picked video is uploaded as it is.
 */
public class UploadingUtils implements StringConstant {

    /**
     * The screen that owns the upload: it supplies the content resolver and the dialogs, and it is
     * finished after a successful upload.
     */
    private WeComActivity activity;
    private int folderId;
    private String title;
    private String desc;
    /**
     * Content address of the picked video. It is read through the activity's content resolver, and
     * its last path segment becomes the uploaded file name.
     */
    private Uri uri;

    public UploadingUtils(WeComActivity activity, int folderId, String title, String desc, Uri uri) {
        this.activity = activity;
        this.folderId = folderId;
        this.title = title;
        this.desc = desc;
        this.uri = uri;
    }

    public void compressAndupload() {
        // Pass-through: no video encoder here, so the picked video itself is uploaded.
        new UploadTask().execute();
    }

    /**
     * One instance runs per compressAndupload call; the String parameters of VComAsyncTask are not
     * used here.
     */
    private class UploadTask extends VComAsyncTask {

        private ProgressDialog progressDialog;
        private long totalSize;
        private String respondJSON;

        UploadTask() {
            // Both base fields point at the owning activity, so the base class's helpers have a
            // context and a screen to work with.
            mContext = activity;
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.plz_wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Progress is shown as a percent from 0 to 100, and the user cannot cancel it.
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpClient client = new DefaultHttpClient(getCustomHttpParams());
                HttpPost post = new HttpPost(URL_UPLOAD_VIDEO);
                CustomMultiPartEntity entity = new CustomMultiPartEntity(
                        new CustomMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // Turns the bytes written so far into a percent of totalSize:
                                // 2,500,000 of 10,000,000 bytes gives 25. The float division keeps
                                // the fraction from rounding to 0 before it is multiplied by 100.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        }
                );

                ContentType text = ContentType.create("text/plain", "UTF-8");
                String fileName = uri.getLastPathSegment();
                // The server always gets an .mp4 name: a segment such as 1234 becomes 1234.mp4,
                // while clip.mp4 stays as it is.
                if (!fileName.endsWith(".mp4")) {
                    fileName = fileName + ".mp4";
                }
                // The credentials come from the stored preferences and are empty strings when none
                // are saved.
                entity.addPart("username", new StringBody(SharedPref.getInstance(mContext).getValue("username", ""), text));
                entity.addPart("password", new StringBody(SharedPref.getInstance(mContext).getValue("password", ""), text));
                entity.addPart("folderId", new StringBody(String.valueOf(folderId), text));
                entity.addPart("title", new StringBody(title, text));
                entity.addPart("description", new StringBody(desc, text));
                entity.addPart("file", new ByteArrayBody(readVideo(), ContentType.create("video/mp4"), fileName));
                // Measured after every part is added and before the post runs, so the progress
                // callback divides by the full body size.
                totalSize = entity.getContentLength();
                post.setEntity(entity);

                HttpResponse response = client.execute(post);
                // The body is kept as text and parsed later, in onPostExecute on the main thread.
                respondJSON = EntityUtils.toString(response.getEntity());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Copies the whole video into a byte array in 8 KB chunks, so memory use grows with the
         * file size; the stream is closed even when a read fails.
         */
        private byte[] readVideo() throws IOException {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            return out.toByteArray();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            UploadingUtilsResponse response = null;
            // A failed post skips parsing. A body that is not valid JSON also leaves response
            // null, and both cases show the timeout message.
            if (result) {
                try {
                    response = new Gson().fromJson(respondJSON, UploadingUtilsResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            if (response == null) {
                activity.showMessageDialog(activity, activity.getString(R.string.timeout_tryagain));
                return;
            }
            Integer status = response.getStatus();
            // Status 1 is success and 2 is a refused login; any other status, or none, shows the
            // server's own message.
            if (status != null && status == 1) {
                // Closes the upload screen once the message is dismissed.
                new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                        .setMessage(activity.getString(R.string.upload_success))
                        .setPositiveButton(activity.getString(R.string.ok), null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Finishing here takes the user off the upload screen only after
                                // they have read the success message.
                                activity.finish();
                            }
                        })
                        .create().show();
            } else if (status != null && status == 2) {
                activity.showLoginFailDialog();
            } else {
                activity.showMessageDialog(activity, response.getMsg());
            }
        }
    }
}
