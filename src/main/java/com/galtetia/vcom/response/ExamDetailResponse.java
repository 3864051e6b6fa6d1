/*
 * Holds a status plus an ExamDetail with a total and a list of image strings.
 */
package com.galtetia.vcom.response;

import java.util.List;

public class ExamDetailResponse {
    public int status;
    public ExamDetail data;

    /**
     * Non-static inner class, so creating one needs an enclosing ExamDetailResponse instance.
     */
    public class ExamDetail {
        public int total;
        public List<String> image;
    }

}
