/*
 * Loads the SDK settings from the asset bugo.config, whose bytes are Base64 text encoding a JSON
 * object. Each constructor stores the given context and its application context, then parse fills
 * the fields. The getters only read those fields, so values are fixed once construction returns.
 * Keys absent from the JSON leave their fields null or at their defaults, and a missing product
 * number is replaced with a fallback and flagged by a recurring toast.
 */
package com.netease.bugo.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.bugo.sdk.ui.toast.IconToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BugoConfig{
    public static final int EVENT_CHECK_IAP = 100;

    public static final int TYPE_FREE   = 0;
    public static final int TYPE_MEMBER = 1;
    public static final int TYPE_VIP    = 2;

    public static final int SCREEN_LANDSCAPE    = 0;
    public static final int SCREEN_PORTRAIT     = 1;

    private Context mContext;
    private Context mAppContext;
    private String mAppId;
    private String mAppKey;
    private String mWechatAppId;
    private String mQQAppId;
    private String mWeiboAppId;
    private String mUrsProduct;
    private String mUrsPrivate;
    private String mUrsPublic;
    /**
     * Stays 0, the same value as TYPE_FREE, when client_type is absent or parsing stops before it.
     */
    private int mClientType;
    /**
     * Starts as SCREEN_PORTRAIT and changes only through an orientation key, whose value is not
     * checked against the two screen constants.
     */
    private int mDirection = SCREEN_PORTRAIT;
    /**
     * Decoded JSON text, which stays null if reading the asset or Base64 decoding throws.
     */
    private String originStr;

    /**
     * Same setup as the Context constructor, but mContext keeps the Activity itself rather than
     * its application context.
     */
    public BugoConfig(Activity activity) {
        mContext = activity;
        mAppContext = mContext.getApplicationContext();
        parse(activity);
    }

    public BugoConfig(Context context) {
        mContext = context;
        mAppContext = mContext.getApplicationContext();
        parse(context);
    }

    /**
     * Every exception inside the try is printed and swallowed. Fields assigned before the failing
     * step keep their values and later ones stay unset, so a missing or malformed file never makes
     * construction throw from here.
     */
    private void parse(Context context) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream;
        ByteArrayOutputStream byteArrayOutputStream;
        try{
            inputStream = assetManager.open("bugo.config");
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte [] buffer = new byte[8192];
            int count  = 0;
            // read returns -1 at end of stream, which ends the loop, so the whole asset is
            // gathered in memory in chunks of up to 8192 bytes.
            while ((count = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
            inputStream.close();
            byteArrayOutputStream.flush();
            byte[] data = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            // Decoded with NO_WRAP, and new String uses the platform default charset.
            originStr = new String(Base64.decode(data, Base64.NO_WRAP));
            JSONObject jsonObject = new JSONObject(originStr);
            // The two ids are stored only as a pair, so app_id without app_key leaves both null.
            if (jsonObject.has("app_id") && jsonObject.has("app_key")) {
                mAppId = jsonObject.getString("app_id");
                mAppKey = jsonObject.getString("app_key");
            }
            if (jsonObject.has("wechat_id")) {
                mWechatAppId = jsonObject.getString("wechat_id");
            }
            if (jsonObject.has("qq_id")) {
                mQQAppId = jsonObject.getString("qq_id");
            }
            if (jsonObject.has("weibo_id")) {
                mWeiboAppId = jsonObject.getString("weibo_id");
            }
            if (jsonObject.has("urs_public_android")) {
                mUrsPublic = jsonObject.getString("urs_public_android");
            }
            if (jsonObject.has("urs_private_android")) {
                mUrsPrivate = jsonObject.getString("urs_private_android");
            }
            if (jsonObject.has("product_no")) {
                mUrsProduct = jsonObject.getString("product_no");
            }
            if (jsonObject.has("client_type")) {
                mClientType = jsonObject.getInt("client_type");
            }
            if (jsonObject.has("orientation")) {
                mDirection = jsonObject.getInt("orientation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty or absent product number triggers the fallback. A parse failure that happens
        // before that key is read has the same result.
        if (TextUtils.isEmpty(mUrsProduct)) {
            // Each tick, every five seconds, shows the error toast on the main thread through the
            // context passed to parse.
            Observable.interval(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {

                        @Override
                        public void accept(Long aLong) throws Exception {
                            IconToast.create(context, "配置文件错误", 1)
                                    .show(2);
                        }
                    });
            // The fallback is assigned right away, so getUrsProduct returns a non-empty value even
            // while the toast keeps showing.
            mUrsProduct = "a22";
        }
    }

    /**
     * Returns the full decoded JSON text, or null when reading or decoding failed.
     */
    public String getOrigin() {
        return originStr;
    }

    public Context getContext() {
        return mContext;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public int getScreenDirection() {
        return mDirection;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getWechatAppId() {
        return mWechatAppId;
    }

    public String getQQAppId() {
        return mQQAppId;
    }

    public String getWeiboAppId() {
        return mWeiboAppId;
    }

    public String getUrsPrivate() {
        return mUrsPrivate;
    }

    public String getUrsProduct() {
        return mUrsProduct;
    }

    public String getUrsPublic() {
        return mUrsPublic;
    }

    public int getClientType() {
        return mClientType;
    }

}
