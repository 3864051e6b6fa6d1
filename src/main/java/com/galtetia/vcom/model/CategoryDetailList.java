/*
 * Result holder with an error string, a status code and a payload carrying a total plus folder and
 * survey lists.
 */
package com.galtetia.vcom.model;

import java.util.List;

public class CategoryDetailList {
    public String error;
    public int status;
    public CategoryDetail data;

    public class CategoryDetail {
        public int total;
        public List<Category> folder;
        public List<Questionnaire> survey;
    }

}
