/*
 * Sends a bookmark change for one item as a multipart POST and returns true only for HTTP 200. The
 * execute arguments supply the URL and the item fields. Username and password come from
 * SharedPref, so they must be stored before this runs, or empty strings are sent. The response
 * body is read and discarded.
 */
package com.galtetia.vcom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtetia.vcom.constant.StringConstant;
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

public class SetBookmark extends VComAsyncTask implements StringConstant {

    /**
     * The context is used for the connectivity service and for the SharedPref lookup.
     */
    public SetBookmark(Context context) {
        mContext = context;
    }

    /**
     * Argument layout: 0 is the URL, 1 cateId, 2 contentTypeId, 3 id and 4 isBookmark; a shorter
     * array throws, is caught and gives false.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // When no network is active this is null, and the exception from isConnected is caught
            // below, giving false.
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info.isConnected()) {
                // Only spaces are escaped, so "a b" becomes "a%20b"; any other character that is
                // invalid in a URI makes HttpPost throw, which gives false.
                String url = urls[0].replace(" ", "%20");
                HttpParams customHttpParams = getCustomHttpParams();
                HttpClient client = new DefaultHttpClient(customHttpParams);
                HttpPost post = new HttpPost(url);

                // The listener ignores transferred bytes because this task reports no progress.
                CustomMultiPartEntity entity = new CustomMultiPartEntity(
                        new CustomMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                return;
                            }
                        }
                );

                // Initiate sending data
                StringBody cur_username = new StringBody(SharedPref.getInstance(mContext).getValue("username", ""), ContentType.DEFAULT_TEXT);
                // After clearLoginData these values are empty strings, and they are still sent.
                StringBody cur_password = new StringBody(SharedPref.getInstance(mContext).getValue("password", ""), ContentType.DEFAULT_TEXT);
                StringBody id = new StringBody(urls[3], ContentType.DEFAULT_TEXT);
                StringBody isBookmark = new StringBody(urls[4], ContentType.DEFAULT_TEXT);
                StringBody cateId = new StringBody(urls[1], ContentType.DEFAULT_TEXT);
                StringBody contentTypeId = new StringBody(urls[2], ContentType.DEFAULT_TEXT);

                // Pair data
                entity.addPart("username", cur_username);
                entity.addPart("password", cur_password);
                entity.addPart("cateId", cateId);
                entity.addPart("contentTypeId", contentTypeId);
                entity.addPart("id", id);
                entity.addPart("isBookmark", isBookmark);

                // Adding form data to http body
                post.setEntity(entity);

                // Making server call
                HttpResponse response = client.execute(post);
                int statusCode = response.getStatusLine().getStatusCode();

                // Reads the body to its end without keeping it; the outcome rests on the status
                // code alone.
                EntityUtils.toString(response.getEntity());
                // A 201 or a 302 gives false, while a 200 counts as success whatever its body
                // says.
                return statusCode == HttpStatus.SC_OK;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
