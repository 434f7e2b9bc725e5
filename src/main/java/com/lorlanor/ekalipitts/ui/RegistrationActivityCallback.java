/*
 * Adapts the completion of the asynchronous registration request to a static handler on
 * RegistrationActivity. The constructor captures the activity, the progress HUD and the submitted
 * name, email and number, and onCompleted hands these to that handler together with the request's
 * outcome.
 */
package com.lorlanor.ekalipitts.ui;

import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.koushikdutta.async.future.FutureCallback;

/* Forwards the result of the registration request back to RegistrationActivity. */
public final class RegistrationActivityCallback implements FutureCallback<JsonObject> {
    private final RegistrationActivity activity;
    private final KProgressHUD progressHUD;
    private final String name;
    private final String email;
    private final String number;

    public RegistrationActivityCallback(RegistrationActivity registrationActivity, KProgressHUD kProgressHUD, String name, String email, String number) {
        this.activity = registrationActivity;
        this.progressHUD = kProgressHUD;
        this.name = name;
        this.email = email;
        this.number = number;
    }

    @Override
    public final void onCompleted(Exception exc, JsonObject result) {
        // Nothing is checked here, so onRegisterApiResponse receives the exception and JSON result
        // exactly as the request delivered them.
        RegistrationActivity.onRegisterApiResponse(this.activity, this.progressHUD, this.name, this.email, this.number, exc, result);
    }
}
