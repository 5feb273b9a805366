/*
 * Declares the Retrofit endpoints the passenger app uses to talk to its dispatch server. Each
 * method maps one server action to a relative path, and Retrofit builds the request from the
 * annotations. Every call returns an RxJava 1 Observable, so no request goes out until a caller
 * subscribes, and callers pick the threads with subscribeOn and observeOn. Most actions are POSTs
 * whose body is either the generic RequestMode wrapper or a TokenRequestModel, and most answers
 * are parsed into the shared DataResponse type. The two GET methods fetch raw image bytes instead.
 */
package com.dorletro.standard.dorletro.passenger.api;

import com.dorletro.standard.dorletro.passenger.models.requests.ConfirmInvitedRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.ConfirmPickupRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.TokenRequestModel;
import com.dorletro.standard.dorletro.passenger.models.responses.ConfirmInvitedResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface DataService {

    @POST("LogOn")
    Observable<DataResponse> logon(@Body RequestMode requestMode);

    /**
     * Called by the Firebase instance-ID service with a RegisterFcmTokenRequest wrapped in
     * RequestMode, and only once the app already holds a session token.
     */
    @POST("UpdateTokenId")
    Observable<DataResponse> registerFcmToken(@Body RequestMode requestMode);

    @POST("LogOut")
    Observable<DataResponse> logout(@Body TokenRequestModel requestModel);

    @POST("PrepareBooking")
    Observable<DataResponse> prepareBooking(@Body TokenRequestModel requestModel);

    @POST("GetVehicleType")
    Observable<DataResponse> getVehicleTypes(@Body TokenRequestModel requestModel);

    @POST("GetAmount")
    Observable<DataResponse> getAmountByVehicleTypes(@Body RequestMode requestMode);

    @POST("BookVehicle")
    Observable<DataResponse> bookVehicle(@Body RequestMode requestMode);

    @POST("ReBookVehicle")
    Observable<DataResponse> rebookVehicle(@Body RequestMode requestMode);

    /**
     * One of two POSTs that skip DataResponse: the body is a dedicated ConfirmInvitedRequest and
     * the answer is parsed into ConfirmInvitedResponse.
     */
    @POST("ConfirmInvited")
    Observable<ConfirmInvitedResponse> confirmInvited(@Body ConfirmInvitedRequest requestModel);

    /**
     * The answer here is a bare Integer, so the converter must read a plain number as the whole
     * response body rather than a wrapped object.
     */
    @POST("ConfirmPickup")
    Observable<Integer> confirmPickup(@Body ConfirmPickupRequest requestModel);

    @POST("ClientStatus")
    Observable<DataResponse> updateClientStatus(@Body RequestMode requestMode);

    @POST("GetCurrentJob")
    Observable<DataResponse> getCurrentJobs(@Body TokenRequestModel requestModel);

    @POST("GetVehicleLocation")
    Observable<DataResponse> getDriverLocationById(@Body RequestMode requestModel);

    @POST("GetWaypoints")
    Observable<DataResponse> getDriverPointHistories(@Body RequestMode requestMode);

    @POST("CancelJob")
    Observable<DataResponse> cancelJob(@Body RequestMode requestMode);

    @POST("ConfirmResetJob")
    Observable<DataResponse> confirmReceiveCancelJob(@Body RequestMode requestMode);

    @POST("UpdateProfile")
    Observable<DataResponse> updateProfile(@Body RequestMode requestModel);

    @POST("GetNotifications")
    Observable<DataResponse> getNotifications(@Body RequestMode requestModel);

    @POST("IgnoreNotification")
    Observable<DataResponse> ignoreInfo(@Body RequestMode requestModel);

    @POST("ActivateCode")
    Observable<DataResponse> sendActiveCode(@Body RequestMode requestModel);

    @POST("GetVehicles")
    Observable<DataResponse> getVehiclesByRadius(@Body RequestMode requestModel);

    @POST("GetJobFavorites")
    Observable<DataResponse> getJobFavorite(@Body RequestMode requestModel);

    @POST("MarkJobFavorite")
    Observable<DataResponse> markJobFavorite(@Body RequestMode requestModel);

    @POST("GetJobsHistory")
    Observable<DataResponse> getHistoryJobs(@Body RequestMode requestModel);

    @POST("GetAddress")
    Observable<DataResponse> getHistoryAddressList(@Body TokenRequestModel requestModel);

    @POST("MarkFavoriteAddress")
    Observable<DataResponse> markAddressFavorite(@Body RequestMode requestMode);

    @POST("GetAdvertiments")
    Observable<DataResponse> loadInformation(@Body TokenRequestModel requestModel);

    @POST("RatingJob")
    Observable<DataResponse> updateDriverRating(@Body RequestMode requestModel);

    @POST("GetPromotionCodes")
    Observable<DataResponse> getPromotionCodeList(@Body TokenRequestModel requestModel);

    @POST("GetSchedules")
    Observable<DataResponse> getScheduleList(@Body TokenRequestModel requestModel);

    @POST("CancelSchedule")
    Observable<DataResponse> cancelSchedule(@Body RequestMode requestMode);

    @POST("UpdateSchedule")
    Observable<DataResponse> updateSchedule(@Body RequestMode requestMode);

    @POST("BookSchedule")
    Observable<DataResponse> bookVehicleBySchedule(@Body RequestMode requestModel);

    @POST("Register")
    Observable<DataResponse> passengerRegister(@Body RequestMode requestModel);

    @POST("ReadNotification")
    Observable<DataResponse> readNotification(@Body RequestMode requestModel);

    @POST("DeleteNotification")
    Observable<DataResponse> deleteNotification(@Body RequestMode requestModel);

    /**
     * Unlike the POSTs, these GETs return the raw ResponseBody holding image bytes. Retrofit
     * URL-encodes name into the path segment, so a b becomes a%20b, and the subscriber must close
     * the body after reading it.
     */
    @GET("Index/{name}")
    Observable<ResponseBody> getImageVehicleTab(@Path("name") String name);

    @GET("Driver/{name}")
    Observable<ResponseBody> getImageDriver(@Path("name") String name);

    @POST("GetJobToken")
    Observable<DataResponse> getJobToken(@Body RequestMode requestModel);
}
