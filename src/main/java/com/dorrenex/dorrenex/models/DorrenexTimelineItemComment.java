/*
 * Carries one comment on a timeline item, a user id, an ISO date string and parameters, and parses
 * the date through Utils.isoDateToDate.
 */
package com.dorrenex.dorrenex.models;

import com.dorrenex.dorrenex.utils.Utils;

import java.util.Date;

public class DorrenexTimelineItemComment {

    public String idUser;
    public String isoDate;
    public String parameters;

    public Date timestamp(){
        return Utils.isoDateToDate(isoDate);
    }
}
