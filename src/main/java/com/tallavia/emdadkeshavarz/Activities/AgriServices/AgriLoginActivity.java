/*
 * Runs a farmer lookup by national code. The login button first checks the code's checksum and the
 * network state, then sends an inquiry whose JSON reply is stored in the static userInfo. The
 * selected service decides what follows. For "Inquery", userInfo is copied into the read-only
 * fields of the inquiry form. For "Wheat" and "Colza", the CustomerId from userInfo is used to
 * request receipts, which fill the adapter and the totals panel. Panels are swapped by hiding the
 * login view and showing the form or the receipt list, and the toolbar title follows whichever is
 * shown.
 */
package com.tallavia.emdadkeshavarz.Activities.AgriServices;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.Activities.BaseActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.CustomViews.TextViewEx;
import com.tallavia.emdadkeshavarz.Models.ReceiptModel;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.AgriServicesAdapter;
import com.tallavia.emdadkeshavarz.api.AdvertisementLoader;
import com.tallavia.emdadkeshavarz.api.AgriAssignmentRequest;
import com.tallavia.emdadkeshavarz.api.InqueryLoader;
import com.tallavia.emdadkeshavarz.utils.TextFormatter;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;

import java.util.List;

import org.json.JSONObject;

public class AgriLoginActivity extends BaseActivity {

    private EditText nationalCodeInput ;
    private RecyclerView receiptList;
    private TextView titleView;
    private Button loginButton;
    private LinearLayoutManager layoutManager;
    private CardView guideCard;
    /**
     * Set only from a successful, non-empty inquiry reply. showUserInfo and fetchReceipts read it,
     * so they must run after that assignment. Being static, it is shared by every instance of this
     * activity.
     */
    public static JSONObject userInfo;
    private AgriServicesAdapter receiptAdapter;
    private TextViewEx guideText;

