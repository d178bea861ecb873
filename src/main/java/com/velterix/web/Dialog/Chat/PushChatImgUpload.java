/*
 * Shows a dimmed, dialog-style screen with a WebView that loads the server's image upload page,
 * and supplies the page's file inputs with a camera shot or a picked image. The WebChromeClient
 * stores the page's pending callback and launches a chooser. onActivityResult then returns the
 * chosen Uri through getResultUri. When the page alerts its success text, the uploaded path goes
 * into shared preferences under user_chat_img_path, and user_chat_img_path_en is set true. If a
 * path was already stored, ToFromServerSetChatImgDelete first asks the server to delete the old
 * image, and the new path is saved only after a success code. Failure paths reset
 * user_chat_img_path_en to false.
 */
package com.velterix.web.Dialog.Chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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

public class PushChatImgUpload extends Activity implements View.OnClickListener {

    /**
     * MIME filter used by both chooser paths, so the picker offers images only.
     */
    private static final String TYPE_IMAGE = "image/*";// 이미지 타입
    /**
     * One request code covers the chooser and the legacy GET_CONTENT intent; onActivityResult
     * treats any other code, or a non-OK result, as a cancel.
     */
    private final static int INPUT_FILE_REQUEST_CODE = 1;

    /**
     * Pending callback from the single-Uri openFileChooser variants; it is set before the picker
     * starts and cleared once a value or null has been delivered.
     */
    private ValueCallback<Uri> mUploadMessage; // 5.0 미만에서 구현 됨
    /**
     * Pending callback from onShowFileChooser; at most one is held, since a new request first
     * answers the old one with null.
     */
    private ValueCallback<Uri[]> mFilePathCallback; // 5.0 이상에서 구현 됨
    /**
     * file: URI of the temp JPEG handed to the camera; getResultUri falls back to it when the
     * result intent carries no data.
     */
    private String mCameraPhotoPath;

    private ImageButton closeBtn;
    private WebView m_webview;

    /**
     * New upload path held while the old image is deleted on the server;
     * ToFromServerSetChatImgDelete.onPostExecute saves it only on a success code.
     */
    private String imgTmp = "";

