/*
 * Shows a dimmed dialog with a WebView that loads a remote profile-image upload page for the
 * stored user_id and connects the page's file input to the device camera or image pickers. The
 * chrome client keeps the page's file callback and opens a chooser. onActivityResult then passes
 * the picked or captured Uri, built by getResultUri, back through that callback. The page reports
 * its outcome in a JavaScript alert. On success the new image path is stored, and the dialog
 * either closes with result code 9 or first runs a background request to delete the previous
 * image, closing only if that reply's result code is "0". Load errors and failed deletes reload
 * the upload page and show an error dialog. Storage permission is requested at start and camera
 * permission after it.
 */
package com.velterix.web.Dialog.Profile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.RealPathUtil;
import com.velterix.web.Utils.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImgUpload  extends Activity implements View.OnClickListener {
    /**
     * Chains the two requests: a storage grant under 772 leads on to the camera request under 773.
     * A denial of either only shows a toast, and the page loads regardless.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch (requestCode) {
            case 772: {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                    } else {
                        Toast.makeText(this, getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {}

                break;
            }
            case 773: {
                try {
                    if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        Toast.makeText(this, getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {}

                break;
            }
        }
    }

    /**
     * Asks for the camera only while it is denied, and shows the same toast whether or not the
     * system wants a rationale; the answer comes back as request 773.
     */
    private void requestCameraPermission(){
        if(ContextCompat.checkSelfPermission(ProfileImgUpload.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, } , 773);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Toast.makeText(this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();

            }
            else{
                Toast.makeText(this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private ImageButton closeBtn;
    private WebView m_webview;
    private static final String TYPE_IMAGE = "image/*";
    private static final int INPUT_FILE_REQUEST_CODE = 1;

    /**
     * Array callback from onShowFileChooser. Each chooser is answered through it, with null on
     * cancel, by onShowFileChooser or onActivityResult, and it is then cleared.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Single-Uri callback used by the openFileChooser entry points; onActivityResult answers and
     * clears it like the array callback.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Path of the temp camera file, with a "file:" prefix. getResultUri falls back to it when the
     * chooser returns no data.
     */
    private String mCameraPhotoPath;
    /**
     * Profile image path taken in onCreate, before a successful upload overwrites it. onJsAlert
     * uses it to decide whether an older image must be deleted on the server.
     */
    private String imgTmp = "";

    /**
     * Keeps the WebView on the upload page. When any other URL finishes or fails, the client
     * reloads the upload URL built from user_id in preferences, which is an empty string when
     * unset.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("A", "onPageFinished == " + url);
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            // The reload itself finishes on the upload URL, so this check stops it from repeating.
            if(!url.equals("https://upload.example/USER/IMG/up_img.php?userid=" + pref.getString("user_id", ""))){
                m_webview.loadUrl("https://upload.example/USER/IMG/up_img.php?userid=" + pref.getString("user_id", ""));
            }
        }

        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
            Log.e("A", "onReceivedError == " + description);
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            if(!failingUrl.equals("https://upload.example/USER/IMG/up_img.php?userid=" + pref.getString("user_id", ""))){
                m_webview.loadUrl("https://upload.example/USER/IMG/up_img.php?userid=" + pref.getString("user_id", ""));
            }

            // Every load error shows a non-cancelable error dialog, including one for the upload
            // URL itself.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileImgUpload.this);
            alertDialog.setTitle("");
            alertDialog.setMessage(getResources().getString(R.string.DIALOG_IMG_UPLOAD_ERR));
            alertDialog.setPositiveButton(getResources().getString(R.string.DIALOG_OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setCancelable(false);
            if(!(ProfileImgUpload.this).isFinishing()) {
                alertDialog.show();
            }
        }
    };

    /**
     * Creates an empty .jpg in the public Pictures directory named JPEG_ + yyyyMMdd_HHmmss + _
     * plus a random part added by createTempFile, so two captures in the same second get different
     * files. It throws IOException when the file cannot be made.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Storage is asked first. The camera follows, either from the 772 result or directly here
        // when storage is already granted.
        if(ContextCompat.checkSelfPermission(ProfileImgUpload.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} , 772);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();
            }
        } else{
            requestCameraPermission();
        }

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_push_img_upload);
        AL.gSing().AA(this);
        // Taken here because onJsAlert replaces GC.gSing().S_image with the new path before it
        // decides on the delete.
        imgTmp = GC.gSing().S_image;
        closeBtn = (ImageButton)findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        m_webview = (WebView)findViewById(R.id.webView);
        // JavaScript is on for the upload page and its alerts, while file, content and file-URL
        // access stay off.
        m_webview.getSettings().setAllowFileAccess(false);
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.getSettings().setAllowFileAccessFromFileURLs(false);
        m_webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        m_webview.getSettings().setAllowContentAccess(false);
        m_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_webview.getSettings().setAppCacheEnabled(false);

        // Multiple-window support sends the page's new-window requests to onCreateWindow below.
        m_webview.getSettings().setSupportMultipleWindows(true);
        m_webview.getSettings().setUseWideViewPort(true);
        m_webview.getSettings().setLoadWithOverviewMode(true);
        m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        m_webview.setWebViewClient(mWebViewClient);
        m_webview.setWebChromeClient(
                new WebChromeClient(){
                    /* Legacy file chooser entry point */
                    @SuppressWarnings("UnusedDeclaration")
                    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                        // Update message
                        mUploadMessage = uploadMsg;

                        // Create file chooser intent
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // This one-argument entry opens a plain image picker with no camera
                        // option, unlike the other entries, which go through imageChooser.
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType(TYPE_IMAGE);

                        // On select image call onActivityResult method of activity
                        startActivityForResult(intent, INPUT_FILE_REQUEST_CODE);

                    }

                    /* Legacy file chooser entry point with accept type */
                    @SuppressWarnings("UnusedDeclaration")
                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                        Log.e(getClass().getName(), "WebViewActivity 3<A<4.1, OS Version : " + Build.VERSION.SDK_INT + "\t openFC(VCU,aT), n=2");
                        // Delegates with an empty capture value.
                        openFileChooser(uploadMsg, acceptType, "");
                    }

                    @SuppressWarnings("UnusedDeclaration")
                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                        Log.e("A", "openFileChooser : " + acceptType + "/" + capture);

                        mUploadMessage = uploadMsg;
                        imageChooser();
                    }


                    /* Open File Chooser for Android 5.0+ */
                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                        Log.e("A", "WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");

                        // A callback left from an earlier chooser is answered with null before the
                        // new one replaces it, so the page is not left waiting.
                        if (mFilePathCallback != null) {
                            mFilePathCallback.onReceiveValue(null);
                        }

                        mFilePathCallback = filePathCallback;

                        imageChooser();

                        // Returning true tells WebView that this activity will answer
                        // filePathCallback.
                        return true;
                    }

                    private void imageChooser() {

                        // create camera captured image file path and name
                        Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is offered only when some app can handle the capture intent
                        // and the temp file was made; otherwise the chooser lists pickers alone.
                        if (captureIntent.resolveActivity(getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                                captureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                            } catch (IOException ex) {
                                Log.e(getClass().getName(), "Unable to create Image File", ex);
                            }

                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // Stored with a "file:" prefix so getResultUri can parse it
                                // straight into a Uri when the camera returns no data.
                                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            } else {
                                captureIntent = null;
                            }
                        }

                        // create file chooser intent
                        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        contentSelectionIntent.setType(TYPE_IMAGE);

                        // set camera intent to file chooser
                        Intent[] intentArray;
                        if (captureIntent != null) { intentArray = new Intent[]{captureIntent}; }
                        else { intentArray = new Intent[0]; }
                        // The chooser wraps the GET_CONTENT image picker and lists the camera
                        // intent, if any, as an extra initial option.
                        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                        chooserIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.UPLOAD_IMAGE_POP));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                        // on select image call onActivityResult method of activity
                        startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
                    }

                    // A page opening a new window gets a fresh WebView with JavaScript, file and
                    // content access off, handed back through the transport message. The shown
                    // code never adds it to the layout.
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        WebView newWebView = new WebView(ProfileImgUpload.this);
                        WebSettings newWebViewSetting = newWebView.getSettings();
                        newWebViewSetting.setDomStorageEnabled(true);
                        newWebViewSetting.setJavaScriptEnabled(false);
                        newWebViewSetting.setAllowFileAccess(false);
                        newWebViewSetting.setAllowContentAccess(false);
                        // Sharing this chrome client sends the popup's file inputs and alerts to
                        // the same handlers.
                        newWebView.setWebChromeClient(this);

                        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();

                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult finalRes){
                        Log.e("A", "message == " + message);
                        // The success alert is the fixed success phrase, a newline, then the new
                        // file name. Stripping phrase and newline leaves the name, which is
                        // appended to the profile path prefix, e.g. phrase + "\nabc.jpg" gives
                        // prefix + "abc.jpg".
                        if(message.contains("성공적으로 업로드 되었습니다.")){
                            // Confirming at once lets the page's script continue past the alert.
                            finalRes.confirm();
                            GC.gSing().S_image = getResources().getString(R.string.MY_PROFILE_IMG_PATH) + message.replaceAll("성공적으로 업로드 되었습니다.\n", "");
                            // Only a previous image under the profile path prefix is deleted on
                            // the server. The prefix is stripped so only the file name is sent,
                            // and closing waits for that reply.
                            if(imgTmp.contains(getResources().getString(R.string.MY_PROFILE_IMG_PATH))){
                                ToFromServerSetProfileImgDelete task = new ToFromServerSetProfileImgDelete();
                                String file_path = imgTmp.replaceAll(getResources().getString(R.string.MY_PROFILE_IMG_PATH), "");
                                task.execute(file_path);
                            } else{
                                setResult(9);
                                AL.gSing().RA(ProfileImgUpload.this);
                                finish();
                                overridePendingTransition(R.anim.fadel, R.anim.fadel);
                            }
                        } else{
                            // Any other alert text is shown as a dialog, and the page's script
                            // waits until OK confirms it.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileImgUpload.this);
                            alertDialog.setTitle("");
                            alertDialog.setMessage(message);
                            alertDialog.setPositiveButton(getResources().getString(R.string.DIALOG_OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finalRes.confirm();
                                        }
                                    });
                            alertDialog.setCancelable(true);
                            if(!(ProfileImgUpload.this).isFinishing()) {
                                alertDialog.show();
                            }
                        }

                        return true;
                    }
                }
        );

        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
        m_webview.loadUrl("https://upload.example/USER/IMG/up_img.php?userid=" + pref.getString("user_id", ""));
    }

    /**
     * Posts the common parameters plus the old image name off the main thread. Back on the main
     * thread, it closes with result 9 only if the JSON reply reports result code "0".
     */
    private class ToFromServerSetProfileImgDelete extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... filePaths) {
            // Builds "<common parameters>&image=<name>", e.g. name "abc.jpg" ends the body with
            // "&image=abc.jpg".
            String param = String.format("%s&image=%s", GC.gSing().CommonParameter(getApplicationContext()), filePaths[0]);
            Log.e("A", "ToFromServerSetNotiImgDelete param = https://upload.example/USER/IMG/up_img_delete.php/?" + param);
            return Util.CommunicateServer.HttpPostData("https://upload.example/USER/IMG/up_img_delete.php", param);
        }

        @Override
        protected void onPostExecute(String result) {
            if(result != null){
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Log.e("A", "ToFromServerSetNotiImgDelete jsonObject = " + jsonObject);

                    // Expected reply: an object whose result key, taken from a string resource,
                    // holds a JSON-array string whose first object carries the result code. A
                    // missing key, empty array or parse error all end in ErrorMsg.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject data = jsonArray.getJSONObject(0);

                    String res_code = data.getString(getResources().getString(R.string.json_result_code));

                    if(res_code.equals("0")){
                        setResult(9);
                        AL.gSing().RA(ProfileImgUpload.this);
                        finish();
                        overridePendingTransition(R.anim.fadel, R.anim.fadel);
                    } else{
                        ErrorMsg();
                    }
                } catch (JSONException e){
                    ErrorMsg();
                } catch (Exception e){
                    ErrorMsg();
                }
            } else{
                // A null reply is treated as a failed delete.
                ErrorMsg();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Reloads the upload page so the user can retry, then shows the non-cancelable error dialog
     * unless the activity is finishing. By this point onJsAlert has already stored the new image
     * path.
     */
    private void ErrorMsg(){
        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
        m_webview.loadUrl("https://upload.example/USER/IMG/up_img.php?userid=" + pref.getString("user_id", ""));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("");
        alertDialog.setMessage(getResources().getString(R.string.DIALOG_IMG_UPLOAD_ERR));
        alertDialog.setPositiveButton(getResources().getString(R.string.DIALOG_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setCancelable(false);
        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is paused and resumed along with the activity.
        m_webview.onResume();
    }

    @Override
    protected void onPause() {
        m_webview.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("A", "onActivityResult == "+ requestCode);
        // Only an OK result for the chooser request delivers a Uri. Anything else goes to the else
        // branch, which answers any pending callback with null.
        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The API level picks the expected callback: the array callback from onShowFileChooser
            // or the single-Uri one from openFileChooser.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                if(mFilePathCallback == null){
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                Uri[] result = {getResultUri(intent)};
                mFilePathCallback.onReceiveValue(result);
                // Cleared after use so the next chooser starts fresh and a later cancel cannot
                // answer it twice.
                mFilePathCallback = null;
            } else{
                if(mUploadMessage == null){
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                Uri result = getResultUri(intent);
                Log.d(getClass().getName(), "openFileChooser : " + result);

                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else{
            if(mFilePathCallback != null){
                mFilePathCallback.onReceiveValue(null);
            }
            if(mUploadMessage != null){
                mUploadMessage.onReceiveValue(null);
            }
            mFilePathCallback = null;
            mUploadMessage = null;
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * With no intent or an empty data string, the result is treated as a camera capture and the
     * saved "file:" path is returned, or null if no temp file was made. Otherwise, on API 21+ the
     * picked Uri string is used as is. Below that, it is turned into a "file:" path through
     * RealPathUtil.
     */
    private Uri getResultUri(Intent intent){
        Uri result = null;
        if(intent == null || TextUtils.isEmpty(intent.getDataString())){
            if(mCameraPhotoPath != null){
                result = Uri.parse(mCameraPhotoPath);
            }
        } else{
            String filePath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePath = intent.getDataString();
            } else {
                filePath = "file:" + RealPathUtil.getRealPath(this, intent.getData());
            }
            result = Uri.parse(filePath);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Back leaves without setting a result code, the same as the close button.
        super.onBackPressed();
        AL.gSing().RA(ProfileImgUpload.this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.fadel);
    }

    @Override
    public void onClick(View v) {
        // closeBtn is the only view given this listener, so any click here closes the dialog.
        AL.gSing().RA(ProfileImgUpload.this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.fadel);
    }
}
