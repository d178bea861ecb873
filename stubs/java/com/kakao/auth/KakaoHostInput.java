// Part of the Kakao login SDK v1 stand-in (no such class in the SDK): the host input, the Kakao account that signs in.
// A test or host sets it before the Kakao button is tapped; null (the default) means no account is given,
// so Session.open reports onSessionOpenFailed and UserManagement.me reports onSessionClosed.
package com.kakao.auth;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.MeV2Response;

public final class KakaoHostInput {

    public static MeV2Response account;

    // When set, UserManagement.me reports onFailure with it instead of answering with the account.
    public static ErrorResult meFailure;

    private KakaoHostInput() {
    }
}
