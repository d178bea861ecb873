// Stand-in for the Kakao login SDK v1 AuthType (no registry serves the v1 SDK).
package com.kakao.auth;

public enum AuthType {
    KAKAO_ACCOUNT
}
