/*
 * Shows a dimmed dialog-style Activity that hosts a WebView on a fixed upload page and lets that
 * page pick an image from a camera capture or a content picker. The page's chooser request goes
 * out as an intent, and the result comes back through onActivityResult and getResultUri to
 * whichever WebView callback was stored. When the page raises an alert holding the success phrase,
 * the rest of the message is stored as the image path for the slot picked by the preference
 * user_support_img_type (1 to 5). Outside edit mode, if the slot already has a path,
 * ToFromServerSetSupportImgDelete first deletes that old image on the server, and imgTmp keeps the
 * new path until the reply arrives. Load errors and failed deletes clear the slot's enabled flag
 * and show an error dialog.
 */
package com.velterix.web.Dialog.Support;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.WindowManager.LayoutParams;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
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

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SupportImgUpload extends Activity implements View.OnClickListener{

	/**
	 * Request code for every chooser launch; onActivityResult hands a picked file to the WebView
	 * only when this code comes back with RESULT_OK.
	 */
	private final static int INPUT_FILE_REQUEST_CODE = 1;
	private final static String TYPE_IMAGE = "*/*";

	private WebView m_webview;
	/**
	 * New image path waiting for the server to confirm the old image's deletion;
	 * ToFromServerSetSupportImgDelete.onPostExecute reads it and writes it to the slot.
	 */
	private String imgTmp = "";

	private TextView title;
	private ImageButton closeBtn;

    /**
     * Chooser callbacks: the legacy openFileChooser overloads set mUploadMessage and
     * onShowFileChooser sets mFilePathCallback; onActivityResult answers one and then sets it back
     * to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Camera target path with a "file:" prefix, read by getResultUri when the result intent
     * carries no data string, as happens when the camera writes to EXTRA_OUTPUT.
     */
    private String mCameraPhotoPath;

	/**
	 * Creates an empty .jpg in the public Pictures directory whose name is JPEG_, a
	 * yyyyMMdd_HHmmss stamp, an underscore and random digits added by createTempFile; throws
	 * IOException when the file cannot be created, and imageChooser then drops the camera option.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}

	/**
	 * Permission chain: 772 answers the storage request from onCreate, and a grant there moves on
	 * to the camera request (773); a denial of either shows a toast, a camera grant needs no
	 * further step, and any exception in these branches is caught and ignored.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			switch (requestCode) {
				case 772:
					try {
						if (grantResults.length > 0
								&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							requestCameraPermission();
						} else {
							Toast.makeText(SupportImgUpload.this, getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
					break;
				case 773:
					try {
						if (grantResults.length > 0
								&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						} else {
							Toast.makeText(SupportImgUpload.this, getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				break;
			}
	}

	/**
	 * Asks for the camera only when it is not yet granted; both rationale branches show the same
	 * toast, right after the request is sent.
	 */
	private void requestCameraPermission(){
		int cameraPermission = ContextCompat.checkSelfPermission(SupportImgUpload.this, android.Manifest.permission.CAMERA);
		if (cameraPermission == PackageManager.PERMISSION_DENIED) {

			ActivityCompat.requestPermissions(SupportImgUpload.this, new String[]{android.Manifest.permission.CAMERA, }, 773);
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
				Toast.makeText(SupportImgUpload.this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SupportImgUpload.this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Storage is requested first and the camera only after storage is granted, either here or
		// later in onRequestPermissionsResult under code 772.
		int storagePermission = ContextCompat.checkSelfPermission(SupportImgUpload.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (storagePermission == PackageManager.PERMISSION_DENIED) {

			ActivityCompat.requestPermissions(SupportImgUpload.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, }, 772);
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(SupportImgUpload.this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SupportImgUpload.this, getString(R.string.PERMISSION_CAMERA_NEED), Toast.LENGTH_SHORT).show();
			}
		}else {
			requestCameraPermission();
		}

		// Dims what lies behind the window by 80 percent, so the Activity looks like a dialog over
		// the previous screen.
		LayoutParams lpWindow = new LayoutParams();
		lpWindow.flags = LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.80f;
		getWindow().setAttributes(lpWindow);
		setContentView(R.layout.dialog_push_img_upload);

		AL.gSing().AA(SupportImgUpload.this);

		// Outside edit mode the current slot starts disabled, so it stays disabled unless
		// onJsAlert sees a success; a slot type outside 1..5 changes nothing, though commit still
		// runs.
		if(GC.gSing().G_SP_EDIT == false){
			SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			switch (pref.getInt("user_support_img_type" , 1)){
				case 1:
					editor.putBoolean("user_support_img_path_en1" , false);
					break;
				case 2:
					editor.putBoolean("user_support_img_path_en2" , false);
					break;
				case 3:
					editor.putBoolean("user_support_img_path_en3" , false);
					break;
				case 4:
					editor.putBoolean("user_support_img_path_en4" , false);
					break;
				case 5:
					editor.putBoolean("user_support_img_path_en5" , false);
					break;
			}
			editor.commit();
		}

		title = (TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.DIALOG_SUPPORT_IMG_TITLE));
		closeBtn = (ImageButton)findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(this);

		m_webview = (WebView)findViewById(R.id.webView);
		// File and content access are turned off while JavaScript stays on, since the upload page
		// needs scripts but has no use for local files.
		m_webview.getSettings().setAllowFileAccess(false);
		m_webview.getSettings().setJavaScriptEnabled(true);
		m_webview.getSettings().setAllowFileAccessFromFileURLs(false);
		m_webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		m_webview.getSettings().setAllowContentAccess(false);
		m_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// With multiple windows on, window.open or target links from the page reach onCreateWindow
		// below instead of replacing the upload page.
		m_webview.getSettings().setSupportMultipleWindows(true);
		m_webview.getSettings().setUseWideViewPort(true);
		m_webview.getSettings().setLoadWithOverviewMode(true);
		m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		m_webview.setWebViewClient(mWebViewClient);
		m_webview.setWebChromeClient(new WebChromeClient(){

			// The openFileChooser overloads are not in the public WebChromeClient API, so they
			// carry no @Override; this one-argument form opens only a content picker and offers no
			// camera.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(TYPE_IMAGE);
				startActivityForResult(intent, INPUT_FILE_REQUEST_CODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

				openFileChooser(uploadMsg, acceptType, "");
			}

			// The capture argument is ignored; imageChooser offers the camera whenever one is
			// available.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				imageChooser();
			}

			// A callback still pending from an earlier chooser is answered with null first, so the
			// page is never left waiting on two requests; returning true tells WebView this app
			// shows the chooser.
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;
				imageChooser();
				return true;
			}

			// Builds a chooser with the content picker as the main choice and, only if a camera
			// app exists and a target file could be made, a camera capture as an extra option.
			private void imageChooser() {

				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

					File photoFile = null;
					try {
						photoFile = createImageFile();
						takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
					} catch (IOException ex) {

						Log.e(getClass().getName(), "Unable to create Image File", ex);
					}

					if (photoFile != null) {
						// Stored with a "file:" prefix so that Uri.parse in getResultUri yields a
						// file Uri for the captured photo.
						mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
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

				Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
				chooserIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.UPLOAD_FILE_POP));
				// EXTRA_INITIAL_INTENTS lists the camera intent next to the picker apps; an empty
				// array leaves only the pickers.
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
				startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
			}

			// A new popup WebView is created with JavaScript off and given back through the
			// transport message; it shares this same chrome client, so its alerts and choosers run
			// the same handlers.
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

				WebView popup = new WebView(SupportImgUpload.this);
				WebSettings settings = popup.getSettings();
				settings.setDomStorageEnabled(true);
				settings.setJavaScriptEnabled(false);
				settings.setAllowFileAccess(false);
				settings.setAllowContentAccess(false);

				popup.setWebChromeClient(this);

				// resultMsg.obj carries the WebViewTransport; window creation finishes only after
				// setWebView and sendToTarget, in that order.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(popup);
				resultMsg.sendToTarget();

				return true;
			}

			// Returning true stops WebView from showing its own alert: success alerts are
			// confirmed at once, and other alerts are confirmed only from the native dialog's OK
			// button.
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult finalRes) {
				Log.e("A" , "message == " + message);
				// The success alert is read as the success phrase, a newline, then the stored
				// path; replaceAll strips the phrase and newline, so "<phrase>\nimg/a.jpg" leaves
				// "img/a.jpg" (replaceAll treats the phrase as a regex, so its '.' matches any
				// character).
				if(message.contains("성공적으로 업로드 되었습니다.")){

					finalRes.confirm();

					SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();

					// In edit mode the slot path is overwritten at once; otherwise an empty slot
					// is filled and the dialog closes, while a filled slot first has its old image
					// deleted on the server and waits for that result.
					switch (pref.getInt("user_support_img_type" , 1)){
						case 1:
							if(GC.gSing().G_SP_EDIT == true){
								editor.putString("user_support_img_path" + 1, message.replaceAll("성공적으로 업로드 되었습니다.\n", ""));
								editor.putBoolean("user_support_img_path_en" + 1, true);
								editor.commit();

								AL.gSing().RA(SupportImgUpload.this);
								finish();
								overridePendingTransition(R.anim.fadel,R.anim.fadel);

							}else {
								if (pref.getString("user_support_img_path" + 1, "").equals("")) {
									editor.putString("user_support_img_path" + 1, message.replaceAll("성공적으로 업로드 되었습니다.\n", ""));
									editor.putBoolean("user_support_img_path_en" + 1, true);
									editor.commit();

									AL.gSing().RA(SupportImgUpload.this);
									finish();
									overridePendingTransition(R.anim.fadel, R.anim.fadel);
								} else {
									// The new path waits in imgTmp, and the dialog stays open
									// until the delete task finishes.
									imgTmp = message.replaceAll("성공적으로 업로드 되었습니다.\n", "");
									new ToFromServerSetSupportImgDelete().execute(pref.getString("user_support_img_path" + 1, ""));
								}
							}
							break;
						// Cases 2 to 5 repeat case 1, with their own slot number in the preference
						// keys.
						case 2:
							if(GC.gSing().G_SP_EDIT == true){
								editor.putString("user_support_img_path" + 2, message.replaceAll("성공적으로 업로드 되었습니다.\n", ""));
								editor.putBoolean("user_support_img_path_en" + 2, true);
								editor.commit();

								AL.gSing().RA(SupportImgUpload.this);
								finish();
								overridePendingTransition(R.anim.fadel,R.anim.fadel);

							}else {
								if (pref.getString("user_support_img_path" + 2, "").equals("")) {
									editor.putString("user_support_img_path" + 2, message.replaceAll("성공적으로 업로드 되었습니다.\n", ""));
									editor.putBoolean("user_support_img_path_en" + 2, true);
									editor.commit();

									AL.gSing().RA(SupportImgUpload.this);
									finish();
									overridePendingTransition(R.anim.fadel, R.anim.fadel);
								} else {
									imgTmp = message.replaceAll("성공적으로 업로드 되었습니다.\n", "");
									new ToFromServerSetSupportImgDelete().execute(pref.getString("user_support_img_path" + 2, ""));
								}
							}
							break;
						case 3:
							if(GC.gSing().G_SP_EDIT == true){
								editor.putString("user_support_img_path" + 3, message.replaceAll("성공적으로 업로드 되었습니다.\n", ""));
								editor.putBoolean("user_support_img_path_en" + 3, true);
								editor.commit();

								AL.gSing().RA(SupportImgUpload.this);
								finish();
								overridePendingTransition(R.anim.fadel,R.anim.fadel);

							}else {
								if (pref.getString("user_support_img_path" + 3, "").equals("")) {
									editor.putString("user_support_img_path" + 3, message.replaceAll("성공적으로 업로드 되었습니다.\n", ""));
									editor.putBoolean("user_support_img_path_en" + 3, true);
									editor.commit();

									AL.gSing().RA(SupportImgUpload.this);
									finish();
									overridePendingTransition(R.anim.fadel, R.anim.fadel);
								} else {
									imgTmp = message.replaceAll("성공적으로 업로드 되었습니다.\n", "");
									new ToFromServerSetSupportImgDelete().execute(pref.getString("user_support_img_path" + 3, ""));
								}
							}
							break;
						case 4:
							if(GC.gSing().G_SP_EDIT == true){
								editor.putString("user_support_img_path" + 4, message.replaceAll("성공적으로 업로드 되었습니다.\n", ""));
								editor.putBoolean("user_support_img_path_en" + 4, true);
								editor.commit();

								AL.gSing().RA(SupportImgUpload.this);
								finish();
								overridePendingTransition(R.anim.fadel,R.anim.fadel);

							}else {
								if (pref.getString("user_support_img_path" + 4, "").equals("")) {
									editor.putString("user_support_img_path" + 4, message.replaceAll("성공적으로 업로드 되었습니다.\n", ""));
									editor.putBoolean("user_support_img_path_en" + 4, true);
									editor.commit();

									AL.gSing().RA(SupportImgUpload.this);
									finish();
									overridePendingTransition(R.anim.fadel, R.anim.fadel);
								} else {
									imgTmp = message.replaceAll("성공적으로 업로드 되었습니다.\n", "");
									new ToFromServerSetSupportImgDelete().execute(pref.getString("user_support_img_path" + 4, ""));
								}
							}
							break;
						case 5:
							if(GC.gSing().G_SP_EDIT == true){
								editor.putString("user_support_img_path" + 5, message.replaceAll("성공적으로 업로드 되었습니다.\n", ""));
								editor.putBoolean("user_support_img_path_en" + 5, true);
								editor.commit();

								AL.gSing().RA(SupportImgUpload.this);
								finish();
								overridePendingTransition(R.anim.fadel,R.anim.fadel);

							}else {
								if (pref.getString("user_support_img_path" + 5, "").equals("")) {
									editor.putString("user_support_img_path" + 5, message.replaceAll("성공적으로 업로드 되었습니다.\n", ""));
									editor.putBoolean("user_support_img_path_en" + 5, true);
									editor.commit();

									AL.gSing().RA(SupportImgUpload.this);
									finish();
									overridePendingTransition(R.anim.fadel, R.anim.fadel);
								} else {
									imgTmp = message.replaceAll("성공적으로 업로드 되었습니다.\n", "");
									new ToFromServerSetSupportImgDelete().execute(pref.getString("user_support_img_path" + 5, ""));
								}
							}
							break;
					}

				}else{

					AlertDialog.Builder ad = new AlertDialog.Builder(SupportImgUpload.this);
					ad.setTitle("");
					ad.setMessage(message);
					ad.setPositiveButton(getResources().getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finalRes.confirm();
						}
					});
					ad.setCancelable(true);

					// No dialog is shown once the Activity is finishing, since its window may
					// already be gone.
					if(!SupportImgUpload.this.isFinishing()){
						ad.show();
					}
				}
				return true;
			}

		});

		m_webview.loadUrl("https://upload.example/SUPPORT/IMG/up_img.php");
	}

	/**
	 * When any page other than the upload page finishes loading, the upload page is loaded again,
	 * so the WebView always returns to the upload form.
	 */
	WebViewClient mWebViewClient = new WebViewClient(){
		public void onPageFinished(WebView view, String url) {
			Log.e("A" , "onPageFinished == " + url);
			if(!url.equals("https://upload.example/SUPPORT/IMG/up_img.php")){
				m_webview.loadUrl("https://upload.example/SUPPORT/IMG/up_img.php");
			}
		}

		// On a load error the upload page is reloaded unless it was the failing URL itself, which
		// avoids a reload loop; the current slot is then disabled and a dialog that only OK can
		// close is shown.
		public void onReceivedError(WebView view, int errorCode,  String description, String failingUrl) {

			Log.e("A" , "onReceivedError == " + description);
			if(!failingUrl.equals("https://upload.example/SUPPORT/IMG/up_img.php")){
				m_webview.loadUrl("https://upload.example/SUPPORT/IMG/up_img.php");
			}

			SharedPreferences preferences = getSharedPreferences("group.com.whereis.web" , MODE_PRIVATE);
			SharedPreferences.Editor editer = preferences.edit();

			switch (preferences.getInt("user_support_img_type" , 1)){

				case 1:
					editer.putBoolean("user_support_img_path_en1" , false);
					break;
				case 2:
					editer.putBoolean("user_support_img_path_en2" , false);
					break;
				case 3:
					editer.putBoolean("user_support_img_path_en3" , false);
					break;
				case 4:
					editer.putBoolean("user_support_img_path_en4" , false);
					break;
				case 5:
					editer.putBoolean("user_support_img_path_en5" , false);
					break;
			}
			editer.commit();

			AlertDialog.Builder ad = new AlertDialog.Builder(SupportImgUpload.this);
			ad.setTitle("");
			ad.setMessage(getResources().getString(R.string.DIALOG_IMG_UPLOAD_ERR));
			ad.setPositiveButton(getResources().getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.setCancelable(false);

			if(!SupportImgUpload.this.isFinishing()){
				ad.show();
			}
		}
	};

	/**
	 * Called by the delete task on any failure: it reloads the upload page without checking the
	 * URL, disables the current slot and shows the same error dialog, leaving the old stored path
	 * unchanged.
	 */
	private void ErrorMsg(){
		m_webview.loadUrl("https://upload.example/SUPPORT/IMG/up_img.php");

		SharedPreferences preferences = getSharedPreferences("group.com.whereis.web" , MODE_PRIVATE);
		SharedPreferences.Editor editer = preferences.edit();

		switch (preferences.getInt("user_support_img_type" , 1)){

			case 1:
				editer.putBoolean("user_support_img_path_en1" , false);
				break;
			case 2:
				editer.putBoolean("user_support_img_path_en2" , false);
				break;
			case 3:
				editer.putBoolean("user_support_img_path_en3" , false);
				break;
			case 4:
				editer.putBoolean("user_support_img_path_en4" , false);
				break;
			case 5:
				editer.putBoolean("user_support_img_path_en5" , false);
				break;
		}
		editer.commit();

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("");
		ad.setMessage(getResources().getString(R.string.DIALOG_IMG_UPLOAD_ERR));
		ad.setPositiveButton(getResources().getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.setCancelable(false);

		if(!this.isFinishing()){
			ad.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The WebView is resumed and paused together with the Activity.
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

	/**
	 * With this request code and RESULT_OK, Lollipop and later answer mFilePathCallback with a
	 * one-element array and older versions answer mUploadMessage; any other outcome answers both
	 * with null so the page can start another selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e("A" , "onActivityResult == " + requestCode);
		if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == RESULT_OK) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				if (mFilePathCallback == null) {
					super.onActivityResult(requestCode, resultCode, intent);
					return;
				}

				Uri[] results = new Uri[]{getResultUri(intent)};
				mFilePathCallback.onReceiveValue(results);
				mFilePathCallback = null;

			} else {

				if (mUploadMessage == null) {
					super.onActivityResult(requestCode, resultCode, intent);
					return;
				}

				Uri result = getResultUri(intent);
				Log.d(getClass().getName(), "openFileChooser : "+result);
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		} else {
			if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
			if (mUploadMessage != null) mUploadMessage.onReceiveValue(null);
			mFilePathCallback = null;
			mUploadMessage = null;
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * A non-empty data string means a picker result: Lollipop and later keep its Uri as given,
	 * while older versions turn it into a "file:" path through RealPathUtil. With no data it falls
	 * back to the camera path, and it returns null when neither is present.
	 */
	private Uri getResultUri(Intent intent){

		Uri result = null;

		if(intent != null && !TextUtils.isEmpty(intent.getDataString())) {

			String filePath;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				filePath = intent.getDataString();
			else
				filePath = "file:" + RealPathUtil.getRealPath(this, intent.getData());

			result = Uri.parse(filePath);

		} else {

			if (mCameraPhotoPath != null) result = Uri.parse(mCameraPhotoPath);
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AL.gSing().RA(SupportImgUpload.this);
		finish();
		overridePendingTransition(R.anim.fadel,R.anim.fadel);
	}

	@Override
	public void onClick(View v) {
		if(GC.gSing().G_SP_EDIT == false){
			SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			switch (pref.getInt("user_support_img_type" , 1)){
				case 1:
					if(!pref.getBoolean("user_support_img_path_en1" , false)){
						editor.putBoolean("user_support_img_path_en1" , false);
						editor.commit();
					}
					break;
				case 2:
					if(!pref.getBoolean("user_support_img_path_en2" , false)){
						editor.putBoolean("user_support_img_path_en2" , false);
						editor.commit();
					}
					break;
				case 3:
					if(!pref.getBoolean("user_support_img_path_en3" , false)){
						editor.putBoolean("user_support_img_path_en3" , false);
						editor.commit();
					}
					break;
				case 4:
					if(!pref.getBoolean("user_support_img_path_en4" , false)){
						editor.putBoolean("user_support_img_path_en4" , false);
						editor.commit();
					}
					break;
				case 5:
					if(!pref.getBoolean("user_support_img_path_en5" , false)){
						editor.putBoolean("user_support_img_path_en5" , false);
						editor.commit();
					}
					break;
			}
		}
		AL.gSing().RA(SupportImgUpload.this);
		finish();
		overridePendingTransition(R.anim.fadel,R.anim.fadel);
	}

	/**
	 * Deletes the slot's previous image on the server off the main thread, and on a confirmed
	 * delete stores imgTmp in the slot and closes the dialog.
	 */
	private class ToFromServerSetSupportImgDelete extends  AsyncTask<String  , Void , String>{
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... filePaths) {
			// The POST body is the common parameters from GC.gSing().CommonParameter followed by
			// &image= and the old path passed to execute.
			String param = String.format("%s&image=%s",
					GC.gSing().CommonParameter(getApplicationContext()) ,filePaths[0]);

			Log.e("A" , "ToFromServerSetNotiImgDelete param = " + "https://upload.example/SUPPORT/IMG/up_img_delete.php" + "/?" + param);
			return Util.CommunicateServer.HttpPostData("https://upload.example/SUPPORT/IMG/up_img_delete.php", param);
		}

		protected void onPostExecute( String result) {

			if(result != null){
				JSONObject jsonObject = null;
				try{
					jsonObject = new JSONObject(result);
					Log.e("A" , "ToFromServerSetNotiImgDelete jsonObject = " + jsonObject);

					// The reply is read as a JSON object whose result key, named in a string
					// resource, holds a JSON array as a string; its first element's result code
					// "0" means success, and any other code, a parse error or a null reply goes to
					// ErrorMsg.
					JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
					JSONObject data = jsonArray.getJSONObject(0);

					if(data.getString(getResources().getString(R.string.json_result_code)).equals("0")){
						SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();

						switch (pref.getInt("user_support_img_type" , 1)){
							case 1:
								editor.putString("user_support_img_path" + 1, imgTmp);
								editor.putBoolean("user_support_img_path_en" + 1, true);
								break;
							case 2:
								editor.putString("user_support_img_path" + 2, imgTmp);
								editor.putBoolean("user_support_img_path_en" + 2, true);
								break;
							case 3:
								editor.putString("user_support_img_path" + 3, imgTmp);
								editor.putBoolean("user_support_img_path_en" + 3, true);
								break;
							case 4:
								editor.putString("user_support_img_path" + 4, imgTmp);
								editor.putBoolean("user_support_img_path_en" + 4, true);
								break;
							case 5:
								editor.putString("user_support_img_path" + 5, imgTmp);
								editor.putBoolean("user_support_img_path_en" + 5, true);
								break;
						}

						// The new path is committed before the dialog closes, so whatever the next
						// screen loads from preferences sees it.
						editor.commit();

						AL.gSing().RA(SupportImgUpload.this);
						finish();
						overridePendingTransition(R.anim.fadel,R.anim.fadel);

					}else{
						ErrorMsg();
					}
				}catch (JSONException e){
					ErrorMsg();
				}catch(Exception e){
					ErrorMsg();
				}
			}else{
				ErrorMsg();
			}
			super.onPostExecute(result);
		}
	}
}
