// Stand-in for the Kakao login SDK v1 ErrorResult (no registry serves the v1 SDK).
package com.kakao.network;

public class ErrorResult {

    private final String message;

    public ErrorResult(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
