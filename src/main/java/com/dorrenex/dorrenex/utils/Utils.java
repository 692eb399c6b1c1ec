/*
 * Static helpers for the app: date parsing and formatting that fall back to the current time, HTML
 * stripping, fixed version strings, local broadcasts, and comma-joined id lists that link
 * tournaments to games. The id-list helpers build on each other: setIdsGameFromString and
 * validateTournamentInGames both split through getIdsGameFromString. The two ranking filters scan
 * the list held by the shared GlobalData singleton at call time.
 */
package com.dorrenex.dorrenex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrenex.dorrenex.BuildConfig;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexGameTournament;
import com.dorrenex.dorrenex.models.DorrenexRankingGamer;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Utils
{
    private static final String TAG = "Utils";

    public static final String UPDATE_TIMELINE_FROM_SERVER = "update-timeline-from-server";

    private static Resources resources;

    public static final boolean isDorrenexAdmin() {

        // The stored username is compared against the admin name with equals called on the
        // username, so a null username throws instead of returning false.
        return Authentication.getDorrenexTokenFromStoredData().username.equals("dorrenex");
    }

    public static final Date isoDateToDate(String sdate) {

        // The pattern has no zone or fraction, so the input is read in the device's default zone,
        // and any trailing text such as a 'Z' is ignored because parse stops once the pattern is
        // matched.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date;
        try {
            date = format.parse(sdate);
        } catch (ParseException e) {
            Log.e(TAG, "error exception isoDateToDate()", e);
            DorrenexDiagnostics.LogException(TAG, e);
            // Unparseable input gives the current time, not null, so callers cannot tell a failure
            // apart except through the log.
            date = new Date();
        }
        return date;
    }


    public static final String dateToString(Date date, String opt_format) {

        // An empty format selects a pattern ending in a quoted 'Z', which is literal text; the
        // formatter still uses the default zone. A null format throws here.
        if (opt_format.isEmpty()) {
            opt_format = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        }
        SimpleDateFormat format = new SimpleDateFormat(opt_format);
        String str;
        try {
            str = format.format(date);
        } catch (Exception e) {
            Log.e(TAG, "error exception dateToString()", e);
            DorrenexDiagnostics.LogException(TAG, e);
            // If formatting throws, the current time is formatted with the same pattern instead.
            str = format.format(new Date());
        }
        return str;
    }


    public static final String stripHtml(String pText) {
        Spanned lSpanned;
        // From API 24 the overload with flags is used; older releases only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lSpanned = Html.fromHtml(pText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            lSpanned = Html.fromHtml(pText);
        }
        // toString keeps the visible text and drops the markup.
        return lSpanned.toString();
    }


    public static final String getAppVersion() {
        String app_ver = "2.10.1";
        String app_nem = "WorldCupEdition";

        String app_ver_nem = app_ver + "-" + app_nem;

        // With a version code of 57 the result is "2.10.1-WorldCupEdition build 57".
        int app_version_code = BuildConfig.VERSION_CODE;

        return String.format("%s build %s", app_ver_nem, app_version_code);
    }


    public static boolean isAlphaVersion() {

        // With the current fixed string, "2.10.1-worldcupedition" contains no "alpha", so this
        // returns false.
        String v = Utils.getShortAppVersion().toLowerCase();
        return v.contains("alpha");
    }


    public static void sendBroadcastMessage(Context context, String broadcastFilter, String message) {

        Intent intent = new Intent(broadcastFilter);
        // Receivers read the text under the "message" extra.
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public static List<String> getIdsGameFromString(String idsGamesDelimitedList) {

        List<String> idsGames = new ArrayList<>();

        if (idsGamesDelimitedList == null || idsGamesDelimitedList.isEmpty())
            return idsGames;

        // split keeps empty middle entries but drops trailing ones: "3,,5," gives "3", "" and "5";
        // spaces around ids are kept.
        String[] ids = idsGamesDelimitedList.split(",");
        // Copied into an ArrayList because the Arrays.asList view is fixed-size and
        // setIdsGameFromString adds to it.
        idsGames = new ArrayList<String>(Arrays.asList(ids));
        return idsGames;
    }


    public static String setIdsGameFromString(String idsGamesDelimitedList, int idGame) {
        String new_ids = String.valueOf(idGame);

        List<String> idsGames = getIdsGameFromString(idsGamesDelimitedList);

        // Duplicates are skipped: "3,5" with 5 stays "3,5", with 7 becomes "3,5,7"; null or empty
        // input gives just "7".
        if (!idsGames.contains(new_ids))
            idsGames.add(new_ids);

        return TextUtils.join(",", idsGames);
    }


    public static String setIdTournaments(List<DorrenexGameTournament> tournaments) {
        List<Object> idsTournaments = new ArrayList<>();

        if (tournaments.size() > 0) {
            for (DorrenexGameTournament tournament :
                    tournaments) {
                idsTournaments.add(tournament.idTournament());
            }
        }
        // An empty list joins to "".
        return TextUtils.join(",", idsTournaments);
    }


    public static final List<DorrenexGameTournament> validateTournamentInGames(List<DorrenexGameTournament> listTournaments, String idGameStr) {
        List<DorrenexGameTournament> tEnd = new ArrayList<>();

        for (DorrenexGameTournament t :
                listTournaments) {
            List<String> tourInGames = getIdsGameFromString(t.idGames);
            // "-1" acts as a wildcard that keeps every tournament; other ids must match exactly,
            // so " 5" does not match "5".
            if (idGameStr.equals("-1")) {
                tEnd.add(t);
            } else if (tourInGames.contains(idGameStr)) {
                tEnd.add(t);
            }
        }
        return tEnd;
    }


    public static final String getShortAppVersion() {
        String app_ver = "2.10.1";
        String app_nem = "WorldCupEdition";

        return app_ver + "-" + app_nem;
    }

    public static String getNameByTournamentId(List<DorrenexGameTournament> listTournaments, int tournamentId) {
        for (DorrenexGameTournament t :
                listTournaments) {
            // The first tournament with a matching id wins; null means none matched.
            if (t.idTournament == tournamentId)
                return t.tournamentName;
        }
        return null;
    }


    public static List<DorrenexRankingGamer> filterRankingGamerByTournament(int tournamentId) {
        List<DorrenexRankingGamer> data = new ArrayList<>();
        // Matches keep the order of the shared list.
        List<DorrenexRankingGamer> rankings = GlobalData.getInstance().getDorrenexRankingGamerList();
        for (DorrenexRankingGamer ranking : rankings
        ) {
            int tId = ranking.idTournament;
            if (tId == tournamentId)
                data.add(ranking);
        }
        return data;
    }


    public static List<DorrenexRankingGamer> filterRankingGamerByTournamentAndGame(int tournamentId, int gameId) {
        List<DorrenexRankingGamer> data = new ArrayList<>();
        List<DorrenexRankingGamer> rankings = GlobalData.getInstance().getDorrenexRankingGamerList();
        for (DorrenexRankingGamer ranking : rankings
        ) {
            int tId = ranking.idTournament;
            int gId = ranking.idGame;
            // Both the tournament and the game must match.
            if (tId == tournamentId && gId == gameId) data.add(ranking);
        }
        return data;
    }

}
