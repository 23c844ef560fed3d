/*
 * Lists past calls with experts and lets the user call an expert again by tapping a row. A null
 * entry in callLogs stands for a loading row: getItemViewType maps it to the loading type and
 * onCreateViewHolder inflates the matching holder. Tapping a row checks the network and then, on
 * Android 6 and later, the draw-over-apps permission. It then hands off to callExpert, which
 * requests call-related permissions and enforces calling hours. callExpert then places the call
 * after a short delay and stores the call's details in static fields of Application before
 * starting CallActivityService.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Classes.NetworkChecker;
import com.tallavia.emdadkeshavarz.Classes.PermissionRequester;
import com.tallavia.emdadkeshavarz.Models.CallLogItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.Reciver.CallActivityService;
import com.tallavia.emdadkeshavarz.Reciver.CallReceiver;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.tallavia.emdadkeshavarz.utils.TextFormatter;
import com.tallavia.emdadkeshavarz.viewholders.CallLogViewHolder;
import com.tallavia.emdadkeshavarz.viewholder.LoadingViewHolder;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types returned by getItemViewType; onCreateViewHolder returns null for any other value.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeLoading = 2;
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions displayOptions;
    private List<CallLogItem> callLogs;
    private Context context;
    /**
     * Requested together in callExpert; onGranted then checks index 1, READ_PHONE_STATE, before
     * placing the call.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS};


    /**
     * imageLoader and displayOptions stay null until the inject call here, so it must run before
     * any bind. context must be an Activity, because tap handling and callExpert cast it.
     */
    public CallLogAdapter(Context context, List<CallLogItem> callLogs) {
        this.callLogs = callLogs;
        this.context = context;
        Application.getComponent().inject(this);
    }

    @Override
    public int getItemCount() {
        if (callLogs != null)
            return callLogs.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CallLogViewHolder) {
            CallLogViewHolder mHolder = (CallLogViewHolder) holder;
            mHolder.expertNameText.setText(callLogs.get(position).getExpertName());
            mHolder.groupNameText.setText("موضوع : " + callLogs.get(position).getGroupName());
            mHolder.dateText.setText(TextFormatter.format(callLogs.get(position).getDate()));
            mHolder.callTimeText.setText("مدت تماس : " + TextFormatter.format(callLogs.get(position).getCallTime()) + " ثانیه");
            imageLoader.displayImage(callLogs.get(position).getExpertImage(), mHolder.expertImage, displayOptions);
            // The online flag is a string: only exactly "true" gives the green dot, any other text
            // gives the grey one, and a null flag throws here.
            if (callLogs.get(position).getExpertIsOnline().equals("true"))
                mHolder.onlineIndicator.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#21C900"), PorterDuff.Mode.SRC_ATOP));
            else
                mHolder.onlineIndicator.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#777777"), PorterDuff.Mode.SRC_ATOP));

        }

        // Set on every holder, loading rows included. The lambda keeps the position it was bound
        // with. A loading row has no call behind it, so its tap does nothing.
        holder.itemView.setOnClickListener(view -> {
            if (callLogs.get(position) == null)
                return;

            if (NetworkChecker.isConnected(context)) {


                // Settings.canDrawOverlays exists only from API 23 on, so the version test must
                // come first; earlier versions go straight to callExpert.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    AppUtils.getInstance().showOverlayPermissionDialog((Activity) context);

                } else {
                    callExpert(position);

                }

            } else {
                AppUtils.showMessage(context, "لطفا اتصال اینترنت خود را برقرار نمایید");

            }


        });
    }

    /**
     * Appends at the end and reports only that index; appending null adds a loading row.
     */
    public void addItem(CallLogItem item) {
        callLogs.add(item);
        notifyItemInserted(callLogs.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (callLogs.get(position) == null)
            return viewTypeLoading;
        else
            return viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        if (viewType == viewTypeItem) {
            View rowView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_calllog, null);
            vh = new CallLogViewHolder(rowView);

        } else if (viewType == viewTypeLoading) {
            View rowLoading = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.loading_item, null);
            vh = new LoadingViewHolder(rowLoading);
        }

        return vh;
    }

    public void callExpert(int position) {
        // An expert whose flag is not "true" is skipped silently, with no permission request and
        // no message.
        if (callLogs.get(position).getExpertIsOnline().equals("true")) {
            try {
                new PermissionRequester().requestPermissions((Activity) context, permissions, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                            Calendar cal = Calendar.getInstance(Locale.getDefault());
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            // Accepts hours 8 to 20 of local time: 20:59 passes, while 21:00 and
                            // 07:59 are refused.
                            if (hour < 21 && hour > 7) {
                                Dialog dialog = AppUtils.getInstance().showLoadingDialog(context, "لطفا منتظر باشید ...");
                                PackageManager pm = context.getPackageManager();
                                // Enables the CallReceiver component before the call starts;
                                // DONT_KILL_APP keeps the app process alive through the change.
                                pm.setComponentEnabledSetting(new ComponentName(context, CallReceiver.class),
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                                Uri number = Uri.parse("tel:" + callLogs.get(position).getExpertMobile());
                                Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                                // Both tasks run on this thread's Looper and are timed from now:
                                // the call starts at 1600 ms and the state is set at 2000 ms. They
                                // are posted separately, so a failed call start does not stop the
                                // second task.
                                Handler h = new Handler();
                                h.postDelayed(() -> {
                                    try {
                                        context.startActivity(callIntent);
                                    } catch (Exception ignored) {

                                    }
                                }, 1600);

                                h.postDelayed(() -> {
                                    try {

                                        // Filled before startService, so the values are already
                                        // set when the service starts.
                                        Application.activityId = callLogs.get(position).getActivityId();
                                        // The rating dialog at the call's end opens over this screen.
                                        Application.currentActivity = (Activity) context;
                                        Application.currentExpert.setId(callLogs.get(position).getExpertId());
                                        Application.currentExpert.setName(callLogs.get(position).getExpertName());
                                        Application.currentExpert.setEducation(callLogs.get(position).getActivityId());
                                        Application.currentExpert.setImageUrl(callLogs.get(position).getExpertImage());
                                        Application.currentExpert.setMobile(callLogs.get(position).getExpertMobile());
                                        dialog.dismiss();
                                        context.startService(new Intent(context, CallActivityService.class));
                                    } catch (Exception ignored) {

                                    }
                                }, 2000);


                            } else
                                AppUtils.showMessage(context, "ساعات تماس از ساعت 8 تا 21 می باشد");
                        }

                    }


                    @Override
                    public void onDenied() {
                        // Called by PermissionRequester on refusal; no call is attempted.
                        AppUtils.showMessage(context, "برای ورود به اپلیکیشن دسترسی ها را صادر نمایید.");
                    }
                });
            } catch (Exception ignored) {
            }

        }
    }


}
