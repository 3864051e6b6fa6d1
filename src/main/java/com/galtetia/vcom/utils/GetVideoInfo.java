/*
 * Looks up one video by id in the background and, on success, opens the video detail screen.
 * doInBackground takes username, password and video id, posts them as a UTF-8 form to
 * URL_GET_SCANED_VIDEO and keeps the raw body in respondJSON. AsyncTask then runs onPostExecute on
 * the main thread; it parses that body into a VideoModel and hands the model to the
 * VideoAlbumAdapter instance. It then starts VideoDetailsActivity and finishes the current
 * activity. Any failure ends in a message dialog, and the current screen stays open.
 */
package com.galtetia.vcom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.VideoDetailsActivity;
import com.galtetia.vcom.adapter.VideoAlbumAdapter;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.model.VideoModel;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetVideoInfo extends VComAsyncTask implements StringConstant {

    /**
     * Filled from the execute arguments at the start of doInBackground.
     */
    String username, password, vid;

    /**
     * Written by doInBackground and parsed only when the result is true, so it is never parsed
     * while still null.
     */
    String respondJSON;

    /**
     * The activity is used for the network lookup, for starting the next screen, for finishing
     * itself and for showing dialogs.
     */
    public GetVideoInfo(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns true once any response body has been read, whatever its HTTP status; the JSON status
     * is judged later in onPostExecute. Returns false when there is no connection or when anything
     * throws.
     */
    @Override
    protected Boolean doInBackground(String... urls) {

        ConnectivityManager cm = (ConnectivityManager) mActivity
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active; calling isConnected on it
        // then throws inside the outer try, and the task returns false.
        NetworkInfo info = cm.getActiveNetworkInfo();

        try {
            if (info.isConnected()) {
                // The varargs are positional: index 0 is the username, 1 the password and 2 the
                // video id; an array shorter than three throws and the task returns false.
                username = urls[0];
                password = urls[1];
                vid = urls[2];

                try {
                    HttpParams customHttpParams = getCustomHttpParams();
                    HttpClient client = new DefaultHttpClient(customHttpParams);
                    HttpPost post = new HttpPost(URL_GET_SCANED_VIDEO);
                    List<NameValuePair> form = new ArrayList<>();
                    form.add(new BasicNameValuePair("username", username));
                    form.add(new BasicNameValuePair("password", password));
                    form.add(new BasicNameValuePair("id", vid));
                    // The form is URL-encoded as UTF-8, so non-ASCII credentials are carried
                    // intact.
                    post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
                    HttpResponse response = client.execute(post);
                    respondJSON = EntityUtils.toString(response.getEntity()).toString();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.e("Action", "onPostExectue");
        // A false result covers both a missing connection and a failed request, and both show the
        // timeout message.
        if (result) {
            JSONObject json;
            try {
                json = new JSONObject(respondJSON);
                // Succeeded and add video in album list
                if (json.getString("status").equals("1")) {

                    JSONObject jsonObject = json.getJSONObject("data");

                    VideoAlbumAdapter adapter;

                    // Each getter below throws JSONException when its key is missing or cannot be
                    // converted, which lands in the catch, so no screen opens with partial data.
                    VideoModel vm = new VideoModel(0, jsonObject.getString("video_id"),
                            jsonObject.getInt("cate_id"),
                            jsonObject.getString("thumb"),
                            jsonObject.getString("name"),
                            jsonObject.getString("url"),
                            jsonObject.getString("desc"),
                            jsonObject.getString("updated_at"),
                            jsonObject.getString("created_at"),
                            jsonObject.getString("duration"),
                            jsonObject.getString("start_time"),
                            jsonObject.getString("end_time"),
                            jsonObject.getString("lastview"),
                            jsonObject.getString("is_deleted"),
                            jsonObject.getString("user_id"),
                            jsonObject.getString("username"),
                            jsonObject.getString("like_count"),
                            jsonObject.getString("isliked"),
                            "true",
                            jsonObject.getString("realname"),
                            jsonObject.getBoolean("readOnly"),
                            null,
                            0);
                    // The model is placed on the adapter instance before the detail activity
                    // starts.
                    adapter = VideoAlbumAdapter.getInstance(mActivity, "");
                    adapter.setVideo(vm);

                    Intent i = new Intent(mActivity.getApplicationContext(),
                            VideoDetailsActivity.class);

                    // Ids "1" to "5" map to the same number; for example "3" gives 3, while "7"
                    // falls through and keeps 1.
                    int cate_type = 1;


                    // cate_id is read a second time as text for the mapping; a numeric 3 becomes
                    // "3" here.
                    String cate_id = jsonObject.getString("cate_id");

                    // Map the category id to the detail screen type, defaulting to 1
                    if (cate_id.equals("1")) {
                        cate_type = 1;
                    }
                    else if (cate_id.equals("2")) {
                        cate_type = 2;
                    }
                    else if (cate_id.equals("3")) {
                        cate_type = 3;
                    }
                    else if (cate_id.equals("4")) {
                        cate_type = 4;
                    }
                    else if (cate_id.equals("5")) {
                        cate_type = 5;
                    }
                    Log.d("WECOM LOG", "CatType: " + cate_type);

                    // The remaining extras are fixed: an empty title, a video number of -1 and the
                    // from-id flag set to true.
                    i.putExtra("cateType", cate_type);
                    i.putExtra("extra_title", "");
                    i.putExtra("extra_video_num", -1);
                    i.putExtra("extra_from_id", true);
                    mActivity.startActivity(i);
                    // Finishing after startActivity removes the current screen, so pressing back
                    // from the detail screen skips it.
                    mActivity.finish();

                } else {
                    showMessageDialog(mActivity.getString(R.string.qrcode_incorrect));
                }
            } catch (JSONException e) {
                // This also covers a body that is not JSON at all, such as an HTML error page.
                e.printStackTrace();
                showMessageDialog(mActivity.getString(R.string.qrcode_incorrect));
            }
        } else {
            showMessageDialog(mActivity.getString(R.string.timeout_tryagain));
        }

    }

}
