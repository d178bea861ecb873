/*
 * Runs the login screen, where the user picks one of Naver, Kakao, Facebook or Google sign-in, or
 * email sign-up or login. A provider button records a one-letter login type and opens
 * TermActivity. The result code that activity returns picks which login to start. Every social
 * path copies the user's email, name and image URL into GC.gSing(), then runs
 * ToFromServerGetExistUser, which posts them to the app server. The server's reply decides whether
 * to save the session and open HomeActivity, show a server message, or continue to
 * SignNextActivity. A loading overlay is shown when a login starts and hidden when any path ends.
 */
package com.velterix.web.View.Login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.velterix.web.Golbal.AppConfig;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;
import com.velterix.web.View.HomeActivity;
import com.velterix.web.View.Term.TermActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Full-screen overlay made visible when a login begins in onActivityResult and hidden by every
     * failure branch, by ShowAlert and by the server result handler, so a path that skips hiding
     * it leaves the screen blocked.
     */
    private ConstraintLayout loadingLayout;

    /**
     * Static Naver login instance set up in initNaver; the login handler and RequestApiTask read
     * it directly, so initNaver must run before either.
     */
    private static OAuthLogin mOAuthLoginInstance;
    /**
     * Static copy of this activity set in initNaver, passed to the Naver SDK calls and to
     * CommonParameter when building the server request.
     */
    private static Context mContext;

    /**
     * Current Kakao session callback; kept as a field so LoginKakao and onDestroy can remove
     * exactly the instance that was added.
     */
    private SessionCallback callback;
    /**
     * Receives the Facebook login result; it only sees it because onActivityResult forwards every
     * activity result to it.
     */
    private CallbackManager callbackManager;

    /**
     * Google client and Firebase auth created together in initGoogle; a Google account is
     * exchanged for a Firebase sign-in in firebaseAuthWithGoogle.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;

    Button naverLoginBtn;
    Button kakaoLoginBtn;
    Button facebookLoginBtn;
    Button googleLoginBtn;

    Button signBtn;
    Button loginBtn;

    /**
     * Request code that marks the Google sign-in activity result, kept apart from the 1 to 5 codes
     * GoToTerm uses.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AL.gSing().AA(this);

        ObjSet();

        // ObjSet runs first because the SDK callbacks set up here hide loadingLayout. initNaver
        // also assigns mContext, which later Naver and server calls need.
        initNaver();
        initFacebook();
        initGoogle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the Kakao callback so the shared session does not call back into a destroyed
        // activity; removing a callback that was never added is tolerated here because callback
        // can still be null.
        Session.getCurrentSession().removeCallback(callback);
    }

    /**
     * Binds the overlay and six buttons and routes every button click to this activity's onClick.
     */
    private void ObjSet(){
        loadingLayout = (ConstraintLayout) findViewById(R.id.loadingLayout);

        naverLoginBtn = (Button) findViewById(R.id.naverLoginBtn);
        kakaoLoginBtn = (Button) findViewById(R.id.kakaoLoginBtn);
        facebookLoginBtn = (Button) findViewById(R.id.facebookLoginBtn);
        googleLoginBtn = (Button) findViewById(R.id.googleLoginBtn);

        signBtn = (Button) findViewById(R.id.signBtn);
        loginBtn = (Button) findViewById(R.id.loginBtn);

        naverLoginBtn.setOnClickListener(this);
        kakaoLoginBtn.setOnClickListener(this);
        facebookLoginBtn.setOnClickListener(this);
        googleLoginBtn.setOnClickListener(this);

        signBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    /**
     * Opens TermActivity with a request code derived from the current login type, for example "K"
     * gives 2 and "W" gives 5. A type outside N, K, F, G, W starts nothing, but the transition
     * animation is still applied.
     */
    private void GoToTerm(){
        Intent intent = new Intent(getApplicationContext(), TermActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        if (GC.gSing().S_loginType.equals("N")){
            startActivityForResult(intent, 1);
        }else if (GC.gSing().S_loginType.equals("K")){
            startActivityForResult(intent, 2);
        }else if (GC.gSing().S_loginType.equals("F")){
            startActivityForResult(intent, 3);
        }else if (GC.gSing().S_loginType.equals("G")){
            startActivityForResult(intent, 4);
        }else if (GC.gSing().S_loginType.equals("W")) {
            startActivityForResult(intent, 5);
        }
        overridePendingTransition(R.anim.topin_n, R.anim.hold);
    }

    /* 네이버 */
    private void initNaver() {
        // mContext and the SDK instance are static, so they hold this activity after it is
        // recreated or finished until initNaver runs again.
        mContext = this;
        mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.showDevelopersLog(true);
        mOAuthLoginInstance.init(mContext, AppConfig.Naver.OAUTH_CLIENT_ID, AppConfig.Naver.OAUTH_CLIENT_SECRET, AppConfig.Naver.OAUTH_CLIENT_NAME);
    }

    /**
     * Called by the Naver SDK when its login screen closes. On success, RequestApiTask fetches the
     * profile with the stored token; on failure, the SDK's last error is logged and the overlay
     * hidden.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                long expiresAt = mOAuthLoginInstance.getExpiresAt(mContext);
                String tokenType = mOAuthLoginInstance.getTokenType(mContext);

                Log.e("A", "expiresAt = " + expiresAt);
                Log.e("A", "tokenType = " + tokenType);

                new RequestApiTask().execute();

            } else {
                String errorCode = mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
                String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mContext);
                Log.e("A","errorCode:" + errorCode + ", errorDesc:" + errorDesc);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Fetches the Naver profile off the main thread and turns it into the shared email, name and
     * image before the server check.
     */
    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "https://openapi.naver.com/v1/nid/me";
            String at = mOAuthLoginInstance.getAccessToken(mContext);
            // The profile call is a network request, so it runs in doInBackground and its raw JSON
            // body comes back to onPostExecute on the main thread.
            return mOAuthLoginInstance.requestApi(mContext, at, url);
        }

        protected void onPostExecute(String content) {
            Log.e("A", "" + content);

            try {
                JSONObject jsonObject = new JSONObject(content);
                Log.e("A","jsonObject : " + jsonObject);

                // resultcode arrives as a string and is parsed to an int, so "00" becomes 0 and
                // counts as success. Any other value hides the overlay and stops.
                int code = Integer.valueOf(jsonObject.getString("resultcode"));
                if (code == 0){

                    JSONObject response = new JSONObject(jsonObject.getString("response"));

                    Log.e("A", "nickname : " + response.getString("nickname"));
                    Log.e("A", "profile_image : " + response.getString("profile_image"));
                    Log.e("A", "name : " + response.getString("name"));
                    Log.e("A", "email : " + response.getString("email"));

                    GC.gSing().S_email = response.getString("email");
                    // When the profile's name is empty the nickname is used instead, so a profile
                    // with name "" and nickname "kim" sends "kim" as S_name.
                    if (response.getString("name").equals("")){
                        GC.gSing().S_name = response.getString("nickname");
                    }else {
                        GC.gSing().S_name = response.getString("name");
                    }
                    GC.gSing().S_image = response.getString("profile_image");

                    // Blank image is stored as "" so the server request never formats the text
                    // "null" into profileImage.
                    if (GC.gSing().S_image == null)
                        GC.gSing().S_image = "";

                    new ToFromServerGetExistUser().execute();
                }else {

                    loadingLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Log.e("A", "error : ", e);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /* 카카오 */
    private void LoginKakao(){
        // Removing the previous callback before adding a fresh one keeps repeated Kakao attempts
        // from stacking callbacks on the shared session; open then shows the Kakao account login.
        Session.getCurrentSession().removeCallback(callback);
        callback = new SessionCallback();
        Session.getCurrentSession().addCallback(callback);
        Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT, this);
    }

    /**
     * Bridges the Kakao session into this activity. An opened session goes on to the profile
     * request, and a failed one only logs the exception and hides the overlay.
     */
    private class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            redirectSignupActivity();  // セッションが開かれた場合実行
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if(exception != null) {
                Logger.e(exception);
            }
            // セッション開設失敗

            loadingLayout.setVisibility(View.GONE);
        }
    }

    protected void redirectSignupActivity() {
        Log.e("A", "redirectSignupActivity");
        requestMe();
    }

    /**
     * Asks Kakao for only the nickname, profile image and account email properties, then fills the
     * shared user fields from the reply.
     */
    private void requestMe() {
        List<String> keys = new ArrayList<>();
        keys.add("properties.nickname");
        keys.add("properties.profile_image");
        keys.add("kakao_account.email");


        UserManagement.getInstance().me(keys, new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.d("failed to get user info. msg=" + errorResult);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {

                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(MeV2Response result) {




                Logger.d("user id : " + result.getId());
                Logger.d("email: " + result.getKakaoAccount().getEmail());
                Logger.d("profile image: " + result.getProfileImagePath());

                Log.e("A", "UserProfile : " + result);
                Log.e("A", "UserProfile : " + result.getNickname());
                Log.e("A", "UserProfile : " + result.getKakaoAccount().getEmail());
                Log.e("A", "UserProfile : " + result.getProfileImagePath());

                // Email is the key the server uses to look up the user, so a Kakao account that
                // does not share one gets a toast and the login ends here with the overlay hidden.
                if (result.getKakaoAccount().getEmail() != null) {

                    GC.gSing().S_email = result.getKakaoAccount().getEmail();
                    GC.gSing().S_name = result.getNickname();
                    GC.gSing().S_image = result.getProfileImagePath();
                    if (GC.gSing().S_image == null)
                        GC.gSing().S_image = "";

                    new ToFromServerGetExistUser().execute();
                }else{
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.TOAST_EMAIL_ERROR2), Toast.LENGTH_SHORT).show();
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /* 페이스북 */
    private void initFacebook() {
        /* 페이스북에 로그인 결과를 가져옴 */
        callbackManager = CallbackManager.Factory.create();
    }

    private void LoginFacebook(){
        // Starts the Facebook login asking for profile and email permissions. The result is
        // delivered later through onActivityResult and callbackManager, after the callback below
        // is registered on the main thread.
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile", "email"));

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login only yields a token, so a Graph "me" request is made with it
                // to read the user's email and name.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject user, GraphResponse graphResponse) {

                                if (graphResponse.getError() != null) {
                                    // handle error
                                    loadingLayout.setVisibility(View.GONE);
                                } else {

                                    try {
                                        // get email
                                        Log.e("A", "user: " + user.toString());
                                        // JSONObject.getString throws JSONException when a key is
                                        // absent, so a Facebook user without an email lands in the
                                        // catch. That catch shows an alert and logs out of
                                        // Facebook.
                                        Log.e("A", "email: " + user.getString("email"));
                                        Log.e("A", "name: " + user.getString("name"));

                                        if(user.getString("email") != null) {
                                            GC.gSing().S_email = user.getString("email");
                                            GC.gSing().S_name = user.getString("name");
                                            // Facebook's picture is not requested, so the image is
                                            // always sent empty for this login type.
                                            GC.gSing().S_image = "";

                                            new ToFromServerGetExistUser().execute();
                                        }else{
                                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.TOAST_EMAIL_ERROR2), Toast.LENGTH_SHORT).show();
                                            loadingLayout.setVisibility(View.GONE);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ShowAlert("", getResources().getString(R.string.SIGN_FACEBOOK_NOT_EMAIL), getResources().getString(R.string.DIALOG_OK), "", false, 3);
                                        LoginManager.getInstance().logOut();
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Requests id, name, email, gender and birthday, though only email and name are
                // read in the callback above.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("A", "Error: " + error);

                // On an authorization error with a live access token, logging out clears the
                // Facebook session so the next attempt starts fresh.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /* 구글 */
    private void initGoogle() {
        // Requesting an ID token with the web client id is what lets firebaseAuthWithGoogle build
        // a Firebase credential. requestEmail is needed so the Firebase user carries an email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * The chosen account comes back to onActivityResult under RC_SIGN_IN.
     */
    private void LoginGoogle(){
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signs out of Firebase right away and of the Google client asynchronously; the completion
     * listener takes no action.
     */
    private void LogoutGoogle(){
        mAuth.signOut();
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.e("A", "firebaseAuthWithGoogle:" + acct.getId());

        // Only the ID token is passed; the access token argument is null, which GoogleAuthProvider
        // accepts when an ID token is present.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.e("A", "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();

                            Log.e("A", "google email : " + user.getEmail());
                            Log.e("A", "google image : " + user.getPhotoUrl());
                            Log.e("A", "google name : " + user.getDisplayName());

                            GC.gSing().S_email = user.getEmail();
                            GC.gSing().S_name = user.getDisplayName();
                            // The photo Uri is turned into a string and a missing photo becomes
                            // "", so a user without a photo sends profileImage= with no value.
                            GC.gSing().S_image = user.getPhotoUrl() == null ? null : String.format("%s", user.getPhotoUrl());

                            if (GC.gSing().S_image == null)
                                GC.gSing().S_image = "";

                            new ToFromServerGetExistUser().execute();
                        } else {
                            Log.e("A", "signInWithCredential:failure", task.getException());
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Builds a one- or two-button dialog and first hides the overlay, since every caller reaches
     * it at the end of a failed or stopped login. dialogType true adds the negative button and
     * lets the dialog be cancelled; false makes the positive button the only way out.
     */
    private void ShowAlert(String title, String message, String positiveMsg, String negativeMsg, Boolean dialogType, int ActionType) {
        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                switch (ActionType) {
                    case 101:
                        break;

                    case 3:
                        break;

                    default:
                        break;
                }
            }
        });
        if (dialogType) {
            alertDialogBuilder.setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    switch (ActionType) {
                        case 101:
                            break;

                        case 3:
                            break;

                        default:
                            break;
                    }
                }
            });
            alertDialogBuilder.setCancelable(true);
        } else {
            alertDialogBuilder.setCancelable(false);
        }

        // Showing a dialog on an activity that is finishing fails with a window token error, so
        // the dialog is skipped then.
        if (!isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    @Override
    public void onClick(View v) {

        // Each provider button records its type before the terms screen, because both GoToTerm and
        // the server request read S_loginType. signBtn and loginBtn both use "W", but only sign-up
        // goes through the terms.
        if (v == naverLoginBtn) {
            GC.gSing().S_loginType = "N";
            GoToTerm();
        }else if(v == kakaoLoginBtn) {
            GC.gSing().S_loginType = "K";
            GoToTerm();
        }else if(v == facebookLoginBtn) {
            GC.gSing().S_loginType = "F";
            GoToTerm();
        }else if(v == googleLoginBtn) {
            GC.gSing().S_loginType = "G";
            GoToTerm();
        }else if(v == signBtn) {
            GC.gSing().S_loginType = "W";
            GoToTerm();
        }else if(v == loginBtn){
            GC.gSing().S_loginType = "W";
            // Existing email accounts skip the terms screen and go straight to LoginNextActivity.
            Intent intent = new Intent(getApplicationContext(), LoginNextActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is fed to the Facebook callback manager first; it ignores request codes
        // that are not its own.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // When the Kakao session consumes the result, the method returns so the Google and terms
        // handling below do not run on it.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the user cancels or sign-in fails; that path only
            // hides the overlay.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.e("A", "Google sign in failed", e);

                loadingLayout.setVisibility(View.GONE);
            }
        }

        // result code from TermActivity selects the login type to continue with
        switch (resultCode){
            // The switch reads resultCode, not requestCode, so it also runs after the Google
            // result. That result normally carries RESULT_OK (-1) or RESULT_CANCELED (0) and falls
            // to default. For Naver, any saved token is deleted first, so the Naver login screen
            // always opens.
            case 1:
                loadingLayout.setVisibility(View.VISIBLE);
                mOAuthLoginInstance.logoutAndDeleteToken(mContext);
                mOAuthLoginInstance.startOauthLoginActivity(this, mOAuthLoginHandler);
            break;

            case 2:
                loadingLayout.setVisibility(View.VISIBLE);
                LoginKakao();
            break;

            case 3:
                loadingLayout.setVisibility(View.VISIBLE);
                LoginFacebook();
            break;

            case 4:
                loadingLayout.setVisibility(View.VISIBLE);
                LoginGoogle();
            break;

            // Sign-up opens SignActivity directly without the overlay, since no external login is
            // waited on.
            case 5:
                Intent intent = new Intent(getApplicationContext(), SignActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                startActivity(intent);
            break;

            default:
            break;
        }
    }

    /**
     * Asks the app server whether the signed-in email already belongs to a user, then routes to
     * home, an alert or the sign-up continuation.
     */
    private class ToFromServerGetExistUser extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String param = String.format("%s&email=%s&type=%s&profileImage=%s",
                    GC.gSing().CommonParameter(mContext),
                    GC.gSing().S_email,
                    GC.gSing().S_loginType,
                    GC.gSing().S_image
            );
            Log.e("A","ToFromServerGetExistUser Param == " + param);

            return Util.CommunicateServer.HttpPostData("https://app-server.example/USER/get_exist_user.php", param);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply is treated as a network failure and shows the server error alert, which
            // also hides the overlay.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A","jsonObject = " + jsonObject);

                    // The result field holds a JSON array whose first element carries the status
                    // code; the key names come from string resources, not literals.
                    JSONObject jsonData = (new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)))).getJSONObject(0);
                    String code = jsonData.getString(getResources().getString(R.string.json_result_code));

                    if (code.equals("0")) {

                        JSONObject data = (new JSONArray(jsonObject.getString(getResources().getString(R.string.json_data)))).getJSONObject(0);

                        // commit writes synchronously, so the login flag, user id and email are
                        // saved before HomeActivity starts and may read them.
                        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("isLogin", true);
                        editor.putString("user_id", data.getString("id"));
                        editor.putString("user_email", GC.gSing().S_email);
                        editor.commit();

                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadel, R.anim.hold);

                        // The activity is passed to AL.gSing().RA and finished, so back navigation
                        // from home does not return to this screen.
                        AL.gSing().RA(LoginActivity.this);
                        finish();

                        loadingLayout.setVisibility(View.GONE);

                    }else if(code.equals("12")){

                        // Code "12" shows the server's own message text in the alert.
                        ShowAlert("", jsonData.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                    }else {

                        // Any other code means the email is not yet registered. The user continues
                        // to SignNextActivity only when both a name and an email were obtained;
                        // otherwise the overlay is hidden and the user stays here.
                        if ((GC.gSing().S_name != null && !GC.gSing().S_name.equals("") && !GC.gSing().S_email.equals(""))) {
                            Intent intent = new Intent(getApplicationContext(), SignNextActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            startActivity(intent);
                        }

                        loadingLayout.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    Log.e("A","Error : ", e);

                    ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);

                } catch (Exception e) {
                    Log.e("A","Error : ", e);

                    ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }
            } else {
                ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }
            super.onPostExecute(result);
        }
    }
}
