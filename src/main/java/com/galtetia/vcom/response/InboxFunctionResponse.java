/*
 * Holds a page of VNModel items with totals for pages and records, plus status and error.
 */
package com.galtetia.vcom.response;

import com.galtetia.vcom.model.VNModel;

import java.util.List;

public class InboxFunctionResponse {
    public String err;
    public int status;
    public List<VNModel> data;
    public int totalPages;
    public int totalRecords;
}
