/*
 * Holds a status, an error string and an HRCategory made of a job list and several string fields.
 */
package com.galtetia.vcom.response;

import java.util.List;

public class HRCategoryResponse {
    public HRCategory data;
    public int status;
    public String err;

    /**
     * Non-static inner class; an instance can only be made with an enclosing HRCategoryResponse.
     */
    public class HRCategory {
        public List<String> JobList;
        public String CivilianInsurance;
        public String MPF;
        public String EntryInsurance;
        public String EntryInsurance_AppId;
    }
}
