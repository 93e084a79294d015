/*
 * Stateless static helpers for the app's screens. Each wraps one Android or JDK call. The two that
 * can fail, date parsing and package lookup, catch the checked exception and return a fallback
 * value instead of throwing, so callers never handle exceptions.
 */
package com.garrovo.zhihuiyan.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Helper {

    /**
     * One shared tag, so all logv output can be filtered together.
     */
    private static final String TAG = "zhihuiyan";

    public static void logv(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which is why the null check comes before
        // isConnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to milliseconds. A string that does not parse gives 0, so it compares
     * as already past.
     */
    public static long dateToStamp(String date) {
        // A new format is made on each call because SimpleDateFormat is not thread-safe. It parses
        // in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = format.parse(date);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3dp at density 1.5
        // is 4.5, plus 0.5 gives 5.0, so the result is 5; 8dp at density 2.75 is 22.0, so the
        // result stays 22.
        return (int) (dp * density + 0.5f);
    }

    public static void hideSoftInputFromWindow(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token, so any attached view in the window works. Flag
        // 0 adds no extra hide conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The manifest's versionName, or "" when the package cannot be found.
     */
    public static String GetVersionNumber(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The package is looked up by its own name, so this fallback is only a guard for the
            // checked exception.
            return "";
        }
    }
}
