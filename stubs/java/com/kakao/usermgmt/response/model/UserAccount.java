// Stand-in for the Kakao login SDK v1 UserAccount (no registry serves the v1 SDK).
package com.kakao.usermgmt.response.model;

public class UserAccount {

    private final String email;

    public UserAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
