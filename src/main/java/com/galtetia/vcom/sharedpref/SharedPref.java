/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance. Typed setValue
 * and getValue overloads store strings and primitives under keys. List values are stored as JSON
 * array text, so a list written with setListValue must be read back with getListValue.
 * clearLoginData blanks the session keys, including the username and password that SetBookmark and
 * SubmitLike read when they build their requests.
 */
package com.galtetia.vcom.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtetia.vcom.constant.StringConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPref implements StringConstant {

    /**
     * Created by the first getInstance call and then reused, keeping the context passed on that
     * first call.
     */
    private static SharedPref Singleton;

    public int countNum = 0;

    private SharedPreferences mPreferences;
    private Context mContext;

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static SharedPref getInstance(Context context) {

        if (Singleton == null) {
            Singleton = new SharedPref(context);
        }

        return Singleton;
    }

    /**
     * The constructor is public, so getInstance can be bypassed, but every instance opens the same
     * named private file and sees the same data.
     */
    public SharedPref(Context context) {
        mContext = context;
        mPreferences = mContext.getApplicationContext().getSharedPreferences(
                "GalteTiaQTraining", Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a
     * getValue right after this already returns the new value.
     */
    public void setValue(String key, String value_str) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value_str);
        editor.apply();
    }

    public String getValue(String key, String default_str) {
        return mPreferences.getString(key, default_str);
    }

    public void setValue(String key, int value_int) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value_int);
        editor.apply();
    }

    /**
     * Reading a key that was stored as another type throws ClassCastException, so each key must
     * keep one type; checkResetTime, for example, is stored as a long.
     */
    public int getValue(String key, int default_int) {
        return mPreferences.getInt(key, default_int);
    }

    public void setValue(String key, long value_long) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, value_long);
        editor.apply();
    }

    public long getValue(String key, long default_long) {
        return mPreferences.getLong(key, default_long);
    }

    public void setValue(String key, float value_float) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(key, value_float);
        editor.apply();
    }

    public float getValue(String key, float default_float) {
        return mPreferences.getFloat(key, default_float);
    }

    public void setValue(String key, Boolean value_boolean) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value_boolean);
        editor.apply();
    }

    public Boolean getValue(String key, Boolean default_boolean) {
        return mPreferences.getBoolean(key, default_boolean);
    }


    // Get List Value
    public List<String> getListValue(String key, Boolean reverse) {

        // Returns a new list that is empty when the key is absent or its text is not a JSON array;
        // stored ["a","b","c"] read with reverse true gives [c, b, a].
        List<String> list_return = new ArrayList<String>();

        try {
            if (mPreferences.getString(key, null) != null) {
                JSONArray jsonArray = new JSONArray(mPreferences.getString(
                        key, null));

                for (int i = 0; i < jsonArray.length(); i++) {
                    // toString turns non-string elements into text, so a stored number 5 comes
                    // back as "5".
                    list_return.add(jsonArray.get(i).toString());
                }

                // The reversal affects only the returned list, not the stored value.
                if (reverse) {
                    Collections.reverse(list_return);
                }

            }
        } catch (JSONException e) {

        }

        return list_return;
    }

    // Set List value
    public void setListValue(String key, List<String> list) {

        SharedPreferences.Editor editor = mPreferences.edit();
        // Each list entry becomes one array element, and the whole array replaces any earlier
        // value under the key as a single string.
        JSONArray jsonArray = new JSONArray(list);
        editor.putString(key, jsonArray.toString());
        editor.apply();
    }

    /**
     * Writes empty strings rather than removing keys, so afterwards getValue("token", null)
     * returns "" and not null; checkResetTime goes through the long overload so its stored type
     * stays long.
     */
    public void clearLoginData() {
        setValue("username", "");
        setValue("password", "");
        setValue("token", "");
        setValue("expired", "");
        setValue("timeCate1", "");
        setValue("timeCate2", "");
        setValue("timeCate3", "");
        setValue("timeCate4", "");
        setValue("timeCate5", "");
        setValue("timeCate6", "");
        setValue("checkResetTime", 0L);
    }

}
