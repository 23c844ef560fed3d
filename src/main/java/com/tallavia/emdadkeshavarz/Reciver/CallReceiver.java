package com.tallavia.emdadkeshavarz.Reciver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.api.CallLogRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Times a call the app places to an expert. The app enables this receiver just before dialling
 * (SplashActivity disables it at every start). OFFHOOK starts the clock and the following IDLE
 * ends the call: the call is stored in call_log with State '0', sent with CallLogRequest, the
 * overlay service is stopped and the receiver disables itself again. A row the server does not
 * acknowledge stays '0' and NoConnectioonActivity sends it at the next start.
 */
public class CallReceiver extends BroadcastReceiver {
    /**
     * Static, because every broadcast reaches a new instance of a manifest receiver.
     */
    private static long callStartMillis = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // NEW_OUTGOING_CALL carries no state; only the phone state changes time the call.
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
            return;
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (callStartMillis == 0)
                callStartMillis = SystemClock.elapsedRealtime();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && callStartMillis > 0) {
            // Only an IDLE that follows an OFFHOOK ends a call; the clock is reset for the next.
            long callSeconds = (SystemClock.elapsedRealtime() - callStartMillis) / 1000;
            callStartMillis = 0;
            endCall(context, callSeconds);
        }
    }

    private void endCall(Context context, long callSeconds) {
        // The same keys NoConnectioonActivity reads back from call_log when it resends a row.
        Map<String, String> params = new HashMap<>();
        params.put("GroupId", Application.activityId);
        params.put(context.getString(R.string.ApplicantMobile), Application.preferences.getString(context.getString(R.string.mobile), "0"));
        params.put(context.getString(R.string.ExpertMobile), Application.currentExpert.getMobile());
        params.put(context.getString(R.string.ApplicantId), Application.preferences.getString(context.getString(R.string.UserId), "0"));
        params.put(context.getString(R.string.ExpertId), Application.currentExpert.getId());
        params.put(context.getString(R.string.CallTime), String.valueOf(callSeconds));

        Application.database.execSQL("INSERT INTO call_log (GroupId, ApplicantMobile, ExpertMobile, ApplicantId, ExpertId, CallTime, State) VALUES (?, ?, ?, ?, ?, ?, '0')",
                new Object[]{params.get("GroupId"),
                        params.get(context.getString(R.string.ApplicantMobile)),
                        params.get(context.getString(R.string.ExpertMobile)),
                        params.get(context.getString(R.string.ApplicantId)),
                        params.get(context.getString(R.string.ExpertId)),
                        params.get(context.getString(R.string.CallTime))});

        // The id "0" makes CallLogRequest mark the newest row, the one inserted just above.
        new CallLogRequest(context, params, "0").addCallLog();

        context.stopService(new Intent(context, CallActivityService.class));
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, CallReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
