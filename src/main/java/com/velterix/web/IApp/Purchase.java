/*
 * Wraps one purchase record. The constructor parses the JSON text once and copies orderId,
 * productId, developerPayload and purchaseToken into fields. It keeps the raw text and the
 * signature unchanged for a later check. Inventory keys each Purchase by the SKU read here.
 */
package com.velterix.web.IApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON and the signature over it.
 */
public class Purchase {
    String mOrderId;
    String mSku;
    String mDeveloperPayload;
    String mToken;
    /**
     * Kept verbatim because the signature covers this exact text, not a re-serialized object.
     */
    String mOriginalJson;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        // optString returns "" for an absent key instead of throwing, so a missing field becomes
        // an empty string; only malformed JSON makes the constructor throw.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
