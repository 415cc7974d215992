/*
 * Builds requests for in-app purchase, balance, subscription and overlay operations and hands each
 * to Message as one numbered message. Most public methods create a JSONObject with the app id and
 * app key taken from the shared Identity instance, add their own fields, serialise it, and enqueue
 * it with the caller's StatusCallback. The overlay notify methods instead pass the caller's string
 * through as the content. isReady is the only method here that writes the key into Identity; the
 * others read it back from there. A JSONException only drops the fields not yet added, because the
 * message is still built and enqueued afterwards.
 */
package com.htc.viveport.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.htc.viveport.Api;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPManager {

    private static final String TAG = IAPManager.class.getSimpleName();

    /**
     * MessageID of overlay
     */
    private static final int MSG_IAP_INIT                                  = 100000;
    /**
     * Each id below is sent by at least one method. MSG_IAP_QUERY_SUBSCRIPTION and
     * MSG_ID_IAP_PURCHASE_END are each shared by two methods, so for those pairs only the content
     * differs.
     */
    private static final int MSG_IAP_QUERY                                 = 100001;
    private static final int MSG_IAP_REQUEST                               = 100002;
    private static final int MSG_IAP_GET_BALANCE                           = 100011;
    private static final int MSG_LAUNCH_OVERLAY                            = 100020;
    private static final int MSG_IAP_QUERY_SUBSCRIPTION                    = 100031;
    private static final int MSG_IAP_REQUEST_SUBSCRIPTION                  = 100032;
    private static final int MSG_QUICKPAY_QUERY_PURCHASE_LIST              = 100038;
    private static final int MSG_ID_IAP_PREPARE_OVERLAY_SCENECHANGE        = 100500;
    private static final int MSG_ID_IAP_PURCHASE_END                       = 100504;
    private static final int MSG_ID_IAP_PURCHASE_ITEM                      = 100505;
    private static final int MSG_ID_IAP_LAUNCH_NOTIFY                      = 100506;
    private static final int MSG_IAP_PURCHASE                              = 100005;
    private static final int MSG_IAP_SUBSCRIBE                             = 100035;
    private static final int MSG_IAP_REQUEST_SUBSCRIPTION_WITH_PLANID      = 100036;
    private static final int MSG_IAP_CANCEL_SUBSCRIPTION              = 100034;

    /**
     * Check if simpleSDK is ready, id: 100000
     * @param context
     * @param callback
     * @param sdkKey
     */
    public static void isReady(Context context, Api.StatusCallback callback, String sdkKey){
        // Stored before the JSON is built so the app_key field below reads back sdkKey. The key
        // then stays in Identity for every other method of this class.
        Identity.getInstance().setAppKey(sdkKey);
        String appName = context.getPackageName();
        // The package name and current activity name go into the init payload as app_pkg and
        // app_activity.
        String activityName = Utils.getCurrentActivityName(context);
        Log.d(TAG, "isReady: " + appName + "/" + activityName);
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
            jsonObject.put("app_pkg", appName);
            jsonObject.put("app_activity", activityName);
        }catch(JSONException e){
            // A failed put leaves the remaining fields out, but execution continues and the
            // message below is still sent with whatever was added.
            e.printStackTrace();
        }

        // Chain order: id, then JSON text, then callback, then enqueue with the context. Every
        // method in this class ends with this same chain.
        Message.create()
                .setId(MSG_IAP_INIT)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Send purchase dialog, id: 100005
     * @param context
     * @param callback
     * @param iapId
     */
    public static void purchase(Context context, Api.StatusCallback callback, String iapId){
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
            // JSONObject.put with a null value removes the key, so a null iapId sends no
            // purchase_id field at all.
            jsonObject.put("purchase_id", iapId);
        }catch(JSONException e){
            e.printStackTrace();
        }

        Message.create()
                .setId(MSG_IAP_PURCHASE)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Query a purchase by its id, id: 100001
     * @param context
     * @param callback
     * @param iapId
     */
    public static void query(Context context, Api.StatusCallback callback, String iapId){
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
            jsonObject.put("purchase_id", iapId);
        }catch(JSONException e){
            e.printStackTrace();
        }

        // The payload is field-for-field identical to purchase; only the message id separates a
        // query from a purchase.
        Message.create()
                .setId(MSG_IAP_QUERY)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Query user's purchased List, id: 100038
     * @param context
     * @param callback
     */
    public static void query(Context context, Api.StatusCallback callback){
        // Defaults are status "success", start "0" and size "-1". All three go into the JSON as
        // strings, not numbers, because the overload takes String parameters.
        query(context, callback, "success", "0", "-1");
    }

    /**
     * Unlike the single-id query, this overload sends MSG_QUICKPAY_QUERY_PURCHASE_LIST and no
     * purchase_id.
     */
    public static void query(Context context, Api.StatusCallback callback, String status, String start, String size){
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
            jsonObject.put("status", status);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
        }catch(JSONException e){
            e.printStackTrace();
        }

        Message.create()
                .setId(MSG_QUICKPAY_QUERY_PURCHASE_LIST)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Request a purchase by price, id: 100002
     * @param context
     * @param callback
     * @param price
     */
    public static void request(Context context, Api.StatusCallback callback, String price){
        // Passing "" means the isEmpty check below leaves user_data out of the payload.
        request(context, callback, price, "");
    }

    public static void request(Context context, Api.StatusCallback callback, String price, String userData){
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
            jsonObject.put("price", price);
            // TextUtils.isEmpty is true for both null and "", so either omits the user_data key;
            // any other text is added as given.
            if(!TextUtils.isEmpty(userData)) {
                jsonObject.put("user_data", userData);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        Message.create()
                .setId(MSG_IAP_REQUEST)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Check user's balance, id:100011
     * @param context
     * @param callback
     */
    public static void getBalance(Context context, Api.StatusCallback callback){
        JSONObject jsonObject = new JSONObject();

        try{
            // Balance sends only the two identity fields.
            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
        }catch(JSONException e){
            e.printStackTrace();
        }

        Message.create()
                .setId(MSG_IAP_GET_BALANCE)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }


    /**
     * Subscribe, id: 100035
     */
    public static void subscribe(Context context, Api.StatusCallback callback, String subscriptionId){
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
            jsonObject.put("subscription_id", subscriptionId);
        }catch(JSONException e){
            e.printStackTrace();
        }

        Message.create()
                .setId(MSG_IAP_SUBSCRIBE)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Check user's subscription information, id: 100031
     * @param context
     * @param callback
     */
    public static void querySubscription(Context context, Api.StatusCallback callback, String subscriptionId){
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
            jsonObject.put("subscription_id", subscriptionId);
        }catch(JSONException e){
            e.printStackTrace();
        }

        Message.create()
                .setId(MSG_IAP_QUERY_SUBSCRIPTION)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    public static void querySubscriptionList(Context context, Api.StatusCallback callback){
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
            // The empty string is put explicitly, so the key is present with an empty value. That,
            // and the lack of a parameter, are the only differences from querySubscription, which
            // uses the same message id.
            jsonObject.put("subscription_id", "");
        }catch(JSONException e){
            e.printStackTrace();
        }

        Message.create()
                .setId(MSG_IAP_QUERY_SUBSCRIPTION)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Request a subscription plan, id: 100032
     * @param context
     * @param callback
     */
    public static void requestSubscription(Context context, Api.StatusCallback callback, String price, String trialTimeType, int trialTimeValue, String chargeTimeType, int chargeValue, int numberOfChargePeriod, String planId){
        JSONObject jsonObject = new JSONObject();

        try{
            // Trial and charge periods become nested objects holding time_type and value. For
            // trialTimeValue 7, free_trial_period is {"time_type": trialTimeType, "value": 7},
            // with 7 as a JSON number.
            JSONObject trialTime = new JSONObject();
            trialTime.put("time_type", trialTimeType);
            trialTime.put("value", trialTimeValue);

            JSONObject chargeTime = new JSONObject();
            chargeTime.put("time_type", chargeTimeType);
            chargeTime.put("value", chargeValue);

            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
            // price stays a string, while number_of_charge_period and both nested value fields are
            // ints, so the payload mixes string and number types.
            jsonObject.put("price", price);
            jsonObject.put("plan_id", planId);
            jsonObject.put("free_trial_period", trialTime);
            jsonObject.put("charge_period", chargeTime);
            jsonObject.put("number_of_charge_period", numberOfChargePeriod);
        }catch(JSONException e){
            e.printStackTrace();
        }

        Message.create()
                .setId(MSG_IAP_REQUEST_SUBSCRIPTION)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Carries none of requestSubscription's price or period fields, only plan_id plus the identity
     * fields, under its own message id.
     */
    public static void requestSubscriptionWithPlanId(Context context, Api.StatusCallback callback, String planId){
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
            jsonObject.put("plan_id", planId);
        }catch(JSONException e){
            e.printStackTrace();
        }

        Message.create()
                .setId(MSG_IAP_REQUEST_SUBSCRIPTION_WITH_PLANID)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }


    /**
     * Cancel a subscription, id: 100034
     * @param context
     * @param callback
     */
    public static void cancelSubscription(Context context, Api.StatusCallback callback, String subscriptionId){
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("app_id", Identity.getInstance().getAppId());
            jsonObject.put("app_key", Identity.getInstance().getAppKey());
            jsonObject.put("subscription_id", subscriptionId);
        }catch(JSONException e){
            e.printStackTrace();
        }

        // Same payload shape as subscribe and querySubscription; only MSG_IAP_CANCEL_SUBSCRIPTION
        // sets it apart.
        Message.create()
                .setId(MSG_IAP_CANCEL_SUBSCRIPTION)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }


    /**
     * Launch overlay immediately, id: 100020,
     * for testing
     * @param context
     */
    public static void testLaunchOverlay(Context context){
        // The content is the fixed text "empty" rather than JSON. The built-in callback only logs
        // the status code and message, so no result reaches the caller.
        Message.create()
                .setId(MSG_LAUNCH_OVERLAY)
                .setContent("empty")
                .setStatusCallback(new Api.StatusCallback() {
                    @Override
                    public void onResult(int status_code, String msg) {
                        Log.d("ALEX", "CALLBACK is coming:"+ status_code + ":" + msg);
                    }
                })
                .enqueue(context);
    }

    /**
     * Simply send a fake purchase end message for testing, id: 100504
     * @param context
     * @param callback
     * @param message
     *      string will be included in the message body
     */
    public static void testOverlayMessage(Context context, Api.StatusCallback callback, String message){
        // Wraps the text in a {"message": ...} object and sends it under the purchase-end id,
        // whereas sendOverlayMessagePurchaseEnd sends its text unwrapped under the same id.
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("message", message);
        }catch(JSONException e){
            e.printStackTrace();
        }

        Message.create()
                .setId(MSG_ID_IAP_PURCHASE_END)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Notify prepare overlay scene change, id:100500
     * @param context
     * @param callback
     * @param message
     */
    public static void sendPrepareOverlaySceneChange( Context context, Api.StatusCallback callback,  String message){
        // The notify methods build no JSON and add no app id or key, so the caller's message is
        // the entire content.
        Message.create()
                .setId(MSG_ID_IAP_PREPARE_OVERLAY_SCENECHANGE)
                .setContent(message)
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Notify purchase end, id:100504
     * @param context
     * @param callback
     * @param message
     */
    public static void sendOverlayMessagePurchaseEnd(Context context, Api.StatusCallback callback, String message){
        // Shares MSG_ID_IAP_PURCHASE_END with testOverlayMessage; here the caller's string is used
        // as is.
        Message.create()
                .setId(MSG_ID_IAP_PURCHASE_END)
                .setContent(message)
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * notify purchase item, id:100505
     * @param context
     * @param callback
     * @param message
     */
    public static void sendOverlayMessagePurchaseItem(Context context, Api.StatusCallback callback, String message){
        // Same raw-content pattern as sendOverlayMessagePurchaseEnd, but under
        // MSG_ID_IAP_PURCHASE_ITEM.
        Message.create()
                .setId(MSG_ID_IAP_PURCHASE_ITEM)
                .setContent(message)
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Notify launch, id:100506
     * @param context
     * @param callback
     * @param message
     */
    public static void sendOverlayMessageLaunchNotify( Context context, Api.StatusCallback callback, String message){
        // Like the three methods above, it does no checking, so a null or empty message is passed
        // on to setContent unchanged.
        Message.create()
                .setId(MSG_ID_IAP_LAUNCH_NOTIFY)
                .setContent(message)
                .setStatusCallback(callback)
                .enqueue(context);
    }
}
