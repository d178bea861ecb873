/*
 * Runs a splash screen that shows a logo in the device language, sets up push messaging, and then
 * checks with the server before leaving for the home or login screen. onCreate creates the
 * notification channel, stores the messaging token and subscribes to a topic. It then calls
 * GoToHome right away when offline, or starts ToFromServerGetSystem. That task's result chooses
 * among a maintenance dialog, an update dialog via ShowAlert, or GoToHome, and every failure path
 * ends in GoToHome. Navigation and the maintenance dialog each run on their own Timer, kept in the
 * activity's fields.
 */
package com.velterix.web;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velterix.web.Golbal.GC;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;
import com.velterix.web.View.HomeActivity;
import com.velterix.web.View.Login.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends AppCompatActivity {

    private ImageView imageView = null;
    /**
     * Set together only in the maintenance branch, so onDestroy checks just mTask before
     * cancelling both.
     */
    private TimerTask mTask = null;
    private Timer mTimer = null;

    /**
     * Replaced by a new task and Timer on every GoToHome call.
     */
    private TimerTask mGoToHomeTask = null;
    private Timer mGoToHomeTimer = null;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        AL.gSing().AA(this);

        imageView = findViewById(R.id.imageView);

        // Only the language code is compared, so any language other than "ko", for example "ja",
        // gets the English mark.
        if (getResources().getConfiguration().locale.getLanguage().equals("ko")) // 한국어
        {
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.loding_mark));
        }
        else // 기타 보편적인 영어
        {
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.loding_mark_en));
        }

        // fcm 시작
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
        {
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // The token arrives asynchronously and may land after navigation has started. A failed
        // task returns without writing, and an empty token is skipped, so an earlier stored value
        // stays.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        if (!token.equals(""))
                        {
                            // This preferences file name is shared with onPostExecute and
                            // GoToHome. commit writes synchronously before returning.
                            SharedPreferences tmpData = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
                            SharedPreferences.Editor spe = tmpData.edit();
                            spe.putString("user_token",token);
                            spe.commit();
                        }
                    }
                });

        // The outcome of the subscription does not change what the activity does next.
        FirebaseMessaging.getInstance().subscribeToTopic("whereAND").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                task.isSuccessful();
            }
        });
        // fcm 끝

        if (!Util.DeviceInfo.getNetworkConnectStatus(getApplicationContext()))
        {
            GoToHome();
        }
        else
        {
            new ToFromServerGetSystem().execute();
        }
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();

        if (mTask != null)
        {
            mTask.cancel();
            mTimer.cancel();
            mTask = null;
            mTimer = null;
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the dialogs
     * and preference writes below happen on the main thread.
     */
    private class ToFromServerGetSystem extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute () { super.onPreExecute(); }

        @Override
        protected String doInBackground (Void ... voids)
        {
            String url_page = "SYSTEM/get_system.php";

            // Posts an empty body. A null result is handled as a failure in onPostExecute.
            return Util.CommunicateServer.HttpPostData("https://app-server.example/" + url_page, "");
        }

        @Override
        protected void onPostExecute (String result)
        {
            if (result != null)
            {
                try
                {
                    // The result key's value is read as a string and parsed again as an array,
                    // whose first element holds the code. For example, {"result":[{"code":"0"}]}
                    // yields "0", assuming those are the resource key names.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray ja_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject jo_result = ja_result.getJSONObject(0);
                    String ReturnValue = jo_result.getString(getResources().getString(R.string.json_result_code));

                    // Only the exact string "0" counts as success, and any other code goes
                    // straight to GoToHome.
                    if (ReturnValue.equals("0"))
                    {
                        JSONArray dataArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_data)));
                        final JSONObject systemData = dataArray.getJSONObject(0);
                        SharedPreferences tmpData = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
                        SharedPreferences.Editor spe = tmpData.edit();
                        // Stored before the maintenance check, so it is saved in both branches. If
                        // "k" is absent, getString throws and the catch sends the user to GoToHome
                        // without checking maintenance.
                        spe.putString("user_ae_k", systemData.getString("k"));
                        spe.commit();

                        if (systemData.getString(getResources().getString(R.string.json_data_system)).equals("Y")) // 시스템 점검중
                        {
                            // The dialog has no buttons and can't be dismissed by the user. Its
                            // only way out is the 3 s timer, which cancels it and calls CA from
                            // the Timer thread.
                            final AlertDialog alert = new AlertDialog.Builder(IntroActivity.this)
                                    .setTitle("")
                                    .setMessage(getString(R.string.DIALOG_SYSTEM_ERROR))
                                    .show();
                            alert.setCanceledOnTouchOutside(false);
                            alert.setCancelable(false);

                            mTask = new TimerTask() {
                                @Override
                                public void run() {
                                    alert.cancel();
                                    AL.gSing().CA();
                                }
                            };
                            mTimer = new Timer();
                            mTimer.schedule(mTask, 3 * 1000);
                        }
                        else // 시스텝 점검 아님
                        {
                            // The versions are compared part by part (Util.checkNewVersion), so
                            // "1.0.10" is older than "1.1.0". A part that is not a number throws
                            // NumberFormatException, which the general catch below turns into
                            // GoToHome.
                            String DeviceVersion = Util.DeviceInfo.getAppVersion(getApplicationContext());
                            String ServerVersion = systemData.getString(getResources().getString(R.string.json_data_version));

                            // True means the installed version is current, so the app proceeds.
                            // False leads to one of the two update dialogs.
                            if (Util.checkNewVersion(DeviceVersion, ServerVersion)) // 현재 버전이 최신 버전
                            {
                                GoToHome();
                            }
                            else // 업데이트해야함
                            {
                                // "Y" gives ActionType 1 with no negative button and no cancel, so
                                // the app never navigates on from here. Any other value gives
                                // ActionType 2, whose negative button continues to GoToHome.
                                if (systemData.getString(getResources().getString(R.string.json_data_force)).equals("Y")) // 강제 업데이트
                                {
                                    ShowAlert("", getString(R.string.DIALOG_UPDATE_FORCE), getString(R.string.DIALOG_UPDATEACTION), "", false, 1);
                                }
                                else
                                {
                                    ShowAlert("", getString(R.string.DIALOG_UPDATE_NOMAL), getString(R.string.DIALOG_OK), getString(R.string.DIALOG_NO), true, 2);
                                }
                            }
                        }
                    }
                    else
                    {
                        GoToHome();
                    }
                }
                catch (JSONException je)
                {
                    GoToHome();
                }
                catch (Exception ex)
                {
                    GoToHome();
                }
            }
            else
            {
                GoToHome();
            }

            super.onPostExecute(result);
        }
    }

    private void GoToHome()
    {
        // Navigation waits 1500 ms and then runs on the Timer's background thread, not the main
        // thread. Each call creates a fresh Timer in mGoToHomeTimer.
        mGoToHomeTask = new TimerTask() {
            @Override
            public void run() {

                // IsLogin alone decides between the home screen and the login screen.
                if (GC.gSing().IsLogin(getApplicationContext()))
                {
                    // Falls back to an empty identifier when no email is stored.
                    Crashlytics.setUserIdentifier(getSharedPreferences("group.com.whereis.web", MODE_PRIVATE).getString("user_email",""));
                    AL.gSing().PRA("View.HomeActivity");
                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Copies the launching intent's extras, such as a notification payload, onto
                    // the home intent. Bundle.getString gives null for non-String values, so those
                    // keys are forwarded with null.
                    if (getIntent().getExtras() != null)
                    {
                        for (String key : getIntent().getExtras().keySet())
                        {
                            String value = getIntent().getExtras().getString(key);
                            Log.e("A", "Key: " + key + " Value: " + value);

                            i.putExtra(key, value);
                        }
                    }

                    startActivity(i);
                    overridePendingTransition(R.anim.fadel, R.anim.hold);
                }
                else
                {
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    // The login path uses CLEAR_TOP and SINGLE_TOP instead of NEW_TASK and
                    // forwards no extras.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    overridePendingTransition(R.anim.fadel, R.anim.hold);
                }
                // Finishing here keeps the splash screen off the back stack on both paths.
                AL.gSing().RA(IntroActivity.this);
                finish();
            }
        };

        mGoToHomeTimer = new Timer();
        mGoToHomeTimer.schedule(mGoToHomeTask, 1500);
    }

    /**
     * isNO controls both whether BUtton2 is added and whether the dialog can be cancelled.
     * ActionType picks what each button does.
     */
    private void ShowAlert(String Title, String Msg, String BUtton1, String BUtton2, Boolean isNO, final int ActionType)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(Title);
        builder.setMessage(Msg);
        builder.setPositiveButton(BUtton1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Both update types open this app's store page through a market URI built from the
                // package name.
                if (ActionType == 1 ||
                        ActionType == 2)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
            }
        });
        if (isNO)
        {
            builder.setNegativeButton(BUtton2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only the optional update continues on. ActionType 1 never gets a negative
                    // button anyway.
                    if (ActionType == 2)
                    {
                        GoToHome();
                    }
                }
            });
            builder.setCancelable(true);
        }
        else
        {
            builder.setCancelable(false);
        }

        // Skips showing a window on an activity that is already finishing, which would otherwise
        // fail to attach.
        if (!isFinishing())
        {
            builder.show();
        }
    }
}
