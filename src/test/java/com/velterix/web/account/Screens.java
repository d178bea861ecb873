package com.velterix.web.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velterix.web.AppTest;

/** What the account tests do as the system: return a finished screen's result to the screen that asked for it. */
abstract class Screens extends AppTest {

    /** Hands the result a finished activity set to the activity that started it for a result. */
    static void returnResult(Activity callee, Activity caller) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
