/*
 * Holds a status and a list of VNModel items as public fields.
 */
package com.galtetia.vcom.response;

import com.galtetia.vcom.model.VNModel;

import java.util.List;

public class MyHistoryResponse {
    public int status;
    public List<VNModel> data;
}
