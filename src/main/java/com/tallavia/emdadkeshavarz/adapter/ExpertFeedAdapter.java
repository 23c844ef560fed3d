/*
 * Binds a list of expert records to rows of a RecyclerView. A null entry becomes a loading row and
 * every other entry becomes an expert card. Each expert card fills its texts, photo and rating,
 * and wires four actions: a biography dialog, a request screen, a phone call and a photo upload.
 * The call path runs from the call button through an hour check, a confirm dialog and a network
 * and overlay check, then to startCall. startCall asks for call permissions, writes the expert
 * into Application's shared fields and dials after a delay. The photo path stores the camera's
 * target file in imageUri, so the host activity can read it back through getImageUri.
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Activities.CreateRequestActivity;
import com.tallavia.emdadkeshavarz.Activities.PhoneConferenceActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Classes.NetworkChecker;
import com.tallavia.emdadkeshavarz.Classes.PermissionRequester;
import com.tallavia.emdadkeshavarz.Models.ExpertFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.Reciver.CallActivityService;
import com.tallavia.emdadkeshavarz.Reciver.CallReceiver;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.tallavia.emdadkeshavarz.utils.TextFormatter;
import com.tallavia.emdadkeshavarz.viewholder.ExpertViewHolder;
import com.tallavia.emdadkeshavarz.viewholder.LoadingViewHolder;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import me.toptas.fancyshowcase.listener.DismissListener;

public class ExpertFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ExpertFeedItem> items;
    /**
     * getItemViewType returns only these two codes, and onCreateViewHolder inflates a different
     * layout for each of them.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_LOADING = 2;
    private Context context;
    /**
     * Set by Application's component in the constructor, so it is ready before any row is bound.
     */
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions imageOptions;
    /**
     * Requested by startCall before dialing; after the grant, only READ_PHONE_STATE (index 1) is
     * checked again.
     */
    String[] callPermissions = new String[]{
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,};
    /**
     * Requested when the camera button is tapped, before the photo source dialog opens, whether
     * the user then picks the camera or the gallery.
     */
    String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA };

    /**
     * The list is kept by reference, so addItem also changes the caller's list. The context must
     * be an Activity, because the showcase, dialogs and permission requests cast it to one; the
     * camera path further expects a PhoneConferenceActivity.
     */
    public ExpertFeedAdapter(Context context, List<ExpertFeedItem> items) {
        this.items = items;
        this.context = context;
        // Injection runs here, so imageLoader and imageOptions are set before the first bind.
        Application.getComponent().inject(this);

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Loading rows get no binding; only expert cards are filled in.
        if (holder instanceof ExpertViewHolder) {
            // Any exception while binding is printed and skips the rest of this row's setup, so
            // listeners set further down may stay unset for that row.
            try {
                ExpertViewHolder viewHolder = (ExpertViewHolder) holder;
                // Only the row at position 0 starts the showcase chain. Each later step is built
                // inside the onDismiss callback of the step before it, so they appear in the order
                // requestButton, callButton, cameraButton.
                if (position == 0) {
                    // Each step's showOnce id stops it from showing again once it has been seen.
                    // The chain only moves on through onDismiss; a skipped step ends the chain,
                    // because both onSkipped bodies are empty.
                    new me.toptas.fancyshowcase.FancyShowCaseView.Builder((Activity) context)
                            .focusOn(viewHolder.requestButton)
                            .backgroundColor(Color.parseColor("#DC048b7e"))
                            .title("با استفاده از این دکمه می توانید درخواست های خود را از کارشناسان ثبت نمایید")
                            .showOnce("id0")
                            .enableAutoTextPosition()
                            .dismissListener(new DismissListener() {
                                @Override
                                public void onDismiss(String s) {
                                    new me.toptas.fancyshowcase.FancyShowCaseView.Builder((Activity) context)
                                            .focusOn(viewHolder.callButton)
                                            .showOnce("id1")
                                            .enableAutoTextPosition()
                                            .backgroundColor(Color.parseColor("#DC048b7e"))
                                            .title("برای مشاوره بهتر، با استفاده از این دکمه می توانید با کارشناس مورد نظر تماس تلفنی مستقیم برقرار نمایید")
                                            .dismissListener(new DismissListener() {
                                                @Override
                                                public void onDismiss(String s) {
                                                    new me.toptas.fancyshowcase.FancyShowCaseView.Builder((Activity) context)
                                                            .focusOn(viewHolder.cameraButton)
                                                            .showOnce("id2")
                                                            .enableAutoTextPosition()
                                                            .backgroundColor(Color.parseColor("#DC048b7e"))
                                                            .title("در صورت درخواست کارشناس مورد نظر برای ارسال تصویر از این دکمه استفاده نمایید")
                                                            .build()
                                                            .show();

                                                }

                                                @Override
                                                public void onSkipped(String s) {

                                                }
                                            })
                                            .build()
                                            .show();
                                }

                                @Override
                                public void onSkipped(String s) {

                                }
                            }).build().show();

                }
                viewHolder.nameText.setText(items.get(position).getName());
                viewHolder.educationText.setText(items.get(position).getEducation());
                viewHolder.cityText.setText(items.get(position).getCity());
                // The photo is fetched by the injected loader and shown with the injected display
                // options.
                imageLoader.displayImage(items.get(position).getImageUrl(),viewHolder.expertImage,imageOptions);
                AppUtils.setIcon(context, viewHolder.cityText, R.drawable.ic_location_linear2);
                AppUtils.setIcon(context, viewHolder.callCountText, R.drawable.ic_call_count);
                AppUtils.setIcon(context, viewHolder.replyCountText, R.drawable.ic_reply);
                // Any failure in this block, such as a rate that is not a number, hides both the
                // rating bar and the rate text. A row without a usable rate therefore shows no
                // rating at all.
                try {
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                    viewHolder.rateText.setVisibility(View.VISIBLE);
                    viewHolder.replyCountText.setText(TextFormatter.format(items.get(position).getReplyCount()));
                    viewHolder.callCountText.setText(TextFormatter.format(items.get(position).getCallCount()));
                    // An empty call count hides the call count view; any other value keeps it
                    // visible.
                    viewHolder.callCountText.setVisibility(items.get(position).getCallCount().equals("")?View.GONE:View.VISIBLE);
                    // The rate is rounded up to whole stars, e.g. "3.2" parses to 3.2 and shows 4
                    // stars.
                    viewHolder.ratingBar.setRating((int) Math.ceil(Float.parseFloat(items.get(position).getRate())));
                    // A rate longer than one character is cut one character after its last dot,
                    // e.g. "4.25" has its dot at index 1 and becomes "4.2". A single-character
                    // rate such as "4" is used as it is. The result gets the "out of 5" suffix and
                    // goes through TextFormatter.
                    viewHolder.rateText.setText(TextFormatter.format(items.get(position).getRate().length()>1 ? items.get(position).getRate().substring(0, (items.get(position).getRate().lastIndexOf(".") + 2)) + " از 5" : items.get(position).getRate() + " از 5"));
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    viewHolder.ratingBar.setVisibility(View.GONE);
                    viewHolder.rateText.setVisibility(View.GONE);

                }
                // Tapping the card opens a right-to-left dialog with the expert's name, education,
                // city and biography. Its single button closes it.
                holder.itemView.setOnClickListener(v -> {
                    final libs.mjn.prettydialog.PrettyDialog prettyDialog = new libs.mjn.prettydialog.PrettyDialog(context);
                    prettyDialog
                            .setTitle(items.get(position).getName() + "\n" + items.get(position).getEducation())
                            .setMessage(items.get(position).getCity() + "\n" + "\n" + items.get(position).getBiography())
                            .setIcon(context,items.get(position).getImageUrl())
                            .setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
                            .addButton(
                                    "دیدم",
                                    R.color.pdlg_color_white,
                                    R.color.colorPrimary,
                                    new libs.mjn.prettydialog.PrettyDialogCallback() {
                                        @Override
                                        public void onClick() {
                                            prettyDialog.dismiss();
                                        }
                                    }
                            ).setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/IRANSansMedium.ttf")).
                            setAnimationEnabled(true);
                    AppUtils.getInstance().showDialog(prettyDialog);
                });
                AppUtils.setIcon(context, viewHolder.callIcon, R.drawable.ic_telephone);
                // The call button leads through the hour check and a confirm dialog to startCall.
                viewHolder.callButton.setOnClickListener(v -> {
                    int hourOfDay = Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);
                    // Calls are allowed only when the hour is from 8 through 20. For example,
                    // 20:59 passes, while 21:00 or 07:30 shows the calling-hours toast instead.
                    if (hourOfDay < 21 && hourOfDay > 7) {
                        final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                        dialog.setTitleText("تماس با کارشناس");
                        dialog.setContentText("برای تماس تلفنی با کارشناس مورد نظر از این گزینه استفاده کنید.");
                        dialog.setConfirmText("تماس می گیرم");
                        dialog.setCancelText("فعلا نه");
                        dialog.setConfirmClickListener(sweetDialog -> {
                            dialog.dismiss();
                            if (NetworkChecker.isConnected(context)) {
                                // On Android 6.0 and later without overlay permission, the user is
                                // sent to grant it and this tap does not call startCall.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))
                                    AppUtils.getInstance().requestOverlayPermission((Activity) context);
                                else
                                    startCall(items.get(position));
                            } else {
                                AppUtils.showToast(context, "لطفا اتصال اینترنت خود را برقرار نمایید");
                            }

                        });
                        dialog.setCancelClickListener(sweetDialog -> dialog.dismiss());
                        dialog.setCancelable(true);
                        AppUtils.getInstance().showDialog(dialog);
                    } else {
                        AppUtils.showToast(context, "ساعات تماس از ساعت 8 تا 21 می باشد");
                    }
                });
                AppUtils.setIcon(context, viewHolder.cameraIcon, R.drawable.ic_camera);
                // The camera button first asks for storage and camera permissions; only after the
                // grant does it show the photo source dialog.
                viewHolder.cameraButton.setOnClickListener(v -> new PermissionRequester().request((Activity) context, storagePermissions, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The context must be a PhoneConferenceActivity so the expert id can be
                        // handed to it. Otherwise the cast throws, the catch below swallows it and
                        // no dialog appears.
                        try {
                            ((PhoneConferenceActivity) context).setExpertId(items.get(position).getId());
                            // The capture file goes under this same public directory, so the
                            // folder is created before the camera writes into it.
                            File folder = new File(Environment.getExternalStoragePublicDirectory("EmdadKeshavarz/Images").getPath());
                            if (!folder.exists()) {
                                folder.mkdirs();//If there is no folder it will be created.
                            }
                            final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                            dialog.setTitleText("ارسال عکس به کارشناس");
                            dialog.setContentText("در صورت درخواست کارشناس مورد نظر، برای ارسال عکس، از این گزینه استفاده کنید.");
                            dialog.setConfirmText("دوربین");
                            dialog.setCancelText("انتخاب از گالری");
                            dialog.setConfirmClickListener(sweetDialog -> {


                                try {
                                    // Request code 0 marks a camera capture and 1 marks a gallery
                                    // pick, so the host activity's result handler can tell them
                                    // apart.
                                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The name uses the current time in milliseconds, giving
                                    // file<millis>.jpg, so each capture gets a new file.
                                    File file = new File(Environment.getExternalStoragePublicDirectory("EmdadKeshavarz/Images"),
                                            "file" + String.valueOf(System.currentTimeMillis() + ".jpg"));
                                    // Before Android 7.0 a plain file URI is used. From 7.0 on,
                                    // the URI comes from a FileProvider whose authority is the
                                    // package name plus ".provider", which must match the provider
                                    // the app declares.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                                        imageUri = Uri.fromFile(file);
                                    else
                                        imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                                    // imageUri is stored before the camera starts, so getImageUri
                                    // returns the file this capture writes.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    intent.putExtra("return-data", true);
                                    ((Activity) context).startActivityForResult(intent, 0);
                                    dialog.dismiss();
                                } catch (Exception exp) {
                                }
                            });
                            dialog.setCancelClickListener(sweetDialog -> {
                                // The gallery choice picks from external images with request code
                                // 1 and leaves imageUri unchanged.
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                ((Activity) context).startActivityForResult(Intent.createChooser(intent, AppUtils.getInstance().getStyledText(context, "انتخاب عکس")), 1);
                                dialog.dismiss();
                            });
                            dialog.setCancelable(true);
                            AppUtils.getInstance().showDialog(dialog);
                        } catch (Exception exp) {
                        }
                    }

                    @Override
                    public void onDenied() {
                        AppUtils.showToast(context, "برای ورود به اپلیکیشن دسترسی ها را صادر نمایید.");
                    }
                }));

                AppUtils.setIcon(context, viewHolder.requestIcon, R.drawable.ic_writing);
                // Opens CreateRequestActivity with the expert id under the key read from
                // R.string.ExpertId.
                viewHolder.requestButton.setOnClickListener(v -> {
                    Intent intent = new Intent(context, CreateRequestActivity.class);
                    intent.putExtra(context.getString(R.string.ExpertId), items.get(position).getId());
                    context.startActivity(intent);
                });
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Adding null appends a loading row, since getItemViewType treats null as loading. Only the
     * new last position is notified.
     */
    public void addItem(ExpertFeedItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {

        // Null entries mark the loading row, so the list must hold only ExpertFeedItem objects or
        // nulls.
        return (items.get(position) == null) ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            // Rows are inflated without a parent, so the RecyclerView does not apply the layout's
            // root layout parameters.
            View rowView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_rooms_eghamat, null);
            return new ExpertViewHolder(rowView);
        } else if (viewType == TYPE_LOADING) {
            View rowLoading = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.loading_item, null);
            return new LoadingViewHolder(rowLoading);
        }
        // This null is reached only for a view type other than the two getItemViewType returns.
        return null;
    }

    /**
     * Set by the camera choice in the photo dialog; stays null until a capture has been started.
     */
    private Uri imageUri;

    /**
     * The file the camera was asked to write for a row's photo; the activity crops it when the
     * camera returns.
     */
    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Dials the given expert once the call permissions are granted, showing a progress dialog
     * while the call is set up.
     */
    public void startCall(ExpertFeedItem item) {
        new PermissionRequester().request((Activity) context, callPermissions, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                try {
                    // Only READ_PHONE_STATE is checked again. If it is not granted, nothing
                    // further happens and no message is shown.
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(context,
                            callPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                        Dialog dialog = AppUtils.getInstance().showProgressDialog(context, "لطفا منتظر باشید ...");
                        // The host activity must have been started with extras. Otherwise this
                        // throws, the catch below swallows it and no call starts.
                        Application.activityId = ((Activity) context).getIntent().getExtras().getString("CategoryId");
                        // The rating dialog at the call's end opens over this screen.
                        Application.currentActivity = (Activity) context;
                        // The expert's id, education, name, image and mobile are copied field by
                        // field into Application.currentExpert, which must already exist.
                        Application.currentExpert.setId(item.getId());
                        Application.currentExpert.setEducation(item.getEducation());
                        Application.currentExpert.setName(item.getName());
                        Application.currentExpert.setImageUrl(item.getImageUrl());
                        Application.currentExpert.setMobile(item.getMobile());
                        // CallReceiver is enabled as a component before dialing, without killing
                        // the app.
                        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, CallReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        Uri number = Uri.parse("tel:" + item.getMobile());
                        final Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                        // The handler posts to the thread that called startCall. It dials at 1600
                        // ms. At 2000 ms, 400 ms later, it starts CallActivityService and then
                        // closes the progress dialog.
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            try {
                                context.startActivity(callIntent);
                            } catch (Exception exp) {

                            }
                        }, 1600);
                        handler.postDelayed(() -> {
                            try {
                                context.startService(new Intent(((Activity) context).getBaseContext(), CallActivityService.class));
                                dialog.dismiss();
                            } catch (Exception exp) {

                            }
                        }, 2000);
                    }
                } catch (Exception exp) {

                }
            }

            @Override
            public void onDenied() {
                AppUtils.showToast(context, "برای ورود به اپلیکیشن دسترسی ها را صادر نمایید.");
            }
        });

    }
}
