/*
 * Holds a status, landing and employee data, version and link strings, a device id and an error.
 */
package com.galtetia.vcom.response;

import com.galtetia.vcom.model.EmployeeData;
import com.galtetia.vcom.model.LandingData;

public class LandingResponse {
    public int status;
    public LandingData data;
    public String latestVer;
    public String appLink;
    public EmployeeData employee;
    public String DeviceId;
    public String error;
}
