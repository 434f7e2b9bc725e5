package com.lorlanor.ekalipitts.ui;

import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.koushikdutta.async.future.FutureCallback;

/* Forwards the result of the registration request back to RegistrationActivity. */
public final class RegistrationActivityCallback implements FutureCallback {
    /**
     * These fields keep the values from the moment of the request, so they are still available
     * when the response arrives later.
     */
    private final RegistrationActivity activity;
    private final KProgressHUD progressHUD;
    private final String firstValue;
    private final String secondValue;
    private final String thirdValue;

    public RegistrationActivityCallback(RegistrationActivity registrationActivity, KProgressHUD kProgressHUD, String first, String second, String third) {
        this.activity = registrationActivity;
        this.progressHUD = kProgressHUD;
        this.firstValue = first;
        this.secondValue = second;
        this.thirdValue = third;
    }

    @Override
    public final void onCompleted(Exception exc, Object obj) {
        // obj is cast to JsonObject, so a response of another type throws ClassCastException. A
        // null obj passes through the cast unchanged.
        RegistrationActivity._lambda$callRegisterApi$2(this.activity, this.progressHUD, this.firstValue, this.secondValue, this.thirdValue, exc, (JsonObject) obj);
    }
}
