/*
 * Keeps app-wide mutable state in one instance created at class load and reached through gSing(),
 * plus helpers for login checks, request parameters, dp and px conversion, distance, bitmap
 * cropping, text colouring, date and time arithmetic, JSON shuffling and opening links. Login
 * state lives in a private SharedPreferences file that IsLogin and CommonParameter read and LogOut
 * resets before returning to IntroActivity. Every public field is shared by all callers of gSing()
 * without locking.
 */
package com.velterix.web.Golbal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.velterix.web.IntroActivity;
import com.velterix.web.List.GroupDetail.GroupMemberNameList;
import com.velterix.web.List.GroupList;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GC {
    public JSONObject G_allGroupList;//그룹 전체 리스트

	/**
	 * Profile of the signed-in user; LogOut resets email, name, image and phone to empty strings
	 * but leaves S_loginType as it is.
	 */
	public String S_email = "";
	public String S_name = "";
	public String S_image = "";
    public String S_phone = "";
	public String S_loginType = "";

    public boolean isAgree1 = false;

	public String S_groupName = "";
	public Boolean S_groupCreateFini = false;

	public ArrayList<GroupMemberNameList> groupMemberList = new ArrayList<>();

    public ArrayList<GroupList> myCreateGroupList = null;

	public boolean G_SpaceNotCheckListener =  false;

    public double G_MyNotiCount = 0;//지도의 공지사항 숫자
    public double G_MyNotiLastIdx = 0;//지도의 가장 큰 공지사항 숫자

	public String G_toUserName = "";//특정인 위치 가져오기에서 사용할 특정인 이름
	public String G_toUserEmail = "";//특정인 위치 가져오기에서 사용할 특정인 이메일

	public int G_reflashTime = 10000;//리프레시 기본 타임

	public int G_reflashChatTime = 5000;//챗 리프레시 기본 타임

	public int G_reflashBannerTime = 5000;//배너 리프레시 기본 타임

	public boolean G_SP_EDIT = false;

	/**
	 * Created eagerly at class load; gSing always returns this same object, so every field above
	 * is process-wide.
	 */
	private static GC singleton = new GC();

	/* A static method get the __instance of this class*/
    public static GC gSing() {
        return singleton;
    }

	/**
	 * True only when all three hold: the isLogin flag is set and both user_id and user_email are
	 * non-empty; a missing key counts as false or empty.
	 */
	public Boolean IsLogin(Context context){
		SharedPreferences sp = context.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
		Log.e("A","IsLogin 1 == "+sp.getBoolean("isLogin",false));
		Log.e("A","IsLogin 2 == "+sp.getString("user_id",""));
		Log.e("A","IsLogin 3 == "+sp.getString("user_email",""));
		if(sp.getBoolean("isLogin",false) && !sp.getString("user_id","").equals("") && !sp.getString("user_email","").equals("")){
			return true;
		}else{
			return false;
		}
	}


	/**
	 * Adds id and email only when IsLogin passes; a missing token becomes an empty value, so a
	 * signed-out call yields token= with nothing after it.
	 */
	public String CommonParameter(Context context){
		SharedPreferences sp = context.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
		boolean isLogin = IsLogin(context);

		if(isLogin){
			return String.format("storeType=G&token=%s&id=%s&email=%s&appVersion=%s",
					sp.getString("user_token", ""),
					sp.getString("user_id", ""),
					sp.getString("user_email", ""),
					Util.DeviceInfo.getAppVersion(context));
		}else{
			return String.format("storeType=G&token=%s&appVersion=%s",
					sp.getString("user_token", ""),
					Util.DeviceInfo.getAppVersion(context));
		}
	}

	/**
	 * Uses the system display density and truncates toward zero; at density 2.75, 48 dp gives 132
	 * px, and pxToDp turns 132 or 133 px back into 48.
	 */
	public int dpToPx(final int dp){
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public int pxToDp(final int px){
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

    /**
     * matches needs the whole string to fit: 01, one of 0, 1, 6, 7, 8 or 9, then 3 or 4 digits,
     * then 4 digits, with no separators; 01012345678 matches, 010-1234-5678 does not.
     */
    public boolean isCellphone(String number){
        String regEx = "(01[016789])(\\d{3,4})(\\d{4})";
        return number.matches(regEx);
    }

	/**
	 * Scales the source to a square dpToPx(dp) pixels on a side, ignoring its aspect ratio, and
	 * returns a new ARGB bitmap owned by the caller; the source is not recycled.
	 */
	public Bitmap getRoundedBitmap(Bitmap scaleBitmapImage, int dp){
		int targetWidth = dpToPx(dp);
		int targetHeight = targetWidth;

		Bitmap targetBitmap = Bitmap.createScaledBitmap(scaleBitmapImage, targetWidth, targetHeight,true);
		Bitmap roundedBitmap = Bitmap.createBitmap(targetBitmap.getWidth(), targetBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundedBitmap);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.GRAY);
		canvas.drawOval(rectF, paint);

		// SRC_IN keeps the bitmap only where the gray oval was drawn, so the gray serves purely as
		// a mask and the result is a circle inscribed in the square.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(targetBitmap, rect, rect, paint);
		// createScaledBitmap hands back the source itself when it already has the size; that one is the caller's.
		if (targetBitmap != scaleBitmapImage) targetBitmap.recycle();

		return roundedBitmap;
	}

    /**
     * Colours only the first occurrence of subtext; subtext must occur in fulltext, because the
     * span starts at indexOf's result.
     */
    public void setTextViewColorPartial(TextView view, String fulltext, String subtext, int color) {
        view.setText(fulltext, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) view.getText();
        int start = fulltext.indexOf(subtext);
        spannable.setSpan(new ForegroundColorSpan(color), start, start + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Spherical law of cosines giving statute miles: arc in degrees times 60 nautical miles per
     * degree times 1.1515. Any unit other than "kilometer" or "meter", null included, leaves
     * miles. Example: one degree of latitude on one meridian gives theta 0, 69.09 miles, or about
     * 111.19 kilometers.
     */
    public double distance(double lat1, double lon1, double lat2, double lon2, String unit) {

		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// Rounding can push the cosine of two (almost) equal points just above 1, where acos gives NaN.
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		if ("kilometer".equals(unit)) {
			dist = dist * 1.609344;
		} else if("meter".equals(unit)){
			dist = dist * 1609.344;
		}
		return (dist);
	}

	private double deg2rad(double deg){
		return (deg * Math.PI / 180.0);
	}
	private double rad2deg(double rad){
		return (rad * 180 / Math.PI);
	}

	/**
	 * Parses date as yyyy-MM-dd in the default time zone and maps the day of week to a string
	 * resource, Sunday to CHAT_DAY1 through Saturday to CHAT_DAY7; text that does not parse throws
	 * ParseException.
	 */
	public String getDateDay(String date, Context context) throws Exception {
		String day = "";

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dateObj = dateFormat.parse(date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateObj);

		switch (cal.get(Calendar.DAY_OF_WEEK)) {

			case Calendar.SUNDAY:
				day = context.getResources().getString(R.string.CHAT_DAY1);
				break;
			case Calendar.MONDAY:
				day = context.getResources().getString(R.string.CHAT_DAY2);
				break;
			case Calendar.TUESDAY:
				day = context.getResources().getString(R.string.CHAT_DAY3);
				break;
			case Calendar.WEDNESDAY:
				day = context.getResources().getString(R.string.CHAT_DAY4);
				break;
			case Calendar.THURSDAY:
				day = context.getResources().getString(R.string.CHAT_DAY5);
				break;
			case Calendar.FRIDAY:
				day = context.getResources().getString(R.string.CHAT_DAY6);
				break;
			case Calendar.SATURDAY:
				day = context.getResources().getString(R.string.CHAT_DAY7);
				break;
		}
		return day;
	}

	/**
	 * Returns the whole minutes and the seconds between the two times. Both strings must match
	 * format, which defaults to HH:mm:ss.
	 */
	public String getElapsedTime(String startDate, String endDate, String format) throws Exception {
		if (format == null) {
			format = "HH:mm:ss";
		}

		// 날짜 형식 지정
		SimpleDateFormat formatter = new SimpleDateFormat(format);

		// 날짜가 모두 입력된 경우, 경과 시간 ::
		long diffHour = 0;
		long diffMin = 0;
		long diffSec = 0;
		long diffTime = 0;
		String response = "";

		try {
			Date startFormatDate = formatter.parse(startDate);
			Date endFormatDate = formatter.parse(endDate);

			// 조회기간 변환
			//이전시간
			long start = startFormatDate.getTime();
			//이후시간
			long end = endFormatDate.getTime();

			// Example: 01:02:05 to 02:05:10 is 3785 s, giving "63분5초". An end before the start
			// gives negative parts.
			diffTime = (end - start) / 1000;
			diffHour = diffTime / 60 / 60;
			diffMin = diffTime / 60;
			diffSec = diffTime % 60;
			if (diffHour < 99) {
				response = String.format("%s분%s초", diffMin, diffSec);
			} else {
				response = String.format("%s분%s초", diffMin, diffSec);
			}

		} catch (ParseException e) {
            e.printStackTrace();
			// A parse failure is printed and rethrown wrapped in a plain Exception, so callers see
			// only the declared throws Exception.
			throw new Exception(e);
		}

		return response;
	}

	/**
	 * True when the gap is 5 minutes or more.
	 */
	public boolean getElapsedTimeOK(String startDate, String endDate, String format) throws Exception {
		if (format == null) {
			format = "HH:mm:ss";
		}

		// 날짜 형식 지정
		SimpleDateFormat formatter = new SimpleDateFormat(format);

		// 날짜가 모두 입력된 경우, 경과 시간 ::
		long diffMin = 0;
		long diffTime = 0;

		try {
			Date startFormatDate = formatter.parse(startDate);
			Date endFormatDate = formatter.parse(endDate);

			// 조회기간 변환
			//이전시간
			long start = startFormatDate.getTime();
			//이후시간
			long end = endFormatDate.getTime();
			diffTime = (end - start) / 1000;
			// Integer division truncates toward zero: a gap of 4 min 59 s gives diffMin 4 and so
			// false, exactly 300 s gives 5 and true, and an end before the start also gives false.
			diffMin = diffTime / 60;
		} catch (ParseException e) {
            e.printStackTrace();
			throw new Exception(e);
		}

		if(diffMin < 5){
			return false;
		}else{
			return true;
		}

	}

	public void LogOut(Activity activity){
		//페이스북
		LoginManager.getInstance().logOut();

		SharedPreferences sp = activity.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Clearing isLogin, user_id and user_email makes IsLogin false; user_token is left in
		// place, so CommonParameter still sends it in the signed-out form.
		editor.putBoolean("isLogin", false);
		editor.putString("user_id", "");
		editor.putString("user_email", "");

		// The raw bits of 0.0 are 0, so these keys hold 0L whether read back as a long or through
		// Double.longBitsToDouble.
		editor.putLong("user_support_noti_idx", Double.doubleToRawLongBits(0));
		editor.putString("user_support_push_idx", "0");
		editor.putLong("user_support_question_idx", Double.doubleToRawLongBits(0));

		editor.commit();

		//전역 변수 초기화
		S_email = "";
		S_name = "";
		S_image = "";
        S_phone = "";

		//알림창 끄기
		AL.gSing().CA();

		Intent intent = new Intent(activity, IntroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.fadel, R.anim.hold);
	}

	/**
	 * Fisher–Yates shuffle done in place with JSONArray.put(index, value), walking i down from the
	 * last index and swapping with a random j in 0..i; the same array object is returned.
	 */
	public JSONArray shuffleJsonArray (JSONArray array) throws JSONException {
		Random rnd = new Random();
		for (int i = array.length() - 1; i >= 0; i--) {
			int j = rnd.nextInt(i + 1);
			// Simple swap
			Object object = array.get(j);
			array.put(j, array.get(i));
			array.put(i, object);
		}
		return array;
	}

	/**
	 * NEW_TASK lets a non-activity context start the view intent; any exception, such as no
	 * activity able to handle the URL, falls back to callChrome.
	 */
	public void callBrowser(String url, Context context){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}catch (Exception e){
			callChrome(url, context);
		}
	}

	public void callChrome(String url, Context context){
		final String CHROME_PACKAGE_NAME = "com.android.chrome";

		final Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage(CHROME_PACKAGE_NAME);
		intent.setData(Uri.parse(url));

		// 크롬이 설치되어 있지 않으면 마켓으로 이동
		if( context.getPackageManager().queryIntentActivities( intent, -1 ).size() > 0 ){
			context.startActivity( intent );
		}else{
			final Intent marketIntent = new Intent( Intent.ACTION_VIEW );
			marketIntent.setData( Uri.parse("market://details?id=" + CHROME_PACKAGE_NAME) );
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity( marketIntent );
		}
	}
}
