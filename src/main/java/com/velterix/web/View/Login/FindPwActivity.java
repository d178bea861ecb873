/*
 * Hosts a WebView that loads the server's password confirmation page, with JavaScript, file and
 * content access enabled and caching off. mWebViewClient loads link navigations back into the same
 * WebView. webViewChrome shows the page's JavaScript alert and confirm calls as AlertDialogs and
 * reports the user's choice back through JsResult. The close button calls AL.gSing().RA with this
 * activity and then finishes it.
 */
package com.velterix.web.View.Login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velterix.web.R;
import com.velterix.web.Utils.AL;

public class FindPwActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton closeBtn;
    private WebView webView;



    /********************************************************************************/
    /*** onCreate                                                                ***/
    /********************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpw);
        // Called before ObjectSet, so it runs before any view is looked up or the page starts
        // loading.
        AL.gSing().AA(this);

        ObjectSet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




    /********************************************************************************/
    /*** OBJECT SET                                                                 ***/
    /********************************************************************************/
    private void ObjectSet() {
        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowContentAccess(true);
        // LOAD_NO_CACHE makes each page load come from the network instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportMultipleWindows(true);
        // Both clients are attached before loadUrl so the first page already uses them.
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(new webViewChrome());
        webView.loadUrl("https://app-server.example/WHJOB/password_confirm.php");
    }





    /********************************************************************************/
    /*** ClickListener                                                            ***/
    /********************************************************************************/
    @Override
    public void onClick(View v) {
        if(v == closeBtn){
            AL.gSing().RA(this);
            finish();
        }
    }



    /********************************************************************************/
    /*** WebClient                                                  ***/
    /********************************************************************************/
    // 새창열기 없이 웹뷰 내에서 다시 열기//
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String reUrl) {
            // Loads the requested URL in this same WebView, so link navigation stays inside the
            // screen.
            view.loadUrl(reUrl);
            return super.shouldOverrideUrlLoading(view, reUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) { //로딩 완료
            // Only logs the finished URL; there is no progress or loading indicator tied to it.
            Log.e("A", "onPageFinished == " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { //로딩 에러(웹페이지 에러시)
            // Load errors are only logged; no message is shown to the user.
            Log.e("A", "onReceivedError == " + description);
        }
    };


    /**
     * Each override returns true, telling the WebView that the dialog is handled here; the page's
     * script then waits until confirm or cancel is called on the JsResult.
     */
    public class webViewChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult finalRes) {
            Log.e("A", "message == " + message);

            AlertDialog.Builder builder = new AlertDialog.Builder(FindPwActivity.this);
            builder.setTitle("");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // confirm() lets the page's pending alert() call return.
                    finalRes.confirm();
                }
            });
            builder.setCancelable(true);

            // The alert dialog is shown only while the activity is not finishing.
            if(!FindPwActivity.this.isFinishing())
                builder.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // OK calls result.confirm(), so the page's confirm() returns true, and Cancel calls
            // result.cancel(), so it returns false.
            new AlertDialog.Builder(FindPwActivity.this)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .create()
                    .show();
            return true;
        }
    }
}
