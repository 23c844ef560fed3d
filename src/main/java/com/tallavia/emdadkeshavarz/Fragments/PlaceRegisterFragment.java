/*
 * Collects the details of a place to register and sends them to the server. onCreateView inflates
 * the layout and calls setupViews to wire the clickable views. onClick then opens a province
 * picker filled from the local "zone" table, opens a map dialog where a confirmed tap sets
 * latitude and longitude, goes back, or submits the form. The province, latitude and longitude
 * fields are written by the dialog callbacks and read by the submit path, so the dialogs must be
 * used before submission can succeed. On submit, the fields are checked and copied into a
 * UnitPlaceItem, which goes to PlaceRegistrationTask only when every required value is non-empty.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.UnitPlaceItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.api.PlaceRegistrationTask;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A single onClick serves all four clickable views, telling them apart by view id.
 */
public class PlaceRegisterFragment extends Fragment implements View.OnClickListener{


    /**
     * Holds the name picked in the city dialog; onClick treats the empty string as no province
     * chosen.
     */
    private String province = "";
    /**
     * Created on the first showMapDialog call and reused afterwards, so dialog_maps is set as
     * content only once.
     */
    private Dialog mapDialog =null;
    /**
     * Assigned in onCreateView; setupViews and every handler find their views through it, so they
     * depend on onCreateView having run first.
     */
    private View rootView=null;
    /**
     * Starts empty and is set only when the user confirms a tapped point on the map.
     */
    private String latitude ="";
    /**
     * Set together with latitude in the map confirm handler; submission tests only latitude for
     * emptiness and copies both.
     */
    private String longitude ="";

    /**
     * Returns the trimmed text when it is longer than 2 characters, otherwise marks the field with
     * an error and returns "". For example, " ab " trims to "ab", length 2, so it gives "" and an
     * error. Callers apply their own, sometimes stricter, minimum lengths on top of this.
     */
    private String validateField(EditText editText) throws Exception{
        if (editText.getText().toString().trim().length()>2){

        }else{

            editText.setError("لطفا اطلاعات را کامل وارد نمایید");
            return  "";
        }
        return editText.getText().toString().trim();


    }
    /**
     * Wires the four clickable views to this fragment's onClick, adds icons to two TextViews and
     * fills the place-type spinner.
     */
    private void setupViews(){

        // Drawable 2 TExtView
        AppUtils.setTextViewDrawable(getActivity(),(TextView) rootView.findViewById(R.id.txt_map),R.drawable.ic_map2);

        // Set click listener
        rootView.findViewById(R.id.frg_register_location).setOnClickListener(this);
        rootView.findViewById(R.id.img_back).setOnClickListener(this);
        rootView.findViewById(R.id.txt_sort).setOnClickListener(this);
        rootView.findViewById(R.id.frg_register_btn_next).setOnClickListener(this);

        // Drawable 2 TextView
        AppUtils.setTextViewDrawable(getActivity(),(TextView) rootView.findViewById(R.id.tv_sort),R.drawable.ic_location_linear4);

        // Setup Spinner Type
        List<String> items = Arrays.asList(getResources().getStringArray(R.array.typeLocation2));
        // onClick reads the selected position of this spinner, not its text, and treats position 0
        // as no type chosen.
        ArrayAdapter<String> adapterType = new ArrayAdapter<>(getActivity(),R.layout.item_spinner2,items);
        ((Spinner)rootView.findViewById(R.id.sp_organ_type)).setAdapter(adapterType);

    }

