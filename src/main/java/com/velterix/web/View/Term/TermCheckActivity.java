/*
 * Shows one of two terms pages in a WebView under a matching title, chosen by the isAgree1 flag on
 * GC.gSing() that TermActivity sets before starting it. ObjectSet configures the WebView and
 * starts the load. The close button and the back key both finish the screen with the same exit
 * animation, and back first steps through the WebView's page history.
 */
package com.velterix.web.View.Term;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;

public class TermCheckActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton closeBtn;
    TextView titleText;
    WebView bodyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_check);
        AL.gSing().AA(this);

        ObjectSet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void ObjectSet(){
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        titleText = findViewById(R.id.titleText);
        bodyText = findViewById(R.id.bodyText);

        // JavaScript and saved form data are off and the cache is bypassed, so each opening loads
        // the page from the network; zoom stays on.
        WebSettings set = bodyText.getSettings();
        set.setSaveFormData(false);
        set.setJavaScriptEnabled(false);
        set.setSupportZoom(true);
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);

        bodyText.setWebChromeClient(new webViewChrome());
        bodyText.setWebViewClient(new webViewClient());

        // The flag is read only here, in onCreate, so its value at the moment this screen is
        // created decides both the title and the page.
        if(GC.gSing().isAgree1){
            titleText.setText(getText(R.string.TERM_TERM1_AGREE));
            bodyText.loadUrl("https://terms-host.example/SYSTEM/AGREE/agree1.php");
        }
        else{
            titleText.setText(getText(R.string.TERM_TERM2_AGREE));
            bodyText.loadUrl("https://terms-host.example/SYSTEM/AGREE/agree2.php");
        }
    }

    public class webViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
    public class webViewChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == closeBtn){
            AL.gSing().RA(this);
            finish();
            overridePendingTransition(R.anim.fadel, R.anim.topout);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back key: step back in the page history, or close when there is none
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if(bodyText.canGoBack()){
                bodyText.goBack();
            }
            else{
                // false clears only the in-memory cache and leaves the cache files on disk.
                bodyText.clearCache (false);
                AL.gSing().RA(this);
                finish();
                overridePendingTransition(R.anim.fadel, R.anim.topout);
            }

            // Consuming the key stops the default back handling from also finishing the activity
            // after a goBack.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
