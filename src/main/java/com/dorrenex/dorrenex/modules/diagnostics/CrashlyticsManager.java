/*
 * Tags Crashlytics reports with the signed-in user: logUser reads the stored token and sets its
 * username as the user id, but only when that username is neither null nor empty, while init does
 * nothing.
 */
package com.dorrenex.dorrenex.modules.diagnostics;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.utils.StringUtils;

public class CrashlyticsManager
{
    public static void init(Context context)
    {
    }

    public static void logUser()
    {
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        if (!StringUtils.isNullOrEmpty(dorrenexToken.username))
        {
            FirebaseCrashlytics.getInstance().setUserId(dorrenexToken.username);
        }
    }
}
