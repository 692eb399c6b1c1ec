/*
 * Declares only a log tag built from the class's simple name.
 */
package com.dorrenex.dorrenex.modules.jutbolapp;

public class CalendarManager
{
    private static final String TAG = CalendarManager.class.getSimpleName();
}
