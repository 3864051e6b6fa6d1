/*
 * Holds a status, a list of VNModel items and a list of FolderObj entries as public fields.
 */
package com.galtetia.vcom.response;

import com.galtetia.vcom.model.FolderObj;
import com.galtetia.vcom.model.VNModel;

import java.util.List;

public class CommonVNResponse {
    public int status;
    public List<VNModel> data;
    public List<FolderObj> folderList;
}
