/*
 * Posts a like for one video id as a multipart form with the stored username and password, and
 * returns true for HTTP 200. While the upload runs, the entity's listener turns bytes sent into a
 * percentage and publishes it as progress. It divides by totalSize, which is measured after the
 * parts are added and before the request runs. The response body is kept in respondJSON.
 */
package com.galtetia.vcom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtetia.vcom.sharedpref.SharedPref;
import com.bravalin.widget.CustomMultiPartEntity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SubmitLike extends VComAsyncTask {

    /**
     * Content length of the multipart entity, used as the divisor for progress percentages.
     */
    long totalSize;

    /**
     * Holds the full response body whatever the status code.
     */
    String respondJSON;

    public SubmitLike(Context context) {
        mContext = context;
    }

    /**
     * Argument layout: 0 is the URL, with spaces escaped as %20, and 1 is the video id.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info.isConnected()) {
                String url = urls[0].replace(" ", "%20");
                HttpParams customHttpParams = getCustomHttpParams();
                HttpClient client = new DefaultHttpClient(customHttpParams);
                HttpPost post = new HttpPost(url);
                CustomMultiPartEntity entity = new CustomMultiPartEntity(
                        new CustomMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // Float division keeps fractions before the cast truncates; 250 of
                                // 1000 bytes gives (250 / 1000f) * 100 = 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        }
                );

                // Initiate sending data
                StringBody username = new StringBody(SharedPref.getInstance(mContext).getValue("username", ""), ContentType.DEFAULT_TEXT);
                StringBody password = new StringBody(SharedPref.getInstance(mContext).getValue("password", ""), ContentType.DEFAULT_TEXT);
                StringBody video_id = new StringBody(urls[1], ContentType.DEFAULT_TEXT);

                // Pair data
                entity.addPart("username", username);
                entity.addPart("password", password);
                entity.addPart("video_id", video_id);
                // Adding form data to http body
                post.setEntity(entity);
                // Set after every part has been added, so it includes all of them, and before
                // execute, because transferred is called while execute sends the body.
                totalSize = entity.getContentLength();

                // Making server call
                HttpResponse response = client.execute(post);
                int statusCode = response.getStatusLine().getStatusCode();

                respondJSON = EntityUtils.toString(response.getEntity()).toString();
                // Any status other than 200 gives false, even though the body was already read.
                return statusCode == HttpStatus.SC_OK;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