    /**
     * Code 772 answers the storage request made in onCreate and, when granted, goes on to ask for
     * the camera; 773 answers the camera request and only reports a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == 772) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                } else {
                    Toast.makeText(PushChatImgUpload.this, getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 773) {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(PushChatImgUpload.this, getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // 권한 결과 처리 중 오류는 무시
        }
    }

    /**
     * Asks for CAMERA with code 773 only when it is not yet held; the toast appears right after
     * the request is sent, before the user has answered.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(PushChatImgUpload.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(PushChatImgUpload.this,
                    new String[]{Manifest.permission.CAMERA},
                    773);

            if (ActivityCompat.shouldShowRequestPermissionRationale(PushChatImgUpload.this, Manifest.permission.CAMERA)) {
                Toast.makeText(PushChatImgUpload.this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PushChatImgUpload.this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates an empty, uniquely named .jpg in the public Pictures folder, named from the current
     * time in yyyyMMdd_HHmmss form plus a suffix createTempFile adds; throws IOException when the
     * file cannot be made.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName,".jpg",storageDir);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Storage is asked first and the camera request is chained from
        // onRequestPermissionsResult, so the two system dialogs appear one after the other; with
        // storage already granted the camera is asked at once.
        if (ContextCompat.checkSelfPermission(PushChatImgUpload.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(PushChatImgUpload.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    772);

            if (ActivityCompat.shouldShowRequestPermissionRationale(PushChatImgUpload.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(PushChatImgUpload.this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PushChatImgUpload.this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();
            }
        } else {
            requestCameraPermission();
        }
        // Fresh LayoutParams replace the window's attributes so the screen is drawn over a
        // background dimmed to 80 percent.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_push_img_upload);

        AL.gSing().AA(this);

        // The flag is cleared at start, so it stays false unless an upload in this session
        // succeeds.
        SharedPreferences prefs = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("user_chat_img_path_en", false);
        edit.commit();

        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        m_webview = (WebView) findViewById(R.id.webView);

        // The page cannot load file: or content: URLs by itself; images reach it only through the
        // chooser callback answered in onActivityResult.
        m_webview.getSettings().setAllowFileAccess(false);
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.getSettings().setAllowFileAccessFromFileURLs(false);
        m_webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        m_webview.getSettings().setAllowContentAccess(false);

        // Skips the cache so the upload page is fetched fresh each time the screen opens.
        m_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Needed for WebView to call onCreateWindow below when the page opens a new window.
        m_webview.getSettings().setSupportMultipleWindows(true);
        m_webview.getSettings().setUseWideViewPort(true);
        m_webview.getSettings().setLoadWithOverviewMode(true);
        m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        m_webview.setWebViewClient(mWebViewClient);
        m_webview.setWebChromeClient(new WebChromeClient() {   // setWebChromeClient 지정

            // Called for a file input on Lollipop and later. Any older pending callback is
            // answered with null first, because WebView opens no new chooser until the previous
            // callback has received a value.
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {

                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                imageChooser();

                // Returning true tells WebView that this code owns filePathCallback and will
                // answer it.
                return true;
            }

            // Legacy single-Uri hook, declared as a plain public method rather than an override;
            // this variant opens a plain image picker with no camera option.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(TYPE_IMAGE);
                startActivityForResult(intent, INPUT_FILE_REQUEST_CODE);
            }

            // Both longer variants end in imageChooser; acceptType and capture are ignored, and
            // images are always requested.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                imageChooser();
            }

            /**
             * 업로드 'input' 태그' 클릭시 호출.
             * input 태그에 이미지 첨부할 사진 선택하는 Choose 창을 띄우도록 함.
             */
            private void imageChooser() {

                // The camera entry is offered only when a camera app resolves and the temp file
                // could be made; otherwise the chooser lists gallery apps alone.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e(getClass().getName(), "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created

                    if (photoFile != null) {
                        // Stored as a file: URI string so getResultUri can parse it when the
                        // camera returns no data, as camera apps commonly do when EXTRA_OUTPUT is
                        // set.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType(TYPE_IMAGE);

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The chooser lists handlers of the gallery intent as the main choice and adds the
                // camera intent, if any, as an extra initial entry.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.UPLOAD_IMAGE_POP));

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // Both the camera path and the gallery path come back to onActivityResult with
                // INPUT_FILE_REQUEST_CODE.
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            }

            /**
             * target=_blank로 인해 새창이 열리는 경우, 새 창의 웹뷰를 만들어 넘김
             **/
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The popup is only handed to WebView through the transport and is not added to a
                // layout; it shares this chrome client, so alerts and file inputs inside it are
                // handled the same way.
                WebView popup = new WebView(PushChatImgUpload.this);
                WebSettings webSettings = popup.getSettings();
                webSettings.setDomStorageEnabled(true);
                webSettings.setAllowFileAccess(false);
                webSettings.setAllowContentAccess(false);

                popup.setWebChromeClient(this);
                WebView.WebViewTransport trans = (WebView.WebViewTransport) resultMsg.obj;
                trans.setWebView(popup);
                // sendToTarget delivers the new WebView to the opener; without it the window
                // request goes unanswered.
                resultMsg.sendToTarget();

                return true;
            }

            /**
             * JavaScript의 alert 이벤트 시 호출
             **/
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

                Log.e("A", "message == " + message);

