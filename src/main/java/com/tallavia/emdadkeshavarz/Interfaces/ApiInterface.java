/*
 * Declares the backend endpoints as a Retrofit interface, grouped by feature: session and profile,
 * feeds, questions, experts and calls, places, specialist statistics and the market. A method
 * returns either a Retrofit Call, which runs when enqueued or executed, or an RxJava Observable,
 * which runs when subscribed. A ResponseBody result leaves parsing to the caller, while a typed
 * list is built by the converter before it is delivered.
 */
package com.tallavia.emdadkeshavarz.Interfaces;

import com.tallavia.emdadkeshavarz.Models.EmdadMarket.ParentModel;
import com.tallavia.emdadkeshavarz.Models.CallLogItem;
import com.tallavia.emdadkeshavarz.Models.CategoryItem;
import com.tallavia.emdadkeshavarz.Models.CommonFeedItem;
import com.tallavia.emdadkeshavarz.Models.DialogDetailedModel;
import com.tallavia.emdadkeshavarz.Models.PaymentItem;
import com.tallavia.emdadkeshavarz.Models.PlaceFeedItem;
import com.tallavia.emdadkeshavarz.Models.ProvinceItem;
import com.tallavia.emdadkeshavarz.Models.QuestionFeedItem;
import com.tallavia.emdadkeshavarz.Models.ReceiptModel;
import com.tallavia.emdadkeshavarz.Models.StaticticsModel;
import com.tallavia.emdadkeshavarz.Models.UnitItem;
import com.tallavia.emdadkeshavarz.Models.UnitPlaceItem;
import com.tallavia.emdadkeshavarz.Models.UnitTypeItem;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * The app's backend. Each path is the method's name under the base URL; maps are sent as form
 * fields, single values as query parameters, files as multipart parts.
 */
public interface ApiInterface {

    // session and profile

