// Stand-in for the Naver login SDK's OAuthErrorCode (no registry serves the SDK).
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none"),
    USER_CANCEL("user_cancel");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
