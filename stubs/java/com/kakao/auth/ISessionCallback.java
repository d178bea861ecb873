// Stand-in for the Kakao login SDK v1 ISessionCallback (no registry serves the v1 SDK).
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {

    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
