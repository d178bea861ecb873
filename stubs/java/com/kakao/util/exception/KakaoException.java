// Stand-in for the Kakao login SDK v1 KakaoException (no registry serves the v1 SDK).
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {

    public KakaoException(String message) {
        super(message);
    }
}
