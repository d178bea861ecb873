/*
 * Wraps the billing service interface. startSetup binds and checks in-app support.
 * launchPurchaseFlow opens the buy screen, and handleActivityResult turns its result into a
 * verified Purchase. queryInventoryAsync and consumeAsync run service calls on new threads and
 * post results to the main thread. mService is set only in onServiceConnected, so the other calls
 * need startSetup to have reported success first. One purchase flow at a time is tracked through
 * mRequestCode and mPurchaseListener.
 */
package com.velterix.web.IApp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app purchases over the store's billing service (API 3, type "inapp"). A purchase counts only
 * when its signature verifies against the public key given to the constructor.
 */
public class IabHelper {
    /**
     * Zero and positive codes come from the service; negative codes are produced by this class for
     * local failures.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    private static final String ITEM_TYPE_INAPP = "inapp";

    private Context mContext;
    private String mSignatureBase64;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Main-looper handler, so async results reach listeners on the UI thread whichever thread
     * started the work.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // The purchase flow waiting for its activity result.
    private int mRequestCode;
    /**
     * Non-null only while a flow is in progress; handleActivityResult clears it before calling it,
     * so a repeated result is ignored.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Keeps the application context, so the helper holds no Activity; the key string is decoded on
     * each verifyPurchase call.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service; the setup succeeds only when it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as unavailable so a null interface reports failure; 3 is the billing API
                // version passed to every service call here.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only response 0 counts as success; a RemoteException, for example, reports -1001
                // with the not-supported message.
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing is not supported."));
            }
        };

        // The package is set explicitly because Lollipop and later reject binding to a service
        // with an implicit intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // A false return means no service was bound; the listener hears at once, and
        // onServiceConnected does not run.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
        }
    }

    /**
     * Opens the store's buy screen; the result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // The response code is read from the returned bundle, where getResponseCode treats a
            // missing code as OK.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the intent starts so that handleActivityResult can match the result to
            // this flow.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The store's answer arrives in the activity's onActivityResult, which has to pass it
            // to handleActivityResult for the listener to hear.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Returns false when the result is not for the purchase flow in progress.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no flow pending, returns false and leaves the result to the
        // activity's own handling.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any listener call, so each flow is answered at most once.
        mPurchaseListener = null;

        // Any non-OK result code is reported as a user cancel, with no response code read.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }

        int response = getResponseCode(data.getExtras());
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Data and signature must both be present and verify; otherwise VERIFICATION_FAILED is
        // reported and no Purchase is built.
        if (purchaseData == null || dataSignature == null || !verifyPurchase(purchaseData, dataSignature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            return true;
        }

        try {
            // The catch shows that building the Purchase can throw JSONException, which becomes
            // BAD_RESPONSE.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, dataSignature));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Reads the items still owned, keeping only those whose signature verifies.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Service calls block, so each query runs on its own new thread; separate calls have no
        // ordering between them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    String continueToken = null;
                    int response;
                    // Pages through owned items: each call returns a batch plus a continuation
                    // token, and the loop stops on a null or empty token or on a failing page.
                    do {
                        Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                        response = getResponseCode(ownedItems);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            break;
                        }
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        if (purchaseDataList == null || signatureList == null) {
                            response = IABHELPER_BAD_RESPONSE;
                            break;
                        }
                        // The two lists are read pairwise by index; an item whose signature fails
                        // is skipped without failing the query.
                        for (int i = 0; i < purchaseDataList.size(); i++) {
                            if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                                inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
                            }
                        }
                        continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    } while (!TextUtils.isEmpty(continueToken));
                    // response holds the last page's code, so a failing later page reports an
                    // error while inv keeps items added from earlier pages.
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase data.");
                }

                final IabResult finalResult = result;
                // inv is delivered even on error, possibly partly filled.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Uses up a bought item so it can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // A missing purchase or an empty token is reported without calling the
                    // service.
                    if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
                        result = new IabResult(IABHELPER_MISSING_TOKEN, "No purchase token to consume.");
                    } else {
                        int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume." : "Error consuming.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }

                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * RSA SHA1 signature check of the purchase data against the app's public key. A key or a
     * signature that does not decode verifies nothing.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // Key and signature are both Base64-decoded here; any exception, such as bad Base64 or
            // a wrong key format, makes the method return false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    // The service sends RESPONSE_CODE as an int (or a long); no code means OK.
    private static int getResponseCode(Bundle b) {
        // A null bundle also yields no code, so it counts as OK.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        // Casting to Number covers both Integer and Long; a value of any other type throws
        // ClassCastException.
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }
}
