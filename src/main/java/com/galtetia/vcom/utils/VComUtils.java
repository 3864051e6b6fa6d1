/*
 * Builds HTTP parameters that carry only a 12000 ms connection timeout.
 */
package com.galtetia.vcom.utils;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class VComUtils {

    /**
     * Each call returns a new params object with no socket timeout set.
     */
    public HttpParams getCustomHttpParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 12000);
        return params;
    }

}
