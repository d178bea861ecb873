// Stand-in for the Kakao login SDK v1 UserManagement (no registry serves the v1 SDK). me() answers on the
// main thread with KakaoHostInput.account, onFailure when KakaoHostInput.meFailure is set, or onSessionClosed
// when no account is given.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.KakaoHostInput;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import java.util.List;

public class UserManagement {

    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(List<String> keys, final MeV2ResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MeV2Response account = KakaoHostInput.account;
                if (KakaoHostInput.meFailure != null) {
                    callback.onFailure(KakaoHostInput.meFailure);
                } else if (account != null) {
                    callback.onSuccess(account);
                } else {
                    callback.onSessionClosed(new ErrorResult("no Kakao account given"));
                }
            }
        });
    }
}
