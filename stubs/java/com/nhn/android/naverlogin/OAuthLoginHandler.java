// Stand-in for the Naver login SDK's OAuthLoginHandler (no registry serves the SDK): told whether sign-in worked.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {

    public abstract void run(boolean success);
}
