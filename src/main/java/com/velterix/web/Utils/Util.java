/*
 * Static helpers with no shared state. DeviceInfo reads the network state, a device identifier and
 * the app's version name. CommunicateServer makes blocking HTTP requests, each on its own
 * connection, and returns the response body as a string, or null when the request fails. The
 * top-level methods compare dotted version strings and check the form of an email address.
 */
package com.velterix.web.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Util {

    /**
     * 유저 디바이스 관련 클래스
     */
    public static class DeviceInfo {
        /**
         * Returns true only when there is an active network and its type is Wi-Fi or mobile. Any
         * other type, such as Ethernet, returns false, and so does having no active network.
         */
        public static boolean getNetworkConnectStatus(Context context) { // 네트워크 연결 상태 확인
            boolean wifiConnect = false;
            boolean mobileConnect = false;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifiConnect = true;
                } // WIFI가 연결되어 있을 경우
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mobileConnect = true;
                } // Mobile Data가 연결되어 있을 경우
            }
            if (wifiConnect == true || mobileConnect == true) {
                return true;
            } else {
                return false;
            }
        }

        public static String getDeviceID() {
            try {
                String serial = null;

                // Build.SERIAL is read by reflection. If the field is null or the lookup throws,
                // the current time in milliseconds is returned instead, so in that case the value
                // changes from call to call.
                if (Build.class.getField("SERIAL").get(null) != null)
                    serial = (String) Build.class.getField("SERIAL").get(null);
                else
                    serial = String.valueOf(System.currentTimeMillis());

                return serial;
            } catch( Exception e ) {
                return String.valueOf(System.currentTimeMillis());
            }
        }
        public static String getAppVersion(Context context) {
            String result = null;
            try {
                // Returns the manifest versionName; if the package cannot be found, the trace is
                // printed and null is returned.
                result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 서버(API)와 Communicate 클래스
     */
    public static class CommunicateServer{
        /**
         * Sends postData as a UTF-8, form-encoded POST body and returns the response body. A
         * malformed URL or any IOException is logged and gives null, including an error HTTP
         * status, which makes getInputStream throw.
         */
        public static String HttpPostData(String reqUrl, String postData){
            try {
                URL url = new URL(reqUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);

                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                PrintWriter writer = new PrintWriter(out);
                writer.write(postData);
                // Without this flush the body could stay in the writer buffers while the response
                // is already being read.
                writer.flush();

                InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
                BufferedReader reader = new BufferedReader(in);
                StringBuilder builder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    // readLine strips line terminators, so each line gets a "\n" back, and a body
                    // without a final newline gains one: "ok" comes back as "ok\n".
                    builder.append(str + "\n");
                }
                return builder.toString();
            } catch (MalformedURLException e) {
                Log.e("A", Log.getStackTraceString(e));
            } catch (IOException e) {
                Log.e("A", Log.getStackTraceString(e));
            }
            return null;
        }
        /**
         * Sends a GET with param as the query string. Returns the body with "\n" after each line, or
         * null on any I/O error.
         */
        public static String HttpGETData(String reqUrl, String param){
            try {
                // param is appended exactly as given, so the caller must URL-encode it. An empty
                // param leaves a trailing "?".
                URL url = new URL(reqUrl + "?" + param);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);

                InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
                BufferedReader reader = new BufferedReader(in);
                StringBuilder builder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str + "\n");
                }
                return builder.toString();
            } catch (IOException e) {
                return null;
            }
        }


        /**
         * Works like HttpPostData, but adds a 10-second connect timeout, sends no content-type
         * header and disconnects after reading. Any IOException is dropped silently and null is
         * returned.
         */
        public static String sendToRecevieFromServer(String reqUrl, String senddata){
            String receive_data = null;

            try {
                // Sets the calling thread's policy to permit everything, so a network call on the
                // main thread does not throw NetworkOnMainThreadException. The policy stays in
                // force for that thread after this method returns.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                URL url = new URL(reqUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setDefaultUseCaches(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                OutputStream outputStream = conn.getOutputStream();
                OutputStreamWriter out = new OutputStreamWriter(outputStream, "UTF-8");
                PrintWriter writer = new PrintWriter(out);
                writer.write(senddata);
                writer.flush();
                InputStream inputStream = conn.getInputStream();
                InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader reader = new BufferedReader(in);
                StringBuilder builder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) { //라인단위로 읽는다
                    builder.append(str + "\n"); //라인 구분자 추가
                }
                receive_data = builder.toString(); //전송결과를 저장
                conn.disconnect();
            } catch (IOException e) {

            }
            return receive_data;
        }

        /**
         * Uses the Apache HTTP client and reads the body one character at a time, so line breaks
         * come back exactly as received. The status code is never checked. Any exception,
         * including one caused by a response without an entity, leaves null.
         */
        public static String receiveFromServer(String reqUrl){
            String receive_data = null;
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpGet httpGet = new HttpGet(reqUrl); //url과 함께 요청
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader reader = new BufferedReader(in); //버퍼리딩을 빠르게 한다.
                StringBuilder builder = new StringBuilder();
                int ch;
                while ((ch = reader.read()) != -1) { //전송받은 데이터를 build에 저장, 버퍼리더가 한글자씩 읽어오고 없으면 -1
                    builder.append((char) ch); //한글자씩 읽어오는 버퍼리더를 char형변환을 해서 build에 순차적으로 추가
                }
                receive_data = builder.toString(); //전송결과를 저장
            } catch (Exception e) {
            }
            return receive_data;
        }

    }

    /**
     * 버전 및 유효성 체크
     */
    public static boolean checkNewVersion(String oldAppVer, String newAppVer){
        // Compares the dot-separated parts as integers from the left, a missing part counting as 0:
        // "1.2.10" vs "1.3" gives 2 < 3, so false. Non-numeric parts or an empty string throw
        // NumberFormatException.
        String[] oldParts = oldAppVer.split("\\."), newParts = newAppVer.split("\\.");
        // The return value is true when oldAppVer is greater than or equal to newAppVer.
        for (int i = 0; i < Math.max(oldParts.length, newParts.length); i++) {
            int oldPart = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
            int newPart = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
            if (oldPart != newPart) return oldPart > newPart;
        }
        // Every part is equal, as with "1.0" and "1", so equal versions return true.
        return true;
    }

    public static final boolean isVE(CharSequence email) {
        // Null or empty input returns false without running the pattern.
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }


}
