/*
 * Holds a status, a list of Approve items and a message string.
 */
package com.galtetia.vcom.response;

import com.galtetia.vcom.model.Approve;

import java.util.List;

public class OutStandingListResponse {
    public int status;
    public List<Approve> list;
    public String msg;
}
