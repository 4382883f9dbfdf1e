/*
 * Reports an activity event through the ForestDataReport singleton. The use time is wrapped in a
 * JSON object and sent as a string payload; if building the JSON fails, the event is sent with a
 * null payload.
 */
package com.sydelix.montage.utils;

import android.content.Context;

import com.evvinor.bigdatasdk.ForestDataReport;
import com.evvinor.bigdatasdk.model.ActiveType;

import org.json.JSONException;
import org.json.JSONObject;

public class DataReportUtils {
    public static void reportActiveEvent(Context context, long useTime, ActiveType activeType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("useTime", useTime);
        } catch (JSONException e) {
            e.printStackTrace();
            // Nulling the object here sends the branch below down the null-payload path.
            jsonObject = null;
        }
        if(jsonObject == null) {
            ForestDataReport.getInstance().sendBootInfo(activeType, null);
        } else {
            ForestDataReport.getInstance().sendBootInfo(activeType, jsonObject.toString());
        }
    }
}
