/*
 * Holds a status, an error string and three counters.
 */
package com.galtetia.vcom.response;

public class InboxCountResponse {
    public int status;
    public CountItem data;
    public String err;

    public class CountItem {
        public int NonCompletedCount;
        public int NonReadNoticesCount;
        public int TrainingRecordCount;

        /**
         * Adds only the first two counters and leaves TrainingRecordCount out, so 2 and 3 give 5.
         */
        public int getCount() {
            return NonCompletedCount + NonReadNoticesCount;
        }
    }
}
