/*
 * Reacts to a Firebase instance-ID token refresh by saving the new token in app preferences. Only
 * when a user session token already exists does it also post the token to the server through
 * DataService.registerFcmToken. Because the save comes before the session check, a token refreshed
 * before log-on stays in preferences even though it is not sent.
 */
package com.dorletro.standard.dorletro.passenger.firebase;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.requests.RegisterFcmTokenRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PromotionFirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Read after super.onTokenRefresh. The same value is both stored and sent, and the copy
        // stored under the passenger_fire_base_token key is overwritten on each refresh.
        String token = FirebaseInstanceId.getInstance().getToken();
        TaxiApp.getInstance().getAppPreferences().putString("passenger_fire_base_token", token);
        DebugLog.d("Firebase Token: " + token);

        saveTokenToServer(token);
    }

    private void saveTokenToServer(String token) {
        if (TextUtils.isEmpty(TaxiApp.getInstance().getToken()))
            return; // just allow send token to server if already log on
        RegisterFcmTokenRequest request = new RegisterFcmTokenRequest(token);
        // The request runs on a new thread and results come back on the main thread. A failure is
        // only logged, with no retry, so nothing is sent again here until the next refresh.
        RetrofitAdapter.getApi().registerFcmToken(new RequestMode(request))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("updateFireBaseToken error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        DebugLog.e("UpdateFireBaseToken: " + dataResponse.getState());
                    }
                });
    }
}