    /**
     * Shows the map dialog, then checks Google Play services; only on SUCCESS is the map loaded
     * and made to accept taps.
     */
    private void showMapDialog(){
        if(mapDialog==null){
            mapDialog = new Dialog(getActivity());
            mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mapDialog.setContentView(R.layout.dialog_maps);
        }

        AppUtils.getInstance().showDialog(mapDialog);


        try {
            switch (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity())) {
                case ConnectionResult.SUCCESS:

                    try {
                        // Looked up through the activity's fragment manager, so this relies on the
                        // map fragment with id map being attached once the dialog layout is shown.
                        SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager()
                                .findFragmentById(R.id.map);


                        mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(final GoogleMap googleMap) {

                                // The camera starts at this fixed point at zoom 10.
                                LatLng defaultLocation = new LatLng(35.7055552, 51.38485568);

                                // For zooming automatically to the default location
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(defaultLocation).zoom(10).build();
                                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                    @Override
                                    public void onMapClick(final LatLng latLng) {
                                        try{
                                            // Taps below zoom 16 only show a message; at the
                                            // starting zoom of 10 the user has to zoom in before
                                            // any tap is accepted.
                                            if (googleMap.getCameraPosition().zoom<16){
                                                AppUtils.showMessage(getActivity(),"لطفا بیشتر زوم کنید");
                                            }
                                            else{
                                                // Each accepted tap opens a confirm alert bound to
                                                // that tap's coordinates.
                                                final SweetAlertDialog sweetDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                                                sweetDialog.setTitleText("تنظیم محل موسسه");
                                                sweetDialog.setContentText("می توانید روی مکان نما فشار داده و محل آن را بیشتر تنظیم کنید");
                                                sweetDialog.setConfirmText("تایید و ادامه");
                                                sweetDialog.setCancelText("تنظیم مجدد");
                                                sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        // Confirming clears the map, stores the coordinates
                                                        // as strings, writes a readable location into
                                                        // txt_map and closes both the alert and the map
                                                        // dialog.
                                                        googleMap.clear();
                                                        latitude = String.valueOf(latLng.latitude);
                                                        longitude = String.valueOf(latLng.longitude);
                                                        ((TextView) rootView.findViewById(R.id.txt_map)).setText(AppUtils.getLocationText(getActivity(),latLng.latitude,latLng.longitude));
                                                        mapDialog.dismiss();
                                                        sweetDialog.dismissWithAnimation();
                                                    }
                                                });
                                                // Cancelling closes only the alert, so the map
                                                // dialog stays open for another tap.
                                                sweetDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetDialog.dismissWithAnimation();
                                                    }
                                                });
                                                sweetDialog.setCancelable(true);
                                                AppUtils.getInstance().showDialog(sweetDialog);

                                            }

                                        }catch (Exception e){

                                        }

                                    }
                                });

                            }
                        });
                    } catch (Exception e) {
                    }
                    break;

                // Missing or outdated services only show a message; any other result code does
                // nothing.
                case ConnectionResult.SERVICE_MISSING:
                    AppUtils.showMessage(getActivity(), "گوگل پلی سرویس در دستگاه شما نصب نمی باشد.");
                    break;

                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    AppUtils.showMessage(getActivity(), "گوگل پلی سرویس باید آپدیت شود.");

                    break;

                default:
                    break;
            }


            mapDialog.show();
        }catch (Exception e){

        }

    }

    /**
     * Builds a new dialog on every call, listing every row of the zone table; typing in txt_city
     * narrows the list.
     */
    private void showCityDialog(){
        final ArrayList<String> places = new ArrayList<>();
        final ArrayList<String> codes = new ArrayList<>();
        // The adapter wraps the places list itself, so clearing and refilling places followed by
        // notifyDataSetChanged redraws the list.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.item_spinner,places);

        final Dialog cityDialog = new Dialog(getActivity());
        cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cityDialog.setContentView(R.layout.dialog_select_city);
        cityDialog.setCancelable(true);

        final ListView cityList = (ListView)cityDialog.findViewById(R.id.lv_city);
        final EditText cityInput = (EditText) cityDialog.findViewById(R.id.txt_city);
        // One cursor is shared by the initial fill below and by every later filter pass.
        final Cursor cursor = Application.database.rawQuery("SELECT * from zone", null);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // SAVE AND SHOW PROVINCE NAME

                province = places.get(i);
                ((TextView) rootView.findViewById(R.id.tv_sort)).setText(places.get(i));
                cityDialog.dismiss();

            }
        });
        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit rescans every cursor row by position and keeps names containing the
                // typed text. Typing "ab" keeps every name containing "ab", and clearing the input
                // matches all names, because contains("") is true. Matched names and codes are
                // stored trimmed.
                places.clear();
                codes.clear();
                for(int count = 0; count < cursor.getCount(); count++){
                    try{
                        cursor.moveToPosition(count);
                        if(cursor.getString(cursor.getColumnIndex("Name")).contains(cityInput.getText().toString())){
                            places.add(cursor.getString(cursor.getColumnIndex("Name")).trim());
                            codes.add(cursor.getString(cursor.getColumnIndex("Code")).trim());
                        }
                    }
                    catch (Exception e){}
                }
                adapter.notifyDataSetChanged();
                cityList.setAdapter(adapter);
            }
        });
        try{
            // This first pass walks the cursor forward from its start; the filter uses
            // moveToPosition, so it does not depend on where this loop leaves the cursor.
            while(cursor.moveToNext()){
                places.add(cursor.getString(cursor.getColumnIndex("Name")));
                codes.add(cursor.getString(cursor.getColumnIndex("Code")));
            }
            cityList.setAdapter(adapter);

        }
        catch (Exception e){

        }
        cityDialog.show();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_place_register, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id.
        if (view.getId()==R.id.frg_register_location){
            showMapDialog();
        }
        else if (view.getId()==R.id.img_back){
            // Going back pops this fragment's back stack entry.
            getFragmentManager().popBackStack();
        }

        else if (view.getId()==R.id.txt_sort ){
            showCityDialog();

        }
        else if (view.getId()==R.id.frg_register_btn_next){

            try{

                UnitPlaceItem placeItem=new UnitPlaceItem();


                // Each text field goes through validateField twice, once for the length test and
                // once for the stored value. The name must exceed 4 characters after trimming:
                // "abcd" passes validateField (4 > 2) but not this test, so no name is set on the
                // item.
                if (validateField((EditText) rootView.findViewById(R.id.unit_name)).length()>4){

                    placeItem.setName(validateField((EditText)rootView.findViewById(R.id.unit_name )));
                }

                // City needs more than 2 characters, the same minimum validateField already
                // applies.
                if (validateField((EditText)rootView.findViewById(R.id.unit_city)).length()>2){
                    placeItem.setCity(validateField((EditText)rootView.findViewById(R.id.unit_city )));
                }


                // Address and phone, like the name, must be longer than 4 characters after
                // trimming.
                if (validateField((EditText)rootView.findViewById(R.id.unit_address)).length()>4){
                    placeItem.setAddress(validateField((EditText)rootView.findViewById(R.id.unit_address )));
                }

                if (validateField((EditText)rootView.findViewById(R.id.unit_phone)).length()>4){
                    placeItem.setPhone(validateField((EditText)rootView.findViewById(R.id.unit_phone )) );
                }

                // The type is stored as the position number in text form; position 3 becomes "3".
                if(((Spinner)rootView.findViewById(R.id.sp_organ_type)).getSelectedItemPosition()!=0)
                    placeItem.setPlaceType((((Spinner)rootView.findViewById(R.id.sp_organ_type)).getSelectedItemPosition())+"");
                if(((Spinner)rootView.findViewById(R.id.sp_organ_type)).getSelectedItemPosition()==0){
                    AppUtils.showMessage(getActivity(),"نوع مکان را انتخاب نمایید");
                    rootView.findViewById(R.id.sp_organ_type).requestFocus();
                }


                // An empty province shows a message and reopens the city dialog, and the checks
                // below still run.
                if (!province.equals("")){
                    placeItem.setProvince(province);
                }else if(province.equals("")){
                    AppUtils.showMessage(getActivity(),"نام استان را انتخاب نمایید");
                    showCityDialog();
                }

                // Coordinates are copied only after a map tap was confirmed; otherwise a message
                // asks for one.
                if (!latitude.equals("")){
                    placeItem.setLatitude(latitude);
                    placeItem.setLongitude(longitude);
                }else if(latitude.equals("")){
                    AppUtils.showMessage(getActivity(),"مکان را روی نقشه مشخص کنید");
                }

                // Sending happens only when all seven required values on the item are non-empty;
                // the optional fields below are not checked.
                if (
                        !placeItem.getProvince().trim().equals("")&&

                                !placeItem.getName().trim().equals("")&&
                                        !placeItem.getCity().trim().equals("")&&

                                        !placeItem.getPhone().trim().equals("")&&

                                        !placeItem.getPlaceType().trim().equals("") &&
                                                !placeItem.getLatitude().trim().equals("") &&
                                                        !placeItem.getAddress().trim().equals("") ){
                    // Website, zip code and services are copied untrimmed; only the description is
                    // trimmed.
                    placeItem.setWebsite(((EditText)rootView.findViewById(R.id.unit_website)).getText().toString());
                    placeItem.setZipCode(((EditText)rootView.findViewById(R.id.unit_zipcode)).getText().toString());
                    placeItem.setServices(((EditText)rootView.findViewById(R.id.unit_service)).getText().toString());
                    placeItem.setDescription(((EditText)rootView.findViewById(R.id.unit_description)).getText().toString().trim());

                    // Both outcomes show the message the task passes back, with nothing else
                    // changed.
                    ResponseCallbacks.PlaceRegistrationCallback callback=new ResponseCallbacks.PlaceRegistrationCallback() {
                        @Override
                        public void onSuccess(final String message) throws Exception {

                            AppUtils.showMessage(getActivity(),message);

                        }

                        @Override
                        public void onError(final String message) throws Exception {

                            AppUtils.showMessage(getActivity(),message);
                        }
                    };

                    // The task receives the finished item with the callback; registerPlace starts
                    // the request.
                    PlaceRegistrationTask placeRegistrationTask=new PlaceRegistrationTask(callback,placeItem);
                    placeRegistrationTask.registerPlace();



                }
            }
            catch (Exception e){

            }
        }
    }
}
