/*
 * Base for the data managers. It holds the shared RetrofitClient and builds the signature
 * parameters every request carries. getSignParam stamps the current time in seconds, reads the
 * app's login token, and signs appkey, timestamp and token with MD5. It returns a new mutable map
 * that subclasses extend with their own fields. It also reads the device identifier from the
 * telephony service and caches it.
 */
package cn.elnedor.bottle.model;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.http.RetrofitClient;
import cn.elnedor.bottle.utils.MD5Tool;

import java.util.HashMap;

public class BaseDM {

     private final String appid = "YOUR_APP_ID";
     /**
      * Used only inside the signature; it is never sent as a parameter.
      */
     private final String appkey = "YOUR_APP_KEY";
     /**
      * Sent as ver with every request.
      */
     public static final String VER = "1.18.2";

     protected RetrofitClient client;
     /**
      * Cached device id. It stays empty, or becomes null, until a lookup yields a value, so later
      * calls to getImei retry.
      */
     private String imei = "";

     public BaseDM() {
          client = RetrofitClient.getInstance();
     }

     protected HashMap<String, String> getSignParam() {

          String token = BottleApplication.getApp().getToken();
          // The timestamp is in seconds, not milliseconds. The same string goes into both the sign
          // and the timestamp field, so the receiver can recompute the hash.
          String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
          // A null token counts as empty in both the sign and the token field. For example, appkey
          // k, timestamp 100 and no token sign the string k100.
          String sign = getSign(this.appkey, timestamp, token == null ? "" : token);

          // A new map is built on each call, so one request's added keys never leak into another.
          HashMap<String, String> result = new HashMap<>();
          result.put("appid", this.appid);
          result.put("sign", sign);
          result.put("timestamp", timestamp);
          result.put("token", token == null ? "" : token);
          result.put("ver", VER);

          return result;
     }

     private String getSign(String appkey, String timestamp, String token) {

          StringBuilder builder = new StringBuilder();
          builder.append(appkey)
                  .append(timestamp)
                  .append(token);

          return MD5Tool.encrypt(builder.toString());
     }

     public String getImei() {

          if (TextUtils.isEmpty(imei)) {
               try {
                    TelephonyManager telephonyManager = (TelephonyManager) BottleApplication.getApp().getSystemService("phone");
                    // getImei is looked up reflectively; fall back to getDeviceId when it yields nothing
                    try {
                         imei = (String) telephonyManager.getClass().getMethod("getImei").invoke(telephonyManager);
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(imei)) {
                         // Reached when the reflective call threw or returned nothing. getDeviceId
                         // needs phone-state permission, and a SecurityException lands in the
                         // outer catch, leaving imei unset.
                         imei = telephonyManager.getDeviceId();
                    }
               } catch (Exception e) {
                    e.printStackTrace();
               }
          }
          return imei;
     }

     public void release(){

     }
}
