// Part of the Naver login stand-in (no such class in the SDK): the host input, the Naver account that signs in.
// A test or host sets it before the Naver button is tapped; id null (the default) means no account is
// given, so the login handler is told it failed.
package com.nhn.android.naverlogin;

public final class NaverHostInput {

    public static String id;
    public static String email;
    public static String name;

    private NaverHostInput() {
    }
}
