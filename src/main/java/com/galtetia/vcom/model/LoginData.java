/*
 * Holds device and session ids plus office hour and department lists; its OfficeHrs is a separate
 * type from LandingData.OfficeHrs even though the fields are identical.
 */
package com.galtetia.vcom.model;

import java.util.List;

public class LoginData {
    public String deviceId;
    public String sessionId;
    public List<OfficeHrs> office_hours;
    public List<Department> department;

    public class OfficeHrs {
        public String from;
        public String to;
        public int day;
    }

    public class Department {
        public int id;
        public String name;
    }
}