    @FormUrlEncoded
    @POST("EmdadApplicantRegister")
    Call<ResponseBody> EmdadApplicantRegister(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Verification")
    Call<ResponseBody> Verification(@FieldMap Map<String, String> params);

    /**
     * Sent as GetProfile?id=…; Retrofit leaves a null id out of the query.
     */
    @GET("GetProfile")
    Call<ResponseBody> GetProfile(@Query("id") String userId);

    @FormUrlEncoded
    @POST("UpdateProfile")
    Call<ResponseBody> UpdateProfile(@FieldMap Map<String, String> params);

    /**
     * One file part plus text parts, each named by its map key.
     */
    @Multipart
    @POST("Profilepic")
    Call<ResponseBody> Profilepic(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("AppInit")
    Call<ResponseBody> AppInit(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("FcmToken")
    Call<ResponseBody> FcmToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("EmdadMessage")
    Call<ResponseBody> EmdadMessage(@FieldMap Map<String, String> params);

    // news, weather and camera posts

    @FormUrlEncoded
    @POST("News")
    Call<List<CommonFeedItem>> News(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("EmdadCamera")
    Call<List<CommonFeedItem>> EmdadCamera(@FieldMap Map<String, String> params);

    @GET("NewsDetails")
    Call<ResponseBody> NewsDetails(@Query("id") String id);

    /**
     * Takes no parameters, so the request is the bare path.
     */
    @GET("GetAdvertise")
    Call<ResponseBody> GetAdvertise();

    /**
     * Retrofit URL-encodes the location value before appending it.
     */
    @GET("Weather")
    Call<ResponseBody> Weather(@Query("location") String location);

    /**
     * The parts are an array, so any number of files goes in one request. An empty array sends
     * only the map's parts.
     */
    @Multipart
    @POST("EmdadApplicantCamera")
    Call<ResponseBody> EmdadApplicantCamera(@Part MultipartBody.Part[] files, @PartMap Map<String, RequestBody> params);

    // questions and answers

    @FormUrlEncoded
    @POST("GetAllQuestion")
    Observable<List<QuestionFeedItem>> GetAllQuestion(@FieldMap Map<String, String> params);

    /**
     * The request is made only on subscription, and the list arrives as one onNext followed by
     * onComplete.
     */
    @FormUrlEncoded
    @POST("GetAllMYQuestion")
    Observable<List<QuestionFeedItem>> GetAllMYQuestion(@FieldMap Map<String, String> params);

    /**
     * Multipart like EmdadApplicantCamera, but returned as an Observable, so nothing is sent until
     * it is subscribed.
     */
    @Multipart
    @POST("Question")
    Observable<ResponseBody> Question(@Part MultipartBody.Part[] files, @PartMap Map<String, RequestBody> params);

    @GET("MyAnswer")
    Call<ResponseBody> MyAnswer(@Query("id") String questionId);

    @FormUrlEncoded
    @POST("AnswerQuestion")
    Call<ResponseBody> AnswerQuestion(@FieldMap Map<String, String> params);

    /**
     * Each element becomes a CategoryItem whose field names match the JSON keys.
     */
    @GET("Emdadactivity")
    Observable<List<CategoryItem>> Emdadactivity();

    // experts, calls and requests

    @FormUrlEncoded
    @POST("OnlineExperts")
    Observable<ResponseBody> OnlineExperts(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("AddCallLog")
    Call<ResponseBody> AddCallLog(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("AddCallRating")
    Call<ResponseBody> AddCallRating(@FieldMap Map<String, String> params);

    /**
     * This path begins with a lower-case g, as it is sent.
     */
    @FormUrlEncoded
    @POST("getCallLog")
    Observable<List<CallLogItem>> getCallLog(@FieldMap Map<String, String> params);

    @GET("GetTypeRequest")
    Call<ResponseBody> GetTypeRequest();

    @Multipart
    @POST("EmdadapplicantRequest")
    Call<ResponseBody> EmdadapplicantRequest(@Part MultipartBody.Part[] files, @PartMap Map<String, RequestBody> params);

    // places

    @FormUrlEncoded
    @POST("Places")
    Call<List<PlaceFeedItem>> Places(@FieldMap Map<String, String> params);

    @GET("PlaceDetails")
    Call<ResponseBody> PlaceDetails(@Query("id") String id);

    @POST("RegisterPlace")
    Call<ResponseBody> RegisterPlace(@Body UnitPlaceItem place);

    // specialist services, statistics and shopping centres

    @GET("Inquery")
    Call<ResponseBody> Inquery(@Query("code") String code);

    /**
     * Two query values, giving AgriAssignment?agriId=…&code=…; each null one is left out.
     */
    @GET("AgriAssignment")
    Call<List<ReceiptModel>> AgriAssignment(@Query("agriId") String agriId, @Query("code") String code);

    @FormUrlEncoded
    @POST("Login")
    Call<ResponseBody> Login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetUnit")
    Call<List<ProvinceItem>> GetUnit(@FieldMap Map<String, String> params);

    @GET("GetGoods")
    Call<List<DialogDetailedModel>> GetGoods(@Query("code") String code);

    /**
     * Same StaticticsModel list as AssignmentReportUnit, so one screen can show either report.
     */
    @FormUrlEncoded
    @POST("RAssignmentReport")
    Observable<List<StaticticsModel>> RAssignmentReport(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("AssignmentReportUnit")
    Observable<List<StaticticsModel>> AssignmentReportUnit(@FieldMap Map<String, String> params);

    /**
     * Queried with a single code, while GetOstanCitys posts a form map; both return ProvinceItem
     * lists.
     */
    @GET("GetOstan")
    Call<List<ProvinceItem>> GetOstan(@Query("code") String code);

    @FormUrlEncoded
    @POST("GetOstanCitys")
    Call<List<ProvinceItem>> GetOstanCitys(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetUnitType")
    Call<List<UnitTypeItem>> GetUnitType(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("UnitReport")
    Call<List<UnitItem>> UnitReport(@FieldMap Map<String, String> params);

    /**
     * The list is converted into PaymentItem objects before it reaches the caller.
     */
    @FormUrlEncoded
    @POST("Payments")
    Call<List<PaymentItem>> Payments(@FieldMap Map<String, String> params);

    // the market

    @GET("getProduct")
    Call<List<ParentModel>> getProduct();

    /**
     * Returns the raw body; ProductInfoCallback receives the product as JSON text.
     */
    @FormUrlEncoded
    @POST("getProductinfo")
    Call<ResponseBody> getProductinfo(@FieldMap Map<String, String> params);
}