    /**
     * Consumes every touch by returning true, so the filled inquiry fields get no touch events and
     * cannot be focused or edited by tapping.
     */
    private View.OnTouchListener touchListener = (v, event) -> true;
    /**
     * Looks only at the first child at each level, since each inner loop runs once: CardView, then
     * RelativeLayout, TextInputLayout and FrameLayout, whose first child is taken as the EditText.
     * That view gets the touch blocker first, then the JSON value under its trimmed tag. Any
     * failure for one field is swallowed and that field's text is left as it was, while the walk
     * goes on; failures include a missing tag or key, or a child that is not an EditText.
     */
    private void fillInquiryFields(LinearLayout layout, JSONObject object){
        for(int i=0; i<layout.getChildCount(); i++){
            if(layout.getChildAt(i) instanceof CardView){
                for (int j=0; j<1; j++){
                    View view = ((CardView) layout.getChildAt(i)).getChildAt(j);
                    if(view instanceof RelativeLayout){
                        for(int l=0; l<1; l++){
                            View textInput= ((RelativeLayout) view).getChildAt(l);
                            if (textInput instanceof TextInputLayout){
                                for(int k=0; k<1; k++){
                                    View fLayout= ((TextInputLayout) textInput).getChildAt(k);
                                    if (fLayout instanceof FrameLayout){
                                        try {
                                            ((FrameLayout) fLayout).getChildAt(0).setOnTouchListener(touchListener);
                                            ((EditText)((FrameLayout) fLayout).getChildAt(0)).setText(TextFormatter.format(object.getString(((FrameLayout) fLayout).getChildAt(0).getTag().toString().trim())));

                                        } catch (Exception e) {
                                        }

                                    }
                                }}
                        }}
                }
            }

        }
    }
    /**
     * If an exception stops the adding partway, for instance on a null list, the panel switch
     * below still runs. The receipt view then appears with whatever rows were added.
     */
    private void showReceipts(List<ReceiptModel> list) {
        try {
            for (ReceiptModel r : list) {
                receiptAdapter.addReceipt(r);
            }
        } catch (Exception e) {
        }
        AppUtils.getInstance().hideView(this, findViewById(R.id.login));
        AppUtils.getInstance().showView(this, findViewById(R.id.rl_recipt));
        titleView.setText("رسیدهای شما");
        findViewById(R.id.txt_hint).setVisibility(View.VISIBLE);
    }
    // Checksum validation of the 10-digit national code
    private boolean validateNationalCode(EditText code){
        // Any length other than 10 falls through to the final return false.
        if (code.getText().toString().length()==10) {
            String nationalCode=code.getText().toString();

            int sumOfDigits = 0;
            int multiplier = 2;
            // Weights the first nine characters from right to left: position 8 gets 2, position 7
            // gets 3, and so on up to position 0 with 10. The tenth character is the check digit.
            // A non-digit is skipped without advancing the weight.
            for(int i = (nationalCode.length() - 1); i >= 1; i--) {
                String digitText = String.valueOf(nationalCode.charAt(i-1));
                try {
                    int numVal = Integer.parseInt(digitText);
                    sumOfDigits =sumOfDigits+ numVal * multiplier;

                    multiplier++;

                }catch (Exception ex){
                    continue;
                }

            }
            // A remainder of 0 or 1 must equal the check digit itself; otherwise the check digit
            // must be 11 minus the remainder. Example: 0000000019 gives a sum of 1×2 = 2 and a
            // remainder of 2, so the expected digit is 11 − 2 = 9, which matches.
            if (sumOfDigits % 11 < 2) {
                try {
                    String lastDigit = String.valueOf(nationalCode.substring(nationalCode.length() - 1));
                    if (Integer.parseInt(lastDigit) == sumOfDigits % 11) {
                        // Saved before the network check, so a code that passes the checksum is
                        // stored even when the method then returns false for lack of a connection.
                        AppUtils.getInstance().saveValue("nationalcode", nationalCode.trim());
                        if (AppUtils.getInstance().isNetworkAvailable(this)) {
                            return true;
                        } else {
                            AppUtils.getInstance().showMessage(this,"خطا در اتصال به اینترنت.");
                            return false;
                        }
                    } else {
                        return false; }
                }catch (Exception ex){
                    return false; }
            } else {
                // A check digit that does not match here falls through to the final return false.
                String lastDigit = String.valueOf(nationalCode.substring(nationalCode.length() - 1));
                if (Integer.parseInt(lastDigit) == (sumOfDigits % 11 - 11) * -1) {
                    AppUtils.getInstance().saveValue("nationalcode", nationalCode.trim());
                    if (AppUtils.getInstance().isNetworkAvailable(this)) {
                        return true;
                    } else {
                        AppUtils.getInstance().showMessage(this, "خطا در اتصال به اینترنت.");
                        return false;
                    }
                }
            }
        }
        return false; }
    /**
     * Must run after setContentView because every lookup reads the inflated layout. It also builds
     * the receipt adapter that showReceipts, showTotals and the login handler depend on, and
     * starts loading the advertisement into the WebView.
     */
    private void initViews(){
        titleView= (TextView) findViewById(R.id.toolbar_title);
        guideText = (TextViewEx) findViewById(R.id.txt_guide);
        guideText.setText(getString(R.string.guide), true);
        guideText.setTypeface(Application.typeface);
        guideCard = (CardView) findViewById(R.id.card_guide);
        loginButton = (Button) findViewById(R.id.btn_login);
        nationalCodeInput=(EditText) findViewById(R.id.etNationalCode);
        receiptList = (RecyclerView) findViewById(R.id.rv_receipt);
        receiptList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        receiptList.setLayoutManager(layoutManager);
        receiptAdapter = new AgriServicesAdapter(this);
        receiptList.setAdapter(receiptAdapter);
        findViewById(R.id.img_back).setOnClickListener(l -> finish());
        new AdvertisementLoader(this, (WebView) findViewById(R.id.webView)).loadAdvertisement();
    }
    /**
     * getCurrentFocus returns null when no view has focus, and the token lookup then throws. The
     * only caller wraps this call in a try for that case.
     */
    private void hideKeyboardOfFocusedView()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }
    /**
     * Reads the sums from the adapter after showReceipts has filled it, so they cover only the
     * receipts added so far. Each value passes through formatAmount and then, with its label,
     * through TextFormatter.format.
     */
    private void showTotals(){
        findViewById(R.id.ll_sum).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.txt_sumPrice)).setText(TextFormatter.format("جمع مبلغ(ریال) :\n" + receiptAdapter.formatAmount(String.valueOf(receiptAdapter.sumTotalPrice()))));
        ((TextView)findViewById(R.id.txt_sumWeight)).setText(TextFormatter.format("جمع وزن(کیلوگرم) : \n" + receiptAdapter.formatAmount(String.valueOf(receiptAdapter.sumValue()))));
    }
    /**
     * Both callbacks end on the receipt panel: onError still switches to it and shows the server
     * message, while onSuccess fills it and then adds the totals. If userInfo lacks CustomerId,
     * the JSONException is swallowed and no request is sent.
     */
    private void fetchReceipts() {
        try {
            ResponseCallbacks.ReceiptsCallback callback = new ResponseCallbacks.ReceiptsCallback() {
                @Override
                public void onError(String error) throws Exception {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    AppUtils.getInstance().hideView(AgriLoginActivity.this, findViewById(R.id.login));
                    AppUtils.getInstance().showView(AgriLoginActivity.this, findViewById(R.id.rl_recipt));
                    titleView.setText("رسیدهای شما");
                    AppUtils.getInstance().showMessage(AgriLoginActivity.this, error);
                }

                @Override
                public void onSuccess(List<ReceiptModel> list) throws Exception {
                    showReceipts(list);
                    showTotals();
                }
            };
            new AgriAssignmentRequest(this, callback, userInfo.getString("CustomerId"), com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager.getInstance().getServiceCode()).loadAssignments();
        } catch (Exception ex) {
        }
    }
    /**
     * The form is filled before the scroll view holding it is shown, so it is complete by the time
     * it becomes visible.
     */
    private void showUserInfo(){
        LinearLayout layout=(LinearLayout) findViewById(R.id.ll_inquery);
        fillInquiryFields(layout,userInfo);
        AppUtils.getInstance().hideView(this,findViewById(R.id.login));
        AppUtils.getInstance().showView(this, findViewById(R.id.sv));
        titleView.setText("مشخصات کاربری");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agri_login);
        initViews();
        // This title is replaced later by showUserInfo, showReceipts or the receipt error
        // callback.
        if(com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager.getInstance().getService().equals("Inquery"))
            titleView.setText("استعلام کشاورز");
        else
            titleView.setText("استعلام محموله های تحویلی");

        loginButton.setOnClickListener(l->{
            // A false result from a wrong length or a failed checksum reaches the else branch and
            // its invalid-code message.
            if(validateNationalCode(nationalCodeInput)) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                // Disabled while the inquiry is in flight so taps can't send duplicates. Both
                // callbacks re-enable it and hide the progress bar.
                loginButton.setEnabled(false);
                ResponseCallbacks.JsonCallback callback = new ResponseCallbacks.JsonCallback() {
                    @Override
                    public void onError(String error) throws Exception {
                        loginButton.setEnabled(true);
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        AppUtils.getInstance().showMessage(AgriLoginActivity.this, error);
                    }

                    @Override
                    public void onSuccess(String response) throws Exception {
                        loginButton.setEnabled(true);
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        guideCard.setVisibility(View.GONE);
                        // An empty reply only resets the button, the progress bar and the guide
                        // card.
                        if (!response.equals("")) {
                            try {
                                hideKeyboardOfFocusedView();
                            } catch (Exception ex) {

                            }
                            // Stored before the routing below, since showUserInfo and
                            // fetchReceipts both read this static field.
                            userInfo = new JSONObject(response);
                            // Boolean.valueOf is true only for "true" in any letter case, so any
                            // other IsPerson text picks the second label. A missing key makes
                            // getString throw out of this callback.
                            if(Boolean.valueOf(userInfo.getString("IsPerson")))
                                ((EditText)findViewById(R.id.edt1)).setText("کشاورزان (حقیقی)");
                            else
                                ((EditText)findViewById(R.id.edt1)).setText("کشاورزان (حقوقی)");

                            // A service value other than these three gets no further step once the
                            // reply is stored.
                            if (com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager.getInstance().getService().equals("Inquery"))
                                showUserInfo();
                            else if (com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager.getInstance().getService().equals("Wheat")
                                    || com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager.getInstance().getService().equals("Colza")) {
                                // The mode is set before fetchReceipts, so the adapter is already
                                // in receipt mode when rows arrive.
                                receiptAdapter.setMode("Receipt");
                                fetchReceipts();
                            }

                        }
                    }
                };
                // The trimmed input passes through prepareCode before it is sent, while the check
                // above used the untrimmed text of exactly ten characters.
                new InqueryLoader(this, callback, AppUtils.getInstance().prepareCode(nationalCodeInput.getText().toString().trim())).loadInquery();

            } else{
                AppUtils.getInstance().showMessage(this,"کد ملی معتبر نمی باشد.");
            }
        });
    }
}
