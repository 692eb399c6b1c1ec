/*
 * Describes one ad contract as plain public fields, with the Action enum giving each action an int
 * code, URL being 1. GetUrlNow builds the asset address with a time-stamp query.
 */
package com.dorrenex.dorrenex.models;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DorrenexAdContract
{
    public enum Action
    {
        URL(1);
        private final int value;
        private Action(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }


    public Integer id;
    public Integer status;
    public Integer action;
    public Integer assetType;
    public String asset;
    public String data;

    public String GetUrlNow()
    {

        String result;

        Date date = Calendar.getInstance().getTime();
        // Local time to the second, so URLs built in different seconds differ and each carries a
        // 15-character stamp.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String strDate = dateFormat.format(date);

        result = String.format("%s?d=%s&s=a",this.asset,strDate);
        return result;
    }
}
