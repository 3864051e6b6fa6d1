/*
 * Holds either a VNModel or a FolderObj; each constructor sets one and leaves the other null.
 */
package com.galtetia.vcom.model;

public class CombineObj {
    public VNModel vn;
    public FolderObj folder;

    public CombineObj(VNModel vn) {
        this.vn = vn;
        this.folder = null;
    }

    public CombineObj(FolderObj folder) {
        this.vn = null;
        this.folder = folder;
    }
}
