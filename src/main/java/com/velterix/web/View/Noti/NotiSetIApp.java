/*
 * Lists the push-notification packs a group can buy, buys one through the Play Store in-app
 * billing service, and reports the receipt to the app server so that the group's push count goes
 * up. onCreate binds the billing service, and SetEIAPP runs once it connects or if binding fails;
 * on a successful setup, GetIAPPL fills up to three item rows from the SKU details. A buy button
 * parses inSend from its row and launches the purchase flow. The finished listener then consumes
 * the SKU through an inventory query and posts the receipt with ToFromServerSetIACheck, whose
 * success reply re-runs ToFromServerGetGroupInfo, the same refresh onResume starts.
 */
package com.velterix.web.View.Noti;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.vending.billing.IInAppBillingService;
import com.velterix.web.Golbal.GC;
import com.velterix.web.IApp.IabHelper;
import com.velterix.web.IApp.IabResult;
import com.velterix.web.IApp.Inventory;
import com.velterix.web.IApp.Purchase;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotiSetIApp extends AppCompatActivity implements View.OnClickListener {
    /**
     * Binder proxy to the billing service, set in onServiceConnected and cleared on disconnect;
     * GetIAPPL calls it directly for SKU details, and onDestroy unbinds only while it is non-null.
     */
    private IInAppBillingService mService;
    /**
     * Built in SetEIAPP; the buy buttons, consumeItem, the inventory listener and onActivityResult
     * all call it, so they depend on SetEIAPP having run first.
     */
    private IabHelper mHelper;//인앱 적용여부

    /**
     * inType is the item (1–3) whose SKU the next inventory query consumes; 0 or any other value
     * consumes nothing. inSend is the push count parsed from the tapped row's title; it is sent to
     * the server as count and name and repeated in the success message.
     */
    private int inType = 0, // 지울 아이템 종류
            inSend = 0; // 구입한 푸시 알림 횟수
    private ConstraintLayout loadingLayout;
    private ImageButton backBtn, closeBtn;
    /**
     * iappc_N shows the first word of item N's title, which onClick parses into inSend; iappp_N
     * shows the price text, which is later sent unchanged as the paid amount.
     */
    private TextView groupCount, text1, text2, text3, notiCount, textsub1, textsub2, textsub3, iappp_1, iappp_2, iappp_3,
            iappc_1, iappc_2, iappc_3;
    private Button useListBtn, iappbtn1, iappbtn2, iappbtn3;
    private ImageView sale1, sale2, sale3;
    /**
     * Row containers for the three items; GetIAPPL makes a row visible only when that row's SKU
     * appears in the details list.
     */
    private LinearLayout iAPPIT1, iAPPIT2, iAPPIT3;

    /**
     * Billing setup is chained to the connection because GetIAPPL needs mService to query SKU
     * details.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            SetEIAPP();
        }
    };

    /**
     * 구매 완료.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        // On failure this shows an alert with action 3, which only dismisses the dialog. On
        // success the SKU is compared twice: the first chain picks the item to consume, the second
        // picks which price field goes to the server. A SKU that matches none of the three does
        // nothing.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {// 구매가 완료되면 호출됨.
            if (result.isFailure()) {// 구매실패
                ShowAlert("", getResources().getString(R.string.NOTI_SET_CHARGE_NOT), getString(R.string.DIALOG_OK), "", false, 3);
            } else {
                // consumeItem only starts an asynchronous inventory query, so the server report
                // below begins without waiting for the consumption to finish.
                if (purchase.getSku().equals(getResources().getString(R.string.IAPP_ITEM1))) {
                    consumeItem(1);
                    Log.e("A", "result == " + result);
                    Log.e("A", "purchase getOriginalJson == " + purchase.getOriginalJson());
                    Log.e("A", "purchase getSignature == " + purchase.getSignature());
                } else if (purchase.getSku().equals(getResources().getString(R.string.IAPP_ITEM2))) {
                    consumeItem(2);
                } else if (purchase.getSku().equals(getResources().getString(R.string.IAPP_ITEM3))) {
                    consumeItem(3);
                }

                // 구매가 정상적으로 완료. 이제 서버로 전송해서 다시 구매정보 유효성 검증을 받자.
                if (purchase.getSku().equals(getResources().getString(R.string.IAPP_ITEM1))) {
                    // Arguments follow the index list on ToFromServerSetIACheck.doInBackground.
                    // With inSend 100, the name is "100" followed by the count suffix string and
                    // the count is "100"; the developer payload is sent as the product ID, and it
                    // equals the SKU because onClick passes the SKU as the payload.
                    Intent intent = getIntent();
                    new ToFromServerSetIACheck().execute(purchase.getOriginalJson(), purchase.getSignature(), String.format("%d%s", inSend, getResources().getString(R.string.NOTI_SET_NOTI_COUNT)),
                            String.valueOf(inSend), purchase.getOrderId(), purchase.getDeveloperPayload(),
                            intent.getStringExtra("gname"), intent.getStringExtra("gid"), iappp_1.getText().toString());
                } else if (purchase.getSku().equals(getResources().getString(R.string.IAPP_ITEM2))) {
                    Intent intent = getIntent();
                    new ToFromServerSetIACheck().execute(purchase.getOriginalJson(), purchase.getSignature(), String.format("%d%s", inSend, getResources().getString(R.string.NOTI_SET_NOTI_COUNT)),
                            String.valueOf(inSend), purchase.getOrderId(), purchase.getDeveloperPayload(),
                            intent.getStringExtra("gname"), intent.getStringExtra("gid"), iappp_2.getText().toString());
                } else if (purchase.getSku().equals(getResources().getString(R.string.IAPP_ITEM3))) {
                    Intent intent = getIntent();
                    new ToFromServerSetIACheck().execute(purchase.getOriginalJson(), purchase.getSignature(), String.format("%d%s", inSend, getResources().getString(R.string.NOTI_SET_NOTI_COUNT)),
                            String.valueOf(inSend), purchase.getOrderId(), purchase.getDeveloperPayload(),
                            intent.getStringExtra("gname"), intent.getStringExtra("gid"), iappp_3.getText().toString());
                }
            }
        }
    };

    /**
     * 이전 구입 정보 가져온다.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Called when the query started by consumeItem ends; it consumes the purchase recorded
        // under the SKU chosen by inType. If the query fails, nothing is consumed and no message
        // is shown.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (!result.isFailure()) {
                switch (inType) {
                    case 1:
                        mHelper.consumeAsync(inventory.getPurchase(getResources().getString(R.string.IAPP_ITEM1)),
                                mConsumeFinishedListener);
                        break;
                    case 2:
                        mHelper.consumeAsync(inventory.getPurchase(getResources().getString(R.string.IAPP_ITEM2)),
                                mConsumeFinishedListener);
                        break;
                    case 3:
                        mHelper.consumeAsync(inventory.getPurchase(getResources().getString(R.string.IAPP_ITEM3)),
                                mConsumeFinishedListener);
                        break;
                }
            }
        }
    };

    /**
     * 소비성 상품 등록
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            result.isSuccess();

        }
    };


    /************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before SetObj, because SetObj looks up every view with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_set_inapp);
        AL.gSing().AA(this);
        SetObj();
        // The bind intent names the Play Store package explicitly, as the platform requires for
        // bindService; when binding is refused, SetEIAPP still runs so that the helper's setup
        // result can decide which alert to show.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE)) {
            SetEIAPP();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // Runs on every return to this screen, for example back from the use-list screen, so the
        // counts shown are re-read from the server.
        new ToFromServerGetGroupInfo().execute(intent.getStringExtra("gname"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mService is null if the service never connected or has disconnected; unbinding happens
        // only while it is set.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * 객체 세팅
     */
    private void SetObj() {
        // Looks up all views, wires click handlers, and shows the starting counts from the intent
        // extras, each defaulting to 0; push_count 5 shows "5" followed by the count suffix until
        // the server refresh overwrites it.
        Intent intent = getIntent();

        //부모 레이아웃
        loadingLayout = (ConstraintLayout) findViewById(R.id.loadingLayout);

        //네비바
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        //현재 상태
        groupCount = (TextView) findViewById(R.id.groupCount); //그룹수
        notiCount = (TextView) findViewById(R.id.notiCount); //알림횟수

        notiCount.setText(String.format("%d%s", intent.getIntExtra("push_count", 0), getResources().getString(R.string.NOTI_SET_NOTI_COUNT)));
        groupCount.setText(String.format("%d%s", intent.getIntExtra("gcount", 0), getResources().getString(R.string.GROUP_SPACE_COUNT)));
        //이용내역
        useListBtn = (Button) findViewById(R.id.useListBtn);
        useListBtn.setOnClickListener(this);

        iappc_1 = (TextView) findViewById(R.id.iappc_1);
        iappc_2 = (TextView) findViewById(R.id.iappc_2);
        iappc_3 = (TextView) findViewById(R.id.iappc_3);

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);

        iappp_1 = (TextView) findViewById(R.id.iappp_1);
        iappp_2 = (TextView) findViewById(R.id.iappp_2);
        iappp_3 = (TextView) findViewById(R.id.iappp_3);

        sale1 = (ImageView) findViewById(R.id.sale1);
        sale2 = (ImageView) findViewById(R.id.sale2);
        sale3 = (ImageView) findViewById(R.id.sale3);

        iAPPIT1 = (LinearLayout) findViewById(R.id.iAPPIT1);
        iAPPIT2 = (LinearLayout) findViewById(R.id.iAPPIT2);
        iAPPIT3 = (LinearLayout) findViewById(R.id.iAPPIT3);

        textsub1 = findViewById(R.id.textsub1);
        textsub2 = findViewById(R.id.textsub2);
        textsub3 = findViewById(R.id.textsub3);

        iappbtn1 = (Button) findViewById(R.id.iappbtn1);
        iappbtn2 = (Button) findViewById(R.id.iappbtn2);
        iappbtn3 = (Button) findViewById(R.id.iappbtn3);

        iappbtn1.setOnClickListener(NotiSetIApp.this);
        iappbtn2.setOnClickListener(NotiSetIApp.this);
        iappbtn3.setOnClickListener(NotiSetIApp.this);
    }

    /**
     * 인앱 적용 여부
     */
    private void SetEIAPP() {
        // A successful setup goes on to load the items. A failed setup shows an alert with action
        // 11, which closes the screen when confirmed.
        String base64EncodedPublicKey = getResources().getString(R.string.IAPP_K);

        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    GetIAPPL();
                } else {

                    ShowAlert("", getResources().getString(R.string.NOTI_SET_CHARGE_NOT_ENABLE), getString(R.string.DIALOG_OK), "", false, 11);
                }
            }
        });
    }

    /**
     * 인앱 적용 상품
     */
    private void GetIAPPL() {
        try {

            // Sends the three SKU ids under ITEM_ID_LIST with billing API version 3 and type
            // "inapp". RESPONSE_CODE 0 means success; any other code leaves the rows as they are
            // and shows no alert.
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(getResources().getString(R.string.IAPP_ITEM1));
            skuList.add(getResources().getString(R.string.IAPP_ITEM2));// 인앱에 등록된 상품아이디 세개 등록
            skuList.add(getResources().getString(R.string.IAPP_ITEM3));
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
            // skuDetails 개체에는 상품 정보가 담겨져온다.

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                // Each details entry is one JSON string and is matched to its row by productId.
                for (String thisResponse : responseList) {// 0번부터 list 개수만큼 차례대로 넣어줌.
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    // Only the first space-separated word of the title is shown. For a title such
                    // as "100Push pack", temp[0] is "100Push", and onClick later turns it into
                    // inSend 100.
                    String[] temp = object.getString("title").split(" ");
                    // The description must have at least four colon-separated fields, since
                    // indexes 0–3 are read here. With "A:B:<marker>:C", "A" becomes the row text;
                    // when the third field equals the discount marker literal, the sale badge is
                    // shown and "C" becomes the sub text.
                    String[] description = object.getString("description").split(":");

                    Log.e("A", "object == " + object);
                    Log.e("A", "productId == " + sku);
                    Log.e("A", "title == " + temp[0]);
                    Log.e("A", "description0 == " + description[0]);
                    Log.e("A", "description1 == " + description[1]);
                    Log.e("A", "description2 == " + description[2]);
                    Log.e("A", "description3 == " + description[3]);
                    Log.e("A", "price == " + price);

                    if (sku.equals(getResources().getString(R.string.IAPP_ITEM1))) {
                        iappc_1.setText(temp[0]);
                        text1.setText(description[0]);
                        iappp_1.setText(price);

                        // The sub text is set only in the discount case; otherwise it keeps
                        // whatever text the layout gave it.
                        if (description[2].equals("할인O")) {
                            sale1.setVisibility(View.VISIBLE);
                            textsub1.setText(description[3]);
                        } else {
                            sale1.setVisibility(View.GONE);
                        }
                        iAPPIT1.setVisibility(View.VISIBLE);
                    } else if (sku.equals(getResources().getString(R.string.IAPP_ITEM2))) {
                        iappc_2.setText(temp[0]);
                        text2.setText(description[0]);
                        iappp_2.setText(price);

                        if (description[2].equals("할인O")) {
                            sale2.setVisibility(View.VISIBLE);
                            textsub2.setText(description[3]);
                        } else {
                            sale2.setVisibility(View.GONE);
                        }

                        iAPPIT2.setVisibility(View.VISIBLE);
                    } else if (sku.equals(getResources().getString(R.string.IAPP_ITEM3))) {
                        iappc_3.setText(temp[0]);
                        text3.setText(description[0]);
                        iappp_3.setText(price);

                        if (description[2].equals("할인O")) {
                            sale3.setVisibility(View.VISIBLE);
                            textsub3.setText(description[3]);
                        } else {
                            sale3.setVisibility(View.GONE);
                        }
                        iAPPIT3.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends here, whether from JSON parsing, a description with too few
            // fields, or a null mService after a failed bind; the alert uses action 11, so
            // confirming it closes the screen.
            ShowAlert("", getResources().getString(R.string.NOTI_SET_CHARGE_NOT_ITEM), getString(R.string.DIALOG_OK), "", false, 11);
        }

    }

    /**
     * Selector Dialog
     */
    private void ShowAlert(final String title, final String msg, final String PositiveBtn, final String NegativeBtn, final Boolean Cancel, final int actionType) {
        //메인 쓰레드
        loadingLayout.setVisibility(View.GONE);

        // ShowAlert first hides the loading layer, so every error or result dialog also ends the
        // loading state. actionType 3 only dismisses; 11 calls AL.gSing().RA and finishes the
        // activity.
        AlertDialog.Builder bB = new AlertDialog.Builder(NotiSetIApp.this);
        bB.setTitle(title);
        bB.setMessage(msg);
        bB.setPositiveButton(PositiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                switch (actionType) {
                    case 3:
                        break;
                    case 11:
                        AL.gSing().RA(NotiSetIApp.this);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // With Cancel set, a negative button is added that does nothing for any actionType, and
        // the dialog can be dismissed without a button; otherwise one of the buttons must be
        // pressed.
        if (Cancel) {
            bB.setNegativeButton(NegativeBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialg, int which) {
                    switch (actionType) {
                        case 3:
                            break;

                        default:
                            break;
                    }

                }
            });
            bB.setCancelable(true);
        } else {
            bB.setCancelable(false);
        }
        // The dialog is skipped while the activity is finishing, so no dialog is attached to a
        // window that is going away.
        if (!isFinishing()) {
            bB.show();
        }
    }

    /**
     * 버튼 이벤트
     */
    @Override
    public void onClick(View v) {
        // The close button passes six activity class-name strings to AL.gSing().PRA and does not
        // call finish itself.
        if (v == backBtn) {
            AL.gSing().RA(NotiSetIApp.this);
            finish();
        } else if (v == closeBtn) {
            AL.gSing().PRA("View.Noti.NotiSetIApp");
            AL.gSing().PRA("View.Noti.NotiSetUseListActivity");
            AL.gSing().PRA("View.Noti.NotiSetActivity");
            AL.gSing().PRA("View.Noti.NotiActivity");
            AL.gSing().PRA("View.Group.GroupDetailSpaceActivity");
            AL.gSing().PRA("View.Group.GroupDetailActivity");
        } else if (v == useListBtn) {
            //이용내역
            Intent intent = getIntent();
            // CLEAR_TOP with SINGLE_TOP reuses an existing use-list activity in the task instead
            // of stacking a second one.
            Intent it = new Intent(getApplicationContext(), NotiSetUseListActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            it.putExtra("gid", intent.getStringExtra("gid"));
            it.putExtra("gname", intent.getStringExtra("gname"));
            it.putExtra("gcount", intent.getIntExtra("gcount", 0));
            // The push count is read back from the label by removing the suffix: "12" plus the
            // suffix becomes 12. Any other text left in the label makes parseInt throw.
            it.putExtra("push_count", Integer.parseInt(notiCount.getText().toString().replace(getResources().getString(R.string.NOTI_SET_NOTI_COUNT), "")));
            startActivity(it);
        } else if (v == iappbtn1) {
            //아이템 1 얼마냐
            inSend = Integer.parseInt(iappc_1.getText().toString().replaceAll("[^0-9]", ""));
            // Non-digits are stripped from the title word first, so "100Push" gives 100; a word
            // with no digits leaves "" and parseInt throws. Each item has its own request code
            // (10001–10003), and its SKU is passed again as the developer payload.
            mHelper.launchPurchaseFlow(this
                    , getResources().getString(R.string.IAPP_ITEM1), 10001, mPurchaseFinishedListener,
                    getResources().getString(R.string.IAPP_ITEM1));
        } else if (v == iappbtn2) {
            //아이템 2 얼마냐
            inSend = Integer.parseInt(iappc_2.getText().toString().replaceAll("[^0-9]", ""));
            mHelper.launchPurchaseFlow(this
                    , getResources().getString(R.string.IAPP_ITEM2), 10002, mPurchaseFinishedListener,
                    getResources().getString(R.string.IAPP_ITEM2));
        } else if (v == iappbtn3) {
            //아이템 3 얼마냐
            inSend = Integer.parseInt(iappc_3.getText().toString().replaceAll("[^0-9]", ""));
            mHelper.launchPurchaseFlow(this
                    , getResources().getString(R.string.IAPP_ITEM3), 10003, mPurchaseFinishedListener,
                    getResources().getString(R.string.IAPP_ITEM3));
        }
    }

    /**
     * 구매 상품 등록.
     */
    public void consumeItem(int item) {
        // inType must be set before the query, because the listener reads it when the query
        // completes; a second call before then overwrites the first item.
        inType = item;
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    /**
     * 해당 요청값을 판별하여 다시 포워딩
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //다른 구매 요청
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // The helper handles its own purchase results first; only results it does not handle
            // go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass already finishes the activity; the AL.gSing().RA call and finish follow
        // it.
        super.onBackPressed();
        AL.gSing().RA(NotiSetIApp.this);
        finish();
    }

    /************************************************************************************************************/
    /**
     * 그룹 정보 데이터 처리
     */
    private class ToFromServerGetGroupInfo extends AsyncTask<String, Void, String> {
        /**
         * 시작
         */
        @Override
        protected void onPreExecute() {
            // The loading layer is shown here and hidden by ShowAlert or by a reply that contains
            // group info.
            super.onPreExecute();
            // 로딩 화면 표시
            loadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * 통신
         */
        @Override
        protected String doInBackground(String... datas) {
            //초기화
            String data = String.format("%s&gname=%s", GC.gSing().CommonParameter(getApplicationContext()), datas[0]);

            // The request body is the common parameter string with gname appended unchanged, sent
            // as a form-style POST through Util.CommunicateServer.
            Log.e("A", "ToFromServerGetGroupInfo Param == " + data);

            //request
            return Util.CommunicateServer.HttpPostData("http://service.example/GROUP/get_group_info.php", data);
        }

        /**
         * 결과 해석
         */
        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                //결과값 변환
                try {
                    // The reply is an object whose result key holds a JSON array as a string; the
                    // first element's code decides the path: "0" reads group_info, "1000" shows
                    // the server message and then calls GC.gSing().LogOut, and any other code
                    // shows the server message.
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("A", "ToFromServerGetGroupInfo jsonObject = " + jsonObject);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject subObj = jsonArray.getJSONObject(0);

                    if (subObj.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        if (jsonObject.has("group_info")) {
                            JSONArray groupInfo = new JSONArray(jsonObject.getString("group_info"));
                            if (groupInfo.length() != 0) {
                                // Only the first group_info entry is used; its push_count and
                                // gcount replace the labels that were first set from the intent
                                // extras.
                                loadingLayout.setVisibility(View.GONE);

                                JSONObject groupInfos = groupInfo.getJSONObject(0);
                                Log.e("A", "gname == " + groupInfos.getString("gname"));
                                Log.e("A", "gcount == " + groupInfos.getString("gcount"));
                                Log.e("A", "push_count == " + groupInfos.getInt("push_count"));
                                notiCount.setText(String.format("%s%s", groupInfos.getInt("push_count"), getResources().getString(R.string.NOTI_SET_NOTI_COUNT)));
                                groupCount.setText(String.format("%s%s", groupInfos.getString("gcount"), getResources().getString(R.string.GROUP_SPACE_COUNT)));
                            }
                        }
                    } else if (subObj.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        Boolean cancel = false;

                        ShowAlert("", subObj.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", cancel, 3);
                        //로컬 로그아웃
                        GC.gSing().LogOut(NotiSetIApp.this);
                    } else {
                        Boolean cancel = false;

                        ShowAlert("", subObj.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", cancel, 3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);

                    Boolean cancel = false;

                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", cancel, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);

                    Boolean cancel = false;

                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", cancel, 3);
                }
            } else {
                Boolean cancel = false;

                // A null response from the HTTP helper is treated as a network error and gets the
                // same alert as a parse failure.
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", cancel, 3);
            }
            //부모 호출
            super.onPostExecute(response);
        }
    }

    /**
     * 인앱 구매 처리
     */
    private class ToFromServerSetIACheck extends AsyncTask<String, Void, String> {
        /**
         * 시작
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 로딩 화면 표시
            loadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * 통신
         * 0 : json = Google LicenseData
         * 1 : signature = Google signature
         * 2 : InAppName = 아이템 이름
         * 3 : InAppCount = 아잉템 갯수
         * 4 : InAppOrderID = 구매 유니크 코드
         * 5 : InAppProductID = 아이템 코드
         * 6 : BuyGroupName = 그룹 이름
         * 7 : BuyGroupID = 그룹 아이디
         * 8 : InAppHowPay = 결제금액
         */
        @Override
        protected String doInBackground(String... datas) {
            //초기화
            String data = "";
            try {
                // Only the signature is URL-encoded here; every other field is inserted as given.
                // The order of the fields follows the index list above.
                data = String.format("%s&json=%s&signature=%s&InAppName=%s&InAppCount=%s&InAppOrderID=%s&InAppProductID=%s&BuyGroupName=%s&BuyGroupID=%s&InAppHowPay=%s",
                        GC.gSing().CommonParameter(getApplicationContext()),
                        datas[0],
                        URLEncoder.encode(datas[1], "UTF-8"),
                        datas[2],
                        datas[3],
                        datas[4],
                        datas[5],
                        datas[6],
                        datas[7],
                        datas[8]);
            } catch (Exception e) {
                e.printStackTrace();
                // If building the body throws, data becomes null and that null is what the POST
                // call receives.
                data = null;
            }

            Log.e("A", "ToFromServerSetIACheck Param == " + data);

            //request
            return Util.CommunicateServer.HttpPostData("http://service.example/INAPP/set_ia_check.php", data);
        }

        /**
         * 결과 해석
         */
        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                //결과값 변환
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("A", "ToFromServerSetIACheck jsonObject = " + jsonObject);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject subObj = jsonArray.getJSONObject(0);

                    if (subObj.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        // On success the pushes bought are announced with inSend, for example
                        // "100" followed by the message text. The group info is then re-fetched,
                        // and its onPreExecute shows the loading layer again until the new counts
                        // arrive.
                        loadingLayout.setVisibility(View.GONE);

                        Boolean cancel = false;

                        ShowAlert("", String.format("%d%s", inSend, getResources().getString(R.string.INAPP_PRIVIDE_PUSH_COUNT_MSG)), getString(R.string.DIALOG_OK), "", cancel, 3);

                        Intent intent = getIntent();
                        new ToFromServerGetGroupInfo().execute(intent.getStringExtra("gname"));
                    } else if (subObj.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        Boolean cancel = false;

                        ShowAlert("", subObj.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", cancel, 3);
                        //로컬 로그아웃
                        GC.gSing().LogOut(NotiSetIApp.this);
                    } else {
                        Boolean cancel = false;

                        ShowAlert("", subObj.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", cancel, 3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);

                    Boolean cancel = false;

                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", cancel, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);

                    Boolean cancel = false;

                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", cancel, 3);
                }
            } else {
                // A null response gets the network-error alert. The purchase has already been sent
                // for consumption by then, and nothing here retries the server report.
                Boolean cancel = false;

                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", cancel, 3);
            }
            //부모 호출
            super.onPostExecute(response);
        }
    }
}
