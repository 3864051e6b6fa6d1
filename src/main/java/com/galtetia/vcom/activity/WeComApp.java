/*
 * Application class that starts Firebase and tags Crashlytics reports with the stored device id
 * when one exists. It also holds two static analytics helpers: setupAppCenter sets the AppCenter
 * user id and starts AppCenter with its Analytics service, and vcomTrackerEvent records one
 * "screen" event in both New Relic and AppCenter Analytics.
 */
package com.galtetia.vcom.activity;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.model.EmployeeData;
import com.galtetia.vcom.sharedpref.SharedPref;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.Flags;
import com.microsoft.appcenter.analytics.Analytics;
import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;

public class WeComApp extends Application implements StringConstant {

    @Override
    public void onCreate() {
        super.onCreate();

        //Firebase init
        FirebaseApp.initializeApp(this);

        // Runs after FirebaseApp.initializeApp so that FirebaseCrashlytics.getInstance finds an
        // initialised default app.
        setupAnalytics();
    }

    public static void setupAppCenter(Application app, String id){
        // The user id is set before AppCenter starts with the Analytics service.
        AppCenter.setUserId(id);
        AppCenter.start(app, "<APP_CENTER_SECRET>", Analytics.class);
    }

    private void setupAnalytics() {
        SharedPref sp = SharedPref.getInstance(this);
        String deviceId = sp.getValue("DeviceId", "");

        // An empty or missing DeviceId leaves Crashlytics without a user id.
        if (!deviceId.isEmpty()) {
            FirebaseCrashlytics crashLytics = FirebaseCrashlytics.getInstance();
            crashLytics.setUserId(deviceId);
        }
    }

    /**
     * otherId is added as "id" only when non-null, and sso with the region, area and building
     * fields only when ed is non-null; sso itself is not null-checked.
     */
    public static void vcomTrackerEvent(String screen_class, String screen_name, String otherId, String deviceId, String sso, EmployeeData ed) {

        //NewRelic
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("screen_class", screen_class);
        attributes.put("screen_name", screen_name);
        attributes.put("deviceId", deviceId);

        if (otherId != null) {
            attributes.put("id", otherId);
        }

        if (ed != null) {
            attributes.put("SSO", sso);
            attributes.put("RegionName", ed.RegionName);
            attributes.put("RegionCode", ed.RegionCode);
            attributes.put("AreaName", ed.AreaName);
            attributes.put("AreaCode", ed.AreaCode);
            attributes.put("BuildingName", ed.BuildingName);
            attributes.put("BuildingCode", ed.BuildingCode);
        }


        // New Relic's user id is set to deviceId on every call, before the event is recorded.
        NewRelic.setUserId(deviceId);
        NewRelic.recordCustomEvent("screen", attributes);

        // AppCenter Analytics
        HashMap<String, String> properties = new HashMap<>();

        properties.put("screen_class", screen_class);
        properties.put("screen_name", screen_name);

        if (otherId != null) {
            properties.put("id", otherId);
        }

        if (ed != null) {
            properties.put("SSO",     sso);
            properties.put("RegionName", ed.RegionName);
            properties.put("RegionCode", ed.RegionCode);
            properties.put("AreaName", ed.AreaName);
            properties.put("AreaCode", ed.AreaCode);
            properties.put("BuildingName", ed.BuildingName);
            properties.put("BuildingCode", ed.BuildingCode);
        }

        Analytics.trackEvent("screen", properties, Flags.NORMAL);


    }

}
