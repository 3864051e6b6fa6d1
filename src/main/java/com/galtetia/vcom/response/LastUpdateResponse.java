/*
 * Holds a status, a URL string and a LastCate made of per-category flags and counts.
 */
package com.galtetia.vcom.response;

public class LastUpdateResponse {
    public int status;
    public LastCate data;
    public String pwURL;

    public class LastCate {
        public boolean cate1;
        public boolean cate2;
        public boolean cate3;
        public boolean cate4;
        public boolean cate5;
        public boolean cate6;
        /**
         * Unlike the boolean flags around it, cate7 is an int.
         */
        public int cate7;
        public boolean cate8;

        public int cat3count;
        public int cat5count;
    }
}
