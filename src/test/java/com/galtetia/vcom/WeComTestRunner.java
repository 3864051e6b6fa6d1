package com.galtetia.vcom;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the app's tests. android-all holds 15 old org.apache.http classes; the
 * app uses the Maven httpclient. This runner leaves org.apache.http to the test class path (where
 * httpclient comes before android-all), so both never mix in one sandbox.
 */
public class WeComTestRunner extends RobolectricTestRunner {

    // The sandbox cache ignores package exclusions: the classes are named one by one as well.
    private static final String[] ANDROID_ALL_HTTP_CLASSES = {
            "conn.ConnectTimeoutException",
            "conn.scheme.HostNameResolver",
            "conn.scheme.LayeredSocketFactory",
            "conn.scheme.SocketFactory",
            "conn.ssl.AbstractVerifier",
            "conn.ssl.AllowAllHostnameVerifier",
            "conn.ssl.AndroidDistinguishedNameParser",
            "conn.ssl.BrowserCompatHostnameVerifier",
            "conn.ssl.SSLSocketFactory",
            "conn.ssl.SSLSocketFactory$NoPreloadHolder",
            "conn.ssl.StrictHostnameVerifier",
            "conn.ssl.X509HostnameVerifier",
            "params.CoreConnectionPNames",
            "params.HttpConnectionParams",
            "params.HttpParams",
    };

    public WeComTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        builder.doNotAcquirePackage("org.apache.http");
        for (String name : ANDROID_ALL_HTTP_CLASSES) {
            builder.doNotAcquireClass("org.apache.http." + name);
        }
        return builder.build();
    }
}
