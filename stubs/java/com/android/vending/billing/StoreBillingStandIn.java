// Stand-in for the store's in-app billing service (Google Play's, which no registry serves). It answers
// unpaid: billing is supported, the catalogue given to the constructor is listed, no purchase goes through
// (getBuyIntent answers BILLING_RESPONSE_RESULT_ERROR), none is owned (getPurchases lists none) and none can
// be consumed (ITEM_NOT_OWNED). A host binds it for the action
// "com.android.vending.billing.InAppBillingService.BIND" in package "com.android.vending". The answers are
// plain methods, so a test can subclass it to answer otherwise.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreBillingStandIn extends IInAppBillingService.Stub {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** One product of the store's catalogue, as getSkuDetails lists it. */
    public static class Product {
        public final String productId;
        public final String price;
        public final String title;
        public final String description;

        public Product(String productId, String price, String title, String description) {
            this.productId = productId;
            this.price = price;
            this.title = title;
            this.description = description;
        }
    }

    private final List<Product> catalogue;

    public StoreBillingStandIn(Product... catalogue) {
        this.catalogue = Arrays.asList(catalogue);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (Product product : catalogue) {
            if (asked != null && asked.contains(product.productId)) {
                Map<String, String> json = new LinkedHashMap<>();
                json.put("productId", product.productId);
                json.put("type", type);
                json.put("price", product.price);
                json.put("title", product.title);
                json.put("description", product.description);
                details.add(new JSONObject(json).toString());
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
