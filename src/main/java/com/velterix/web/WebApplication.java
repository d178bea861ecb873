package com.velterix.web;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

/**
 * Initialises the SDKs the code uses before any screen calls them: Firebase (FirebaseInstanceId
 * in IntroActivity) and Facebook (LoginManager in GC.LogOut and the login screen). Nothing merges
 * the libraries' init providers here, so both are done by hand.
 */
public class WebApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Reads google_app_id and the other google-services strings; returns the existing
        // default app if a provider already made it.
        FirebaseApp.initializeApp(this);
        // Reads the app id and client token from the manifest meta-data.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
