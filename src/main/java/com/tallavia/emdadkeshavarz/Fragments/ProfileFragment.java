/*
 * Shows the signed-in user's profile in an editable form and sends changes back to the server.
 * onCreateView builds the view once and fills two spinners: a fixed list of activity kinds, and
 * the zone names read from the local database, each headed by a prompt row. It then asks
 * ProfileRequest for the stored profile and copies the fields into the form. The update button
 * gathers the form into the shared params map and calls updateProfile, which posts it through
 * Retrofit. On success the email is saved locally and the screen is popped; on failure the button
 * is restored.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.api.ProfileRequest;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProfileFragment extends CoreFragment {

    @Inject
    Retrofit retrofit;

    private View rootView = null;

    private ProgressBar progressBar;
    private Button updateButton;
    /**
     * Filled by the update button's listener just before updateProfile runs, and onResponse reads
     * the email back from it, so it holds the values that were sent. Each click overwrites the
     * same keys.
     */
    private Map<String, String> params=new HashMap<>();

    /**
     * Posts params asynchronously. The button stays disabled, with the progress bar shown, until a
     * callback restores it or the screen is closed.
     */
    private void updateProfile() {
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = apiService.UpdateProfile(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // The email is stored as soon as the server answers with a success code,
                        // before the Type field is read.
                        AppUtils.getInstance().saveValue(getString(R.string.Email), params.get(getString(R.string.Email)));
                        // The body is read and trimmed before parsing; a parse error, like any
                        // other exception here, is swallowed.
                        JSONObject jsonObject = new JSONObject(response.body().string().trim());
                        // Type "0" is shown as a server error, as a failed request is; any other value
                        // counts as success.
                        if (!jsonObject.getString(getString(R.string.Type)).equals("0")) {
                            AppUtils.getInstance().showToast(getActivity(), "با موفقیت بروزرسانی گردید.");
                            // Closing the screen returns to the previous fragment on the back
                            // stack.
                            getFragmentManager().popBackStack();
                        } else
                            onFailure(call, null);
                    } catch (Exception ignored) {
                    }
                } else {
                    // An HTTP error code restores the button label and hides the progress bar, so
                    // the user can try again.
                    progressBar.setVisibility(View.GONE);
                    updateButton.setEnabled(true);
                    updateButton.setText("بروز رسانی");
                    AppUtils.getInstance().showToast(getActivity(), "خطا در ارتباط با سرور");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                updateButton.setEnabled(true);
                updateButton.setText("بروز رسانی");
                // The button's context, as the user may have left the screen by a time-out.
                AppUtils.getInstance().showToast(updateButton.getContext(), "خطا در ارتباط با سرور");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept, so when the view is asked for again the existing view and its values
        // are returned and nothing is reloaded.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            // Injection fills retrofit, which updateProfile needs; it runs before any listener
            // that could call it is set.
            Application.getComponent().inject(this);
            progressBar = rootView.findViewById(R.id.pb);
            updateButton = rootView.findViewById(R.id.btn_profile_update);
            rootView.findViewById(R.id.img_back).setOnClickListener(v -> getFragmentManager().popBackStack());

            Spinner spinner = rootView.findViewById(R.id.sp_activity);
            // Position 0 is a prompt. The selected position is sent as Activity, and the loaded
            // Activity value selects a position, so the order of this array is the code.
            String strings[] = {"زمینه فعالیت خود را انتخاب کنید", "زارع", "باغدار", "دامپرور", "مرغدار", "پرورش ماهی", "گلخانه دار", "سایر"};
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.item_spinner, strings);
            spinner.setAdapter(adapter);

            // Zones follow a prompt row in query order, so a zone's spinner position is its row
            // index plus one. For example, the third row returned sits at position 3 and is sent
            // as Province "3".
            Cursor cursor = Application.database.rawQuery("SELECT Name from zone", null);
            List<String> zones = new ArrayList<>();
            zones.add("لطفا شهر خود را انتخاب کنید");
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String province = cursor.getString(cursor.getColumnIndex(getString(R.string.Name)));
                zones.add(province);
            }
            cursor.close();
            ArrayAdapter provincesadapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, zones);
            Spinner sp_province = rootView.findViewById(R.id.sp_province);
            sp_province.setAdapter(provincesadapter);
            ResponseCallbacks.JsonCallback callback = new ResponseCallbacks.JsonCallback() {
                @Override
                public void onSuccess(String jsonData) throws Exception {
                    JSONObject jsonObject = new JSONObject(jsonData.trim());
                    // The update button is enabled only here, once the stored profile has arrived
                    // and been parsed.
                    updateButton.setEnabled(true);
                    ((EditText) rootView.findViewById(R.id.txt_name)).setText(jsonObject.getString(getString(R.string.Name)));
                    ((EditText) rootView.findViewById(R.id.txt_family)).setText(jsonObject.getString(getString(R.string.FamilyName)));
                    ((EditText) rootView.findViewById(R.id.txt_email)).setText(jsonObject.getString(getString(R.string.Email)));
                    // A missing or non-numeric Province leaves the province spinner on its prompt
                    // instead of failing the rest of the form.
                    try {
                    if(jsonObject.getString(getString(R.string.Province))!=null)
                        ((Spinner) rootView.findViewById(R.id.sp_province)).setSelection(Integer.parseInt(jsonObject.getString(getString(R.string.Province))));

                    }catch (Exception ignored ){}
                    ((EditText) rootView.findViewById(R.id.txt_city)).setText(jsonObject.getString(getString(R.string.City)));
                    ((Spinner) rootView.findViewById(R.id.sp_activity)).setSelection(jsonObject.getInt(getString(R.string.Activity)));
                }

                @Override
                public void onError(String message) throws Exception {

                }
            };


            // The stored user id is sent, or an empty string when none is saved.
            new ProfileRequest(getActivity(), Application.preferences.getString(getString(R.string.UserId), ""), callback).loadProfile();

            updateButton.setOnClickListener(v -> {
                progressBar.setVisibility(View.VISIBLE);
                updateButton.setEnabled(false);
                updateButton.setText("");
                // Unlike the load, the update falls back to id "0" when no user id is stored.
                params.put(getString(R.string.Id), Application.preferences.getString(getString(R.string.UserId), "0"));
                params.put(getString(R.string.Name), ((EditText) rootView.findViewById(R.id.txt_name)).getText().toString().trim());
                params.put(getString(R.string.FamilyName), ((EditText) rootView.findViewById(R.id.txt_family)).getText().toString().trim());
                params.put(getString(R.string.Email), ((EditText) rootView.findViewById(R.id.txt_email)).getText().toString().trim());
                // Positions, not names, are sent for both spinners, matching how the loaded values
                // are turned back into selections.
                params.put(getString(R.string.Province), String.valueOf(((Spinner) rootView.findViewById(R.id.sp_province)).getSelectedItemPosition()));
                params.put(getString(R.string.City), ((EditText) rootView.findViewById(R.id.txt_city)).getText().toString().trim());
                params.put(getString(R.string.Activity), String.valueOf(((Spinner) rootView.findViewById(R.id.sp_activity)).getSelectedItemPosition()));
                updateProfile();
            });

        }
        return rootView;
    }

}
