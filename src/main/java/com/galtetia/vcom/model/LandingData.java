/*
 * Holds approval categories, a banner image and flag, office hours, further flags and a URL; the
 * Boolean flags start as false rather than null.
 */
package com.galtetia.vcom.model;

import java.util.List;

public class LandingData {

    public List<ApproveCate> approvalCategoryList;
    public Boolean bannerAlwaysOn = false;
    public String bannerImg;
    public List<OfficeHrs> office_hours;
    public Boolean isHRInfo = false;
    public Boolean isHomely = false;
    public String homelyURL;

    public class OfficeHrs {
        public String from;
        public String to;
        public int day;
    }
}
