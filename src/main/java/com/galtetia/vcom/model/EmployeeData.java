/*
 * Keeps an employee's company, region, area and building codes and names in step with SharedPref,
 * under keys that match the field names. The constructor loads eight of the values, save writes
 * the current fields back, and clearData blanks the stored entries. The key strings must therefore
 * stay identical across all three methods.
 */
package com.galtetia.vcom.model;

import android.content.Context;

import com.galtetia.vcom.sharedpref.SharedPref;

public class EmployeeData {
    public String StaffID;
    public String CompanyCode;
    public String CompanyName;
    public String RegionCode;
    public String RegionName;
    public String AreaCode;
    public String AreaName;
    public String BuildingCode;
    public String BuildingName;

    /**
     * A missing key loads as an empty string, never as null.
     */
    public EmployeeData(Context context) {
        CompanyCode = SharedPref.getInstance(context).getValue("CompanyCode", "");
        CompanyName = SharedPref.getInstance(context).getValue("CompanyName", "");
        RegionCode = SharedPref.getInstance(context).getValue("RegionCode", "");
        RegionName = SharedPref.getInstance(context).getValue("RegionName", "");
        AreaCode = SharedPref.getInstance(context).getValue("AreaCode", "");
        AreaName = SharedPref.getInstance(context).getValue("AreaName", "");
        BuildingCode = SharedPref.getInstance(context).getValue("BuildingCode", "");
        BuildingName = SharedPref.getInstance(context).getValue("BuildingName", "");
    }

    /**
     * Writes empty strings instead of removing keys, so a later constructor call reads "" for each
     * one, just as on a first run. The fields of this instance are left unchanged.
     */
    public void clearData(Context context) {
        SharedPref.getInstance(context).setValue("StaffID", "");
        SharedPref.getInstance(context).setValue("CompanyCode", "");
        SharedPref.getInstance(context).setValue("CompanyName", "");
        SharedPref.getInstance(context).setValue("RegionCode", "");
        SharedPref.getInstance(context).setValue("RegionName", "");
        SharedPref.getInstance(context).setValue("AreaCode", "");
        SharedPref.getInstance(context).setValue("AreaName", "");
        SharedPref.getInstance(context).setValue("BuildingCode", "");
        SharedPref.getInstance(context).setValue("BuildingName", "");
    }

    /**
     * Writes all nine fields, including StaffID. A field that is still null is handed to setValue
     * as null.
     */
    public void save(Context context) {
        SharedPref.getInstance(context).setValue("StaffID", StaffID);
        SharedPref.getInstance(context).setValue("CompanyCode", CompanyCode);
        SharedPref.getInstance(context).setValue("CompanyName", CompanyName);
        SharedPref.getInstance(context).setValue("RegionCode", RegionCode);
        SharedPref.getInstance(context).setValue("RegionName", RegionName);
        SharedPref.getInstance(context).setValue("AreaCode", AreaCode);
        SharedPref.getInstance(context).setValue("AreaName", AreaName);
        SharedPref.getInstance(context).setValue("BuildingCode", BuildingCode);
        SharedPref.getInstance(context).setValue("BuildingName", BuildingName);
    }
}
