/*
 * Static accessors over the single private SharedPreferences file named "prefs". Every method
 * re-fetches the preferences and, for writes, a new editor into static fields. Writes go through
 * apply, so the in-memory value changes at once and the disk write follows later. Missing keys
 * give fixed defaults: "" for strings, false for LoginTrue, true for ExplorerFlag and "0" for
 * coordinates. Two keys hold JSON array text: the selected categories and the per-location
 * notification records that checkDurationNotification reads and rewrites.
 */
package com.draralio.pt.Preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.draralio.pt.Model.LocationMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preference {
    /**
     * Overwritten on every call, so it only ever refers to the most recently fetched instance; no
     * method relies on a value left by an earlier call.
     */
    public static SharedPreferences mPrefs;
    public static SharedPreferences.Editor prefsEditor;
    public static String getString(Context context, String key) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Returns "" when the key has never been written.
        return mPrefs.getString(key, "");
    }
    public static void setString (Context context, String text, String key) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        prefsEditor.putString(key, text);
        prefsEditor.apply();
    }
    /**
     * Removes every key in "prefs", including uid, LoginTrue, ftoken and the stored JSON arrays.
     */
    public static void clearKeepLogin(Context context)
    {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }





/**
 storing user id
 */
public static void setUserid(Context context, String uid) {
    mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    prefsEditor = mPrefs.edit();
    prefsEditor.putString("uid", uid);
    prefsEditor.apply();
}

    //    getting  user id
    public static String getUserid(Context context) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // An empty string means no uid has been stored yet.
        return mPrefs.getString("uid", "");
    }

    /**
     storing latitude
     */
    public static void setLatitude(Context context, Double latitude) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        // Stored as Double.toString text; a null latitude throws here.
        prefsEditor.putString("latt", latitude.toString());
        prefsEditor.apply();
    }

    // getting latitude
    public static Double getlatitude(Context context) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // The default "0" parses to 0.0; a stored "38.5" comes back as 38.5.
        return Double.valueOf(mPrefs.getString("latt", "0"));
    }

    /**
     storing longitude
     */
    public static void setLongitude(Context context, Double longitude) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        prefsEditor.putString("long", longitude.toString());
        prefsEditor.apply();
    }

    // getting longitude
    public static Double getlongitude(Context context) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // Same as getlatitude: the value is text written by setLongitude and parsed back, with 0.0
        // when none is stored.
        return Double.valueOf(mPrefs.getString("long", "0"));
    }


    public static String getStringImage(Context context) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return mPrefs.getString("image", "");
    }

    public static void setStringImage(Context context, String text) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        prefsEditor.putString("image", text);
        prefsEditor.apply();
    }

    public static String getStringName(Context context) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return mPrefs.getString("name", "");
    }

    public static void setStringName(Context context, String text) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        prefsEditor.putString("name", text);
        prefsEditor.apply();
    }

    public static String getStringEmail(Context context) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return mPrefs.getString("email", "");
    }

    public static void setStringEmail(Context context, String text) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        prefsEditor.putString("email", text);
        prefsEditor.apply();
    }

    public static String getStringFirebaseToken(Context context) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return mPrefs.getString("ftoken", "");
    }

    public static void setStringFirebaseToken(Context context, String text) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        prefsEditor.putString("ftoken", text);
        prefsEditor.apply();
    }

    /**
     * The token is removed from the "prefs" file only.
     */
    public static void clearFirebaseToken(Context context) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        mPrefs.edit().remove("ftoken").apply();
    }

    public static boolean getLoginFlag(Context context) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install reads as logged out.
        return mPrefs.getBoolean("LoginTrue", false);
    }

    public static void setLoginFlag(Context context, boolean flag) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        prefsEditor.putBoolean("LoginTrue", flag);
        prefsEditor.apply();
    }

    public static boolean getExplorerFlag(Context context) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Unlike LoginTrue, this flag defaults to true when it has never been set.
        return mPrefs.getBoolean("ExplorerFlag", true);
    }

    public static void setExplorerFlag(Context context, boolean flag) {
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        prefsEditor.putBoolean("ExplorerFlag", flag);
        prefsEditor.apply();
    }
    public static JSONArray getLocationCategories(Context context){
        JSONArray data = new JSONArray();
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        try {
            // An absent key parses "[]" into an empty array; malformed stored text prints the
            // exception and returns the empty array made above.
            data = new JSONArray(mPrefs.getString("SelectedCategories", "[]"));
            Log.e("Macro", ""+data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
    public static void setLocationCategories(Context context, JSONArray categories){
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        // Saved as JSON text so getLocationCategories can parse it back into a JSONArray.
        prefsEditor.putString("SelectedCategories",categories.toString());
        prefsEditor.apply();
    }
    /**
     * Throttles notifications per location id. Each stored record holds id, timer and timeStamp,
     * where timeStamp is epoch milliseconds kept as a string. Returns true and saves a fresh
     * record when the id is new or its wait has passed; otherwise, and on any JSON error, it
     * returns false.
     */
    public static boolean checkDurationNotification(LocationMode locationMode, Context context){
        mPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The editor is only applied on the two paths that return true; every other path writes
        // nothing.
        prefsEditor = mPrefs.edit();
        try {
            JSONArray data = new JSONArray(mPrefs.getString("notificationData", "[]"));
            Log.e("Macro", ""+data);
            // Set on any id match, so a listed id whose wait has not passed falls through to the
            // final return false.
            boolean listed = false;
            for(int i = 0; i<data.length(); i++){
                if(data.getJSONObject(i).getString("id").equals(locationMode.getId())){
                    listed = true;
                    long currentTime = System.currentTimeMillis();
                    long savedTime = Long.parseLong(data.getJSONObject(i).getString("timeStamp"));
                    // getDue_date() is treated as minutes; for example, 5 gives 300000 ms, so a
                    // record saved 200000 ms ago keeps returning false.
                    if(currentTime-savedTime >= locationMode.getDue_date()*60000){
                        JSONObject jo = new JSONObject();
                        jo.put("id", locationMode.getId());
                        jo.put("timer", locationMode.getDue_date());
                        jo.put("timeStamp", ""+System.currentTimeMillis());
                        // The new record is appended before the old one at index i is removed, so
                        // the fresh record ends up last and the array keeps one record for this
                        // id.
                        data.put(jo);
                        data.remove(i);
                        prefsEditor.putString("notificationData", data.toString());
                        prefsEditor.apply();
                        return true;
                    }
                }
            }
            // An id that is not yet listed gets its first record.
            if(!listed){
                JSONObject jo = new JSONObject();
                jo.put("id", locationMode.getId());
                jo.put("timer", locationMode.getDue_date());
                jo.put("timeStamp", ""+System.currentTimeMillis());
                data.put(jo);
                prefsEditor.putString("notificationData", data.toString());
                prefsEditor.apply();
                return true;
            }
        } catch (JSONException e) {
            // Any JSON error, such as a record without id or timeStamp, ends here and the method
            // returns false without saving.
            e.printStackTrace();
        }
        return false;
    }

}
