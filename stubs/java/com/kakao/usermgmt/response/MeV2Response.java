// Stand-in for the Kakao login SDK v1 MeV2Response (no registry serves the v1 SDK): the signed-in user.
// The public constructor is how a test or host builds the account it puts in KakaoHostInput.
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

public class MeV2Response {

    private final long id;
    private final String nickname;
    private final String profileImagePath;
    private final UserAccount kakaoAccount;

    public MeV2Response(long id, String nickname, String profileImagePath, String email) {
        this.id = id;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
        this.kakaoAccount = new UserAccount(email);
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public UserAccount getKakaoAccount() {
        return kakaoAccount;
    }
}
