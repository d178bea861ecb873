// Stand-in for the Kakao login SDK v1 Session (no registry serves the v1 SDK). open() answers on the main
// thread, like a login screen returning: with KakaoHostInput.account set the session opens, otherwise it fails.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AuthType authType, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ISessionCallback callback : new ArrayList<>(callbacks)) {
                    if (KakaoHostInput.account != null) {
                        callback.onSessionOpened();
                    } else {
                        callback.onSessionOpenFailed(new KakaoException("no Kakao account given"));
                    }
                }
            }
        });
    }

    // The stand-in starts no activity, so no result is ever its own.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
