/*
 * Nests two public string fields two levels deep under data.
 */
package com.galtetia.vcom.response;

public class ForgotPwResponse {
    public ForgotPwData data;

    /**
     * Both nested classes are non-static inner classes, so each instance needs an enclosing
     * object.
     */
    public class ForgotPwData {
        public ForgotPwUrlData getForgetPasswordURL;
    }

    public class ForgotPwUrlData {
        public String forgetPasswordCompleted;
        public String forgetPasswordAuthorization;
    }
}