                // A success alert holds the fixed success phrase, a line break, then the image
                // path. Removing phrase plus newline leaves only the path, so "phrase\nimg/a.jpg"
                // becomes "img/a.jpg".
                if (message.contains("성공적으로 업로드 되었습니다.")) {

                    // Confirmed at once, since no dialog is shown for this alert, so the page's
                    // script resumes while the activity closes.
                    result.confirm();

                    SharedPreferences prefs = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

                    // An empty stored path means there is nothing to delete, so the new path is
                    // saved and the screen closes at once; otherwise the old image is deleted
                    // first and saving waits for the server's answer.
                    if (prefs.getString("user_chat_img_path", "").equals("")) {
                        editor.putString("user_chat_img_path", message.replaceAll("성공적으로 업로드 되었습니다.\n", ""));
                        editor.putBoolean("user_chat_img_path_en", true);
                        editor.commit();
                        AL.gSing().RA(PushChatImgUpload.this);
                        finish();
                        overridePendingTransition(R.anim.fadel, R.anim.fadel);
                    } else {
                        imgTmp = message.replaceAll("성공적으로 업로드 되었습니다.\n", "");
                        ToFromServerSetChatImgDelete task = new ToFromServerSetChatImgDelete();
                        task.execute(prefs.getString("user_chat_img_path", ""));
                    }

                } else {
                    // Any other alert is shown as a native dialog; the page's script stays blocked
                    // until the OK button confirms it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PushChatImgUpload.this);
                    builder.setTitle("");
                    builder.setMessage(message);
                    builder.setPositiveButton(getResources().getString(R.string.DIALOG_OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    result.confirm();
                                }
                            });
                    builder.setCancelable(true);
                    // Skips showing the dialog while the activity is finishing, so no window is
                    // attached to a closing activity.
                    if (!PushChatImgUpload.this.isFinishing()) builder.show();
                }
                return true;
            }
        });
        // mWebViewClient pulls any navigation away from this page back to it.
        m_webview.loadUrl("https://app-server.example/CHAT/IMG/up_img.php");
    }

    /**
     * 웹뷰 페이지 로드 완료 및 오류를 처리하는 클라이언트
     **/
    WebViewClient mWebViewClient = new WebViewClient() {

        // Any page other than the upload page, such as one reached after a form submit, reloads
        // the upload page, so the user always ends up back on the form.
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("A", "onPageFinished == " + url);
            if (!url.equals("https://app-server.example/CHAT/IMG/up_img.php")) {
                m_webview.loadUrl("https://app-server.example/CHAT/IMG/up_img.php");
            }
        }

        // Older error callback with int code, called for main-resource failures. It reloads the
        // form unless the form itself failed, which avoids a reload loop, then clears the ready
        // flag and shows a non-cancelable error dialog.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Log.e("A", "onReceivedError == " + description);
            if (!failingUrl.equals("https://app-server.example/CHAT/IMG/up_img.php")) {
                m_webview.loadUrl("https://app-server.example/CHAT/IMG/up_img.php");
            }

            SharedPreferences prefs = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("user_chat_img_path_en", false);
            editor.commit();

            AlertDialog.Builder builder = new AlertDialog.Builder(PushChatImgUpload.this);
            builder.setTitle("");
            builder.setMessage(getResources().getString(R.string.DIALOG_IMG_UPLOAD_ERR));
            builder.setPositiveButton(getResources().getString(R.string.DIALOG_OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.setCancelable(false);

            if (!PushChatImgUpload.this.isFinishing()) builder.show();
        }
    };

    /**
     * Shared failure path for the delete task. It reloads the form so the user can retry, clears
     * the ready flag, and shows the error dialog. The stored old path is left unchanged.
     */
    private void ErrorMsg() {

        m_webview.loadUrl("https://app-server.example/CHAT/IMG/up_img.php");

        SharedPreferences prefs = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_chat_img_path_en", false);
        editor.commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(PushChatImgUpload.this);
        builder.setTitle("");
        builder.setMessage(getResources().getString(R.string.DIALOG_IMG_UPLOAD_ERR));
        builder.setPositiveButton(getResources().getString(R.string.DIALOG_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);

        if (!PushChatImgUpload.this.isFinishing()) builder.show();
    }

    /**
     * Deletes the previously stored image on the server before the new path replaces it;
     * doInBackground runs off the main thread, and onPostExecute handles the answer on it.
     */
    private class ToFromServerSetChatImgDelete extends AsyncTask<String, Void, String> {

        ToFromServerSetChatImgDelete() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... filePaths) {

            // Builds the common parameters followed by image=<old path>, for example
            // "...&image=img/old.jpg".
            String param = String.format("%s&image=%s", GC.gSing().CommonParameter(getApplicationContext()), filePaths[0]);
            Log.e("A", "ToFromServerSetChatImgDelete param = https://app-server.example/CHAT/IMG/up_img_delete.php/?" + param);

            // onPostExecute treats a null return as a failure.
            return Util.CommunicateServer.HttpPostData("https://app-server.example/CHAT/IMG/up_img_delete.php", param);
        }

        @Override
        protected void onPostExecute(String result) {

            JSONObject jsonObject = null;

            if (result == null) {
                ErrorMsg();
            } else {
                try {
                    jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerSetChatImgDelete jsonObject = " + jsonObject);

                    // The expected reply is an object whose result key, taken from a string
                    // resource, holds a JSON array encoded as a string; the code is read from its
                    // first element.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));

                    // Only code "0" commits the new path. Any other code, a parse error or a
                    // missing field goes to ErrorMsg and keeps the old stored path.
                    if (jsonArray.getJSONObject(0).getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        SharedPreferences prefs = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // imgTmp was set by onJsAlert before the task started.
                        editor.putString("user_chat_img_path", imgTmp);
                        editor.putBoolean("user_chat_img_path_en", true);
                        editor.commit();
                        AL.gSing().RA(PushChatImgUpload.this);
                        finish();
                        overridePendingTransition(R.anim.fadel, R.anim.fadel);
                    } else {
                        ErrorMsg();
                    }
                } catch (JSONException e) {
                    ErrorMsg();
                } catch (Exception e) {
                    ErrorMsg();
                }
            }


            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes and pauses the WebView's processing in step with the activity.
        m_webview.onResume();
    }

    @Override
    protected void onPause() {
        m_webview.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 파일 업로드 이벤트 핸들러
    @SuppressWarnings("null")
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.e("A", "onActivityResult == " + requestCode);

        /* 롤리팝 이상 업로드 처리 **/
        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            // The callback to answer depends on the SDK: onShowFileChooser fills mFilePathCallback
            // on Lollipop and later, and the openFileChooser variants fill mUploadMessage before
            // that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // No pending callback means no page request is waiting, so nothing is delivered.
                if (mFilePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }

                // The page always receives a one-element array; if getResultUri returns null, that
                // element is null.
                Uri[] results = new Uri[]{getResultUri(intent)};
                mFilePathCallback.onReceiveValue(results);
                // Cleared so that a later result cannot reach a callback that has already been
                // answered.
                mFilePathCallback = null;
            } else { // 롤리팝 미만 업로드 처리
                if (mUploadMessage == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                Uri result = getResultUri(intent);
                Log.d(getClass().getName(), "openFileChooser : " + result);

                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        } else {

            // Cancel or an unknown request code: any pending callback gets null, which WebView
            // needs before it will open another chooser.
            if (null != mFilePathCallback) mFilePathCallback.onReceiveValue(null);
            if (null != mUploadMessage) mUploadMessage.onReceiveValue(null);
            mFilePathCallback = null;
            mUploadMessage = null;

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * A missing data string means the camera wrote to mCameraPhotoPath, so that path is used, or
     * null if no shot was set up. Otherwise the picked URI is used as is on Lollipop and later;
     * before that, RealPathUtil converts it to a file: path.
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            if (mCameraPhotoPath != null) {
                result = Uri.parse(mCameraPhotoPath);
            }

        } else {

            String filePath = "";

            // Android 버전별  결과 처리
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePath = data.getDataString();
            } else {
                filePath = "file:" + RealPathUtil.getRealPath(PushChatImgUpload.this, data.getData());
            }

            result = Uri.parse(filePath);

        }

        return result;

    }

    /**
     * Back closes the screen like the close button does, but without touching the preference flag.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AL.gSing().RA(PushChatImgUpload.this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.fadel);
    }

    /**
     * Close button handler. The if writes false only when the flag is already false, so a true
     * left by a finished upload stays as it is.
     */
    @Override
    public void onClick(View v) {

        SharedPreferences prefs = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.getBoolean("user_chat_img_path_en", false)) {
            editor.putBoolean("user_chat_img_path_en", false);
            editor.commit();
        }

        AL.gSing().RA(PushChatImgUpload.this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.fadel);
    }
}
