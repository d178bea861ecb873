package com.velterix.web.Golbal;

/**
 * Fixed settings read by the login and map screens.
 */
public final class AppConfig {

	/**
	 * Client values given to OAuthLogin.init on the login screen.
	 */
	public static final class Naver {
		public static final String OAUTH_CLIENT_ID = "aBcDeFgHiJkLmNoPqRsT";
		public static final String OAUTH_CLIENT_SECRET = "a1B2c3D4e5";
		public static final String OAUTH_CLIENT_NAME = "Velterix";
	}

	/**
	 * Daum/Kakao map levels: a smaller level is closer.
	 */
	public static final class DaumMap {
		public static final int ZOOM_LEVEL = 2;
		public static final int ZOOM_LEVEL_HISTORY = 3;
	}

	/**
	 * Google map zoom: a larger value is closer.
	 */
	public static final class GoogleMap {
		public static final float ZOOM_LEVEL = 16;
		public static final float ZOOM_LEVEL_HISTORY = 15;
	}
}
