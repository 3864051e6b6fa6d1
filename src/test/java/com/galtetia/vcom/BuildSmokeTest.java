package com.galtetia.vcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtetia.vcom.activity.WeComApp;

import org.apache.http.params.HttpConnectionParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Proves the build: the app starts under Robolectric and reads its resources from aapt's apk. */
@RunWith(WeComTestRunner.class)
public class BuildSmokeTest {

    @Test
    public void applicationStartsAndReadsItsResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WeComApp);
        assertEquals("WeCom", app.getString(R.string.app_name));
    }

    @Test
    public void httpClientComesFromMaven() {
        // android-all holds an old HttpConnectionParams too: the runner must take httpcore's.
        String source = HttpConnectionParams.class.getProtectionDomain().getCodeSource().getLocation().toString();
        assertTrue(source, source.contains("httpcore"));
    }
}
