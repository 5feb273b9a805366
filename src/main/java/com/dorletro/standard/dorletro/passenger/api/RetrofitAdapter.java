package com.dorletro.standard.dorletro.passenger.api;

import com.dorletro.standard.dorletro.passenger.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit of the app on Constants.URL_SERVICE, with Gson for the bodies and RxJava
 * for the calls, and hands out its DataService.
 */
public class RetrofitAdapter {
    private static DataService dataService;

    public static synchronized DataService getApi() {
        if (dataService == null) {
            dataService = new Retrofit.Builder()
                    .baseUrl(Constants.URL_SERVICE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(DataService.class);
        }
        return dataService;
    }
}
