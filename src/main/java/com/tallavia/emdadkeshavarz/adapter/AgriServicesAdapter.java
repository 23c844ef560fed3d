/*
 * Backs a RecyclerView that shows either a single row of agricultural service buttons or a list of
 * expandable receipt rows, chosen by the mode string. That mode must be set through setMode before
 * the list asks for its item count or view types. In receipt mode, receipts arrive one at a time
 * through addReceipt, and each row binds amounts formatted by formatAmount. A tap on a receipt row
 * fills and toggles a details panel whose text and open state are cached per position in two maps.
 * In button mode, each button writes choices to the shared AgriSelectionManager instance and then
 * opens an activity or a dialog after a short delay, while a chain of one-time showcase hints
 * walks through the four buttons.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.tallavia.emdadkeshavarz.Activities.AgriServices.AgriLoginActivity;
import com.tallavia.emdadkeshavarz.Activities.AgriServices.StatisticsActivity;
import com.tallavia.emdadkeshavarz.Activities.PlacesActivity;
import com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager;
import com.tallavia.emdadkeshavarz.Models.ReceiptModel;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.tallavia.emdadkeshavarz.utils.TextFormatter;
import com.tallavia.emdadkeshavarz.viewholder.AgriServicesViewHolder;
import com.tallavia.emdadkeshavarz.viewholder.ReceiptViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.toptas.fancyshowcase.FancyShowCaseView;

/**
 * The context is used to start activities and build dialogs, and the showcase code casts it to
 * Activity, so the button row can only bind with an Activity context.
 */
