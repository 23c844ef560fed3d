/*
 * Shows a retry screen while there is no network, and when there is a connection it sends the
 * stored call logs and moves on to MainActivity. onCreate checks connectivity once, and the retry
 * click checks it again. Either check, when connected, runs loadCallLogs. That method starts
 * category loading and sends one request for each call_log row with State '0' and a positive
 * CallTime. It then opens MainActivity and finishes this screen, so the user only stays here while
 * offline.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Classes.NetworkChecker;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.api.CallLogRequest;
import com.tallavia.emdadkeshavarz.api.CategoryLoader;

import java.util.HashMap;
import java.util.Map;

public class NoConnectioonActivity extends BaseActivity {

    private Cursor callLogCursor;

    private void loadCallLogs() {

        // The loader is only started here; nothing in this method waits for it before the call
        // logs are sent or the screen is left.
        CategoryLoader categoryLoader = new CategoryLoader(NoConnectioonActivity.this, null);
        categoryLoader.loadCategories();

        // Loading call logs stored with State 0.
        callLogCursor = Application.database.rawQuery("SELECT * from call_log WHERE State='0'", null);
        for (int index = 0; index < callLogCursor.getCount(); index++) {
            callLogCursor.moveToPosition(index);

            // Preparing Parameters of Call Log.
            Map<String, String> params = new HashMap<>();
            // GroupId uses a literal key and the others come from string resources; each key is
            // also the column name it is read from, so the resource values must match the call_log
            // columns.
            params.put("GroupId", callLogCursor.getString(callLogCursor.getColumnIndex("GroupId")));
            params.put(getString(R.string.ApplicantMobile), callLogCursor.getString(callLogCursor.getColumnIndex(getString(R.string.ApplicantMobile))));
            params.put(getString(R.string.ExpertMobile), callLogCursor.getString(callLogCursor.getColumnIndex(getString(R.string.ExpertMobile))));
            params.put(getString(R.string.ApplicantId), callLogCursor.getString(callLogCursor.getColumnIndex(getString(R.string.ApplicantId))));
            params.put(getString(R.string.ExpertId), callLogCursor.getString(callLogCursor.getColumnIndex(getString(R.string.ExpertId))));
            params.put(getString(R.string.CallTime), callLogCursor.getString(callLogCursor.getColumnIndex(getString(R.string.CallTime))));
            // CallTime must parse as an integer, and rows at zero or below are not sent: "0" is
            // skipped, "35" is sent. A null or non-numeric value makes parseInt throw
            // NumberFormatException.
            if (Integer.parseInt(callLogCursor.getString(callLogCursor.getColumnIndex(getString(R.string.CallTime)))) > 0) {
                // Adding each call log.
                CallLogRequest callLogRequest = new CallLogRequest(
                        this, params, callLogCursor.getString(callLogCursor.getColumnIndex("ID")));
                callLogRequest.addCallLog();
            }
        }
        // The cursor is closed before navigating away, once every row has been visited.
        callLogCursor.close();

        // Runs as soon as the loop ends, whatever each addCallLog did, so leaving this screen does
        // not depend on the sends succeeding.
        startActivity(new Intent(NoConnectioonActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Takes a View so it fits the layout click-handler signature; while still offline it does
     * nothing and the user stays on this screen.
     */
    public void no_connection_retry_click(View view) {
        if (NetworkChecker.isConnected(NoConnectioonActivity.this)) {
            loadCallLogs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connectioon);
        if (NetworkChecker.isConnected(NoConnectioonActivity.this)) {
            loadCallLogs();
        }
    }
}