public class AgriServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final Context context;
    /**
     * View type codes: getItemViewType returns 1 only when mode equals "Receipt" and 4 for any
     * other mode. onCreateViewHolder builds a receipt holder for 1 and a service-buttons holder
     * for anything else.
     */
    private final int receiptViewType = 1, defaultViewType = 4;

    /**
     * Open or closed state of each receipt's details panel, keyed by adapter position; positions
     * never stored read as false, so rows start collapsed.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * Details text last built for each position by that row's click listener, so a rebound row or
     * a reopening panel shows the same text without rebuilding it; positions never tapped map to
     * null.
     */
    private Map<Integer, String> titles = new HashMap<>();
    /**
     * Compared with "MainServices" in getItemCount and with "Receipt" in getItemViewType; while it
     * is null, both calls throw NullPointerException.
     */
    public String mode;

    public AgriServicesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Receipts only grow, through addReceipt; index i in this list is the same position i used as
     * a key in both maps above.
     */
    private List<ReceiptModel> receipts = new ArrayList<>();

    private void toggleLayout(ExpandableLinearLayout mLLView) {
        mLLView.toggle();
    }

    /**
     * In "MainServices" mode there is exactly one item, the button row, whatever the receipts list
     * holds; any other mode shows one item per receipt, for example three after three addReceipt
     * calls.
     */
    @Override
    public int getItemCount() {
        if (mode.equals("MainServices"))
            return 1;
        else if(receipts != null)
            return receipts.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Receipt rows restore the cached panel state and text first, then fill the fields, then
        // wire the panel listener and the tap handler.
        if (holder instanceof ReceiptViewHolder){
            ReceiptViewHolder receiptViewHolder = (ReceiptViewHolder) holder;

            // The holder is kept out of recycling, so the listeners below, which capture this
            // bind's position, stay with this position's row.
            holder.setIsRecyclable(false);
            receiptViewHolder.expandableLayout.setInRecyclerView(true);
            // SparseBooleanArray.get returns false for keys never stored, so a row that was never
            // opened binds collapsed.
            receiptViewHolder.expandableLayout.setExpanded(expandedStates.get(position));
            receiptViewHolder.detailsText.setText(titles.get(position));

            // A value that formatAmount cannot parse, including null, is swallowed here, and the
            // value field keeps whatever text it already had.
            try {
                String finalVal = formatAmount(receipts.get(position).getValue());
                receiptViewHolder.valueText.setText(TextFormatter.format(finalVal));
            }catch (Exception e){

            }

            // Unlike the value above, the total price is formatted outside a try block, so a null
            // or non-numeric total throws out of the bind.
            String totalPrice = formatAmount(receipts.get(position).getTotalPrice());
            receiptViewHolder.totalPriceText.setText(TextFormatter.format(totalPrice));
            receiptViewHolder.nameText.setText(TextFormatter.format(receipts.get(position).getName()));
            receiptViewHolder.dateText.setText(TextFormatter.format(receipts.get(position).getDate()));
            // Rows alternate backgrounds by position: even positions 0, 2, 4 are white and odd
            // ones light gray.
            try {
                if (position % 2 == 0)
                    holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                else
                    holder.itemView.setBackgroundColor(Color.parseColor("#ededed"));
            }catch (Exception e){

            }
            receiptViewHolder.detailsText.setLines(5);

            // The listener records every open and close in expandedStates so the state survives
            // rebinding. On opening, it also puts back the cached text for this position.
            receiptViewHolder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onPreOpen() {
                    expandedStates.put(position, true);
                    receiptViewHolder.detailsText.setText(titles.get(position));
                }

                @Override
                public void onPreClose() {
                    expandedStates.put(position, false);
                }
            });
            // A tap builds a five-line details text from five receipt fields, two of them passed
            // through formatAmount, so a null or non-numeric weight makes the tap throw. The text
            // is cached in titles before the panel toggles, so onPreOpen finds the fresh text.
            holder.itemView.setOnClickListener(l -> {
                receiptViewHolder.detailsText.setText(TextFormatter.format(
                        "وضعیت کارتابل : " + receipts.get(position).getSystemCartableUserName() +
                                "\n" +
                        "وزن ناخالص(کیلوگرم) : " +
                                formatAmount(receipts.get(position).getBoxerNetWeightLoss()) +
                                "\n" +
                        "شماره قبض باسکول : " +
                                receipts.get(position).getWeightsBillNumber() +
                                "\n" +
                        "شماره پلاک : " +
                                receipts.get(position).getCarNumber() +
                                "\n" +
                        "وزن کیسه : " +
                                formatAmount(receipts.get(position).getBaggingWeight())
                        ));
                // Caching the text just shown lets onPreOpen and later binds of this position show
                // it again.
                titles.put(position, receiptViewHolder.detailsText.getText().toString());

                toggleLayout(receiptViewHolder.expandableLayout);
            });

        } else if(holder instanceof AgriServicesViewHolder){
            // Loaded once per bind and shared by the buttons that animate on tap.
            final Animation zoomOut = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
            AgriServicesViewHolder agriServicesViewHolder = (AgriServicesViewHolder) holder;

            // Each button's action runs 250 ms after the tap, once the zoom-out animation has
            // started. This one records the service type and then opens the login activity.
            agriServicesViewHolder.inquiryButton.setOnClickListener(v -> {
                v.startAnimation(zoomOut);
                new Handler().postDelayed(() -> {
                    AgriSelectionManager.getInstance().setServiceType("Inquery");
                    Intent intent = new Intent(context, AgriLoginActivity.class);
                    context.startActivity(intent);
                }, 250);
            });

            // Wheat stores crop code "11" and its service type, then shows a dialog with four
            // choices. The first three choices also store report crop "11" and open the login or
            // statistics activity, and every choice dismisses the dialog after starting its
            // activity.
            agriServicesViewHolder.wheatButton.setOnClickListener(v -> {
                v.startAnimation(zoomOut);
                new Handler().postDelayed(() -> {
                    AgriSelectionManager.getInstance().setSelectedCrop("11");
                    AgriSelectionManager.getInstance().setServiceType("Wheat");
                    libs.mjn.prettydialog.PrettyDialog dialog = new libs.mjn.prettydialog.PrettyDialog(context);
                    dialog
                            .setTitle("گزارشات گندم")
                            .addButton("رسید کشاورز",
                                    R.color.pdlg_color_white,
                                    R.color.colorPrimary,
                                    () -> {
                                        Intent intent = new Intent(context, AgriLoginActivity.class);
                                        AgriSelectionManager.getInstance().setReportCrop("11");
                                        context.startActivity(intent);
                                        dialog.dismiss();
                                    })
                            .addButton("آمار خرید استان ها",
                                    R.color.pdlg_color_white,
                                    R.color.colorPrimary,
                                    () -> {
                                        // The two statistics choices both open StatisticsActivity
                                        // and differ only in the statistics type stored,
                                        // "Provinces" here and "Centers" below.
                                        Intent intent = new Intent(context, StatisticsActivity.class);
                                        AgriSelectionManager.getInstance().setStatisticsType("Provinces");
                                        AgriSelectionManager.getInstance().setReportCrop("11");
                                        context.startActivity(intent);
                                        dialog.dismiss();
                                    })
                            .addButton("آمار مراکز خرید استان ها",
                                    R.color.pdlg_color_white,
                                    R.color.colorPrimary,
                                    () -> {
                                        Intent intent = new Intent(context, StatisticsActivity.class);
                                        AgriSelectionManager.getInstance().setStatisticsType("Centers");
                                        AgriSelectionManager.getInstance().setReportCrop("11");
                                        context.startActivity(intent);
                                        dialog.dismiss();
                                    })
                            .addButton("مراکز خرید تضمینی",
                                    R.color.pdlg_color_white,
                                    R.color.colorPrimary,
                                    () -> {
                                        // This choice changes only the service type, overwriting
                                        // the "Wheat" set above, and leaves the report crop and
                                        // statistics type at whatever earlier taps stored.
                                        Intent intent = new Intent(context, StatisticsActivity.class);
                                        AgriSelectionManager.getInstance().setServiceType("ShoppingCenter");
                                        context.startActivity(intent);
                                        dialog.dismiss();
                                    })
                            .setTypeface(Typeface
                                    .createFromAsset(context.getResources()
                                            .getAssets(), "fonts/IRANSansMedium.ttf"))
                            .setAnimationEnabled(true)
                            .show();
                }, 250);
            });

            // Builds the same dialog as the wheat button, with crop code "13" in place of "11";
            // this button starts no animation before its delay.
            agriServicesViewHolder.oilseedsButton.setOnClickListener(v -> {
                new Handler().postDelayed(() -> {
                    AgriSelectionManager.getInstance().setSelectedCrop("13");
                    AgriSelectionManager.getInstance().setServiceType("Colza");
                    libs.mjn.prettydialog.PrettyDialog dialog = new libs.mjn.prettydialog.PrettyDialog(context);
                    dialog
                            .setTitle("گزارشات دانه های روغنی")
                            .addButton("رسید کشاورز",
                                    R.color.pdlg_color_white,
                                    R.color.colorPrimary,
                                    () -> {
                                        Intent intent = new Intent(context, AgriLoginActivity.class);
                                        AgriSelectionManager.getInstance().setReportCrop("13");
                                        context.startActivity(intent);
                                        dialog.dismiss();
                                    })
                            .addButton("آمار خرید استان ها",
                                    R.color.pdlg_color_white,
                                    R.color.colorPrimary,
                                    () -> {
                                        Intent intent = new Intent(context, StatisticsActivity.class);
                                        AgriSelectionManager.getInstance().setStatisticsType("Provinces");
                                        AgriSelectionManager.getInstance().setReportCrop("13");
                                        context.startActivity(intent);
                                        dialog.dismiss();
                                    })
                            .addButton("آمار مراکز خرید استان ها",
                                    R.color.pdlg_color_white,
                                    R.color.colorPrimary,
                                    () -> {
                                        Intent intent = new Intent(context, StatisticsActivity.class);
                                        AgriSelectionManager.getInstance().setStatisticsType("Centers");
                                        AgriSelectionManager.getInstance().setReportCrop("13");
                                        context.startActivity(intent);
                                        dialog.dismiss();
                                    })
                            .addButton("مراکز خرید تضمینی",
                                    R.color.pdlg_color_white,
                                    R.color.colorPrimary,
                                    () -> {
                                        // As in the wheat dialog, only the service type changes
                                        // here; the earlier crop and statistics values stay as
                                        // stored.
                                        Intent intent = new Intent(context, StatisticsActivity.class);
                                        AgriSelectionManager.getInstance().setServiceType("ShoppingCenter");
                                        context.startActivity(intent);
                                        dialog.dismiss();
                                    })
                            .setTypeface(Typeface
                                    .createFromAsset(context.getResources()
                                            .getAssets(), "fonts/IRANSansMedium.ttf"))
                            .setAnimationEnabled(true)
                            .show();
                }, 250);
            });

            agriServicesViewHolder.placesButton.setOnClickListener(v -> {
                v.startAnimation(zoomOut);
                // Opens PlacesActivity through AppUtils after the same delay, without writing any
                // selection state.
                new Handler().postDelayed(() -> AppUtils.getInstance().openActivity(context, PlacesActivity.class), 250);
            });

            // Chain of showcase hints over the four service buttons
            new FancyShowCaseView.Builder((Activity) context)
                    .focusOn(agriServicesViewHolder.inquiryButton)
                    .showOnce("id9")
                    .enableAutoTextPosition()
                    .backgroundColor(Color.parseColor("#DC048b7e"))
                    .title("با استفاده از این دکمه می توانید آخرین اطلاعات ثبت شده در سامانه بازرگانی دولتی را مشاهده نمایید")
                    .dismissListener(new me.toptas.fancyshowcase.listener.DismissListener() {
                        // Each hint uses its own showOnce id, "id9" to "id12", so each is tracked
                        // separately. The chain advances only through onDismiss, and because the
                        // onSkipped handlers are empty, nothing follows a hint that is skipped.
                        @Override
                        public void onDismiss(String id) {
                            new FancyShowCaseView.Builder((Activity) context)
                                    .focusOn(agriServicesViewHolder.wheatButton)
                                    .enableAutoTextPosition()
                                    .showOnce("id10")
                                    .backgroundColor(Color.parseColor("#DC048b7e"))
                                    .title("با استفاده از این دکمه می توانید لیست محموله های گندم تحویلی خود به شرکت بازرگانی دولتی را مشاهده نمایید")
                                    .dismissListener(new me.toptas.fancyshowcase.listener.DismissListener() {
                                        @Override
                                        public void onDismiss(String id) {
                                            new FancyShowCaseView.Builder((Activity) context)
                                                    .focusOn(agriServicesViewHolder.oilseedsButton)
                                                    .showOnce("id11")
                                                    .enableAutoTextPosition()
                                                    .backgroundColor(Color.parseColor("#DC048b7e"))
                                                    .title("با استفاده از این دکمه می توانید لیست محموله های دانه های روغنی تحویلی خود به شرکت بازرگانی دولتی را مشاهده نمایید")
                                                    .dismissListener(new me.toptas.fancyshowcase.listener.DismissListener() {
                                                        @Override
                                                        public void onDismiss(String id) {
                                                            // Last hint of the chain; it has no dismiss
                                                            // listener, so nothing is shown after it.
                                                            new FancyShowCaseView.Builder((Activity) context)
                                                                    .focusOn(agriServicesViewHolder.placesButton)
                                                                    .showOnce("id12")
                                                                    .enableAutoTextPosition()
                                                                    .backgroundColor(Color.parseColor("#DC048b7e"))
                                                                    .title("با استفاده از این دکمه می توانید لیست مراکز مرتبط با حوزه کشاورزی را ببینید")
                                                                    .build()
                                                                    .show();
                                                        }

                                                        @Override
                                                        public void onSkipped(String id) {

                                                        }
                                                    })
                                                    .build()
                                                    .show();
                                        }

                                        @Override
                                        public void onSkipped(String id) {

                                        }
                                    })
                                    .build()
                                    .show();

                        }

                        @Override
                        public void onSkipped(String id) {

                        }
                    })
                    .build()
                    .show();

        }
    }

    /**
     * Appends the receipt and notifies only the new last index; the fourth receipt, for example,
     * inserts at 3. Existing rows therefore keep their positions and cached states.
     */
    public void addReceipt(ReceiptModel receipt){
        receipts.add(receipt);
        notifyItemInserted(receipts.size()-1);
    }

    /**
     * Must be called before the adapter is attached, since getItemCount and getItemViewType read
     * the mode on every call.
     */
    public void setMode(String mode){
        this.mode = mode;
    }

    @Override
    public int getItemViewType(int position) {
        if (mode.equals("Receipt"))
            return receiptViewType;
        else
            return defaultViewType;
    }

    /**
     * Each total is parsed as a double, and only the whole sum is cast to long, so fractions add
     * up before they drop. For example, 10.7 then 5.6 gives 16. A null or non-numeric total
     * throws.
     */
    public long sumTotalPrice(){
        double totalPrice = 0;
        for (int i = 0; i < receipts.size(); i++){
            totalPrice = (totalPrice + Double.parseDouble(receipts.get(i).getTotalPrice()));
        }
        // The cast truncates toward zero, so a negative sum such as -3.7 returns -3.
        return (long) totalPrice;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every other type inflates the service buttons row.
        if (viewType == receiptViewType){
            // The receipt type gets the receipt layout; type 4, or any other number, gets the
            // service-buttons layout, and the adapter's context is passed to that holder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receipt,null);
            return new ReceiptViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agri_services, null);
            return new AgriServicesViewHolder(view, context);
        }
    }

    /**
     * Splits at the first dot. The part before the dot must be a whole number that fits in a long
     * and is grouped with the default locale's separator; the digits after the dot are appended
     * unchanged. For example, "1234567.89" becomes "1,234,567.89" and "1500" becomes "1,500" where
     * the separator is a comma, and "-1234.5" keeps its sign as "-1,234.5". Null throws
     * NullPointerException, while a leading dot such as ".5", a non-numeric part or an integer
     * beyond the long range throws NumberFormatException.
     */
    public String formatAmount(String amount){
        String finalVal;
        if (amount.contains(".")){
            finalVal = String.format("%,d", Long.parseLong(String.valueOf(new BigDecimal(amount.substring(0, amount.indexOf( "." ))).toBigIntegerExact()))) + "." + amount.substring(amount.indexOf(".") + 1,amount.length());
        }else {
            finalVal = String.format("%,d", Long.parseLong(String.valueOf(new BigDecimal(amount).toBigIntegerExact())));
        }
        return finalVal;
    }

    /**
     * Uses the same sum as sumTotalPrice, over each receipt's value.
     */
    public long sumValue(){
        double totalValue = 0;
        for (int i = 0; i < receipts.size(); i++){
            totalValue = (totalValue + Double.parseDouble(receipts.get(i).getValue()));
        }
        return (long) totalValue;
    }

}
