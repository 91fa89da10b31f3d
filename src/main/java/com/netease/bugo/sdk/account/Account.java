/*
 * Backs the Lua account calls: phone login through UrsLogin, WeChat login through WeChatLogin, and
 * a shared user list kept as text in a file. init must run first with a non-null config, because
 * the URS methods use ursAuthorizer directly. WeChat is set up only when the config has an app id.
 * The async methods return {0, null} once the request is handed off, or {-1, message} when input
 * is missing. The result reaches Lua later through UrsCallback or WxCallbackHandler.
 */
package com.netease.bugo.sdk.account;

import com.netease.bugo.sdk.auth.UrsLogin;
import com.netease.bugo.sdk.auth.WeChatLogin;
import com.netease.bugo.sdk.lua.interfaces.IAccount;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.AppUtil;
import com.netease.bugo.sdk.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import org.keplerproject.luajava.LuaObject;

public class Account implements IAccount {
    private UrsLogin ursAuthorizer;

    private WeChatLogin wxAuthorizer;
    /**
     * A single handler serves every WeChat login; requests are told apart by the key that
     * wxLoginAsync creates.
     */
    private WxCallbackHandler wxCallback = new WxCallbackHandler();

    private void initAuthorizers(BugoConfig config){
        if (config  != null) {
            if(config .getWechatAppId() != null){
                this.wxAuthorizer = new WeChatLogin();
                this.wxAuthorizer.checkConfig(config);
                this.wxAuthorizer.setCallback(this.wxCallback);
            }
            this.ursAuthorizer = new UrsLogin();
            ursAuthorizer.initUrs(config);
        }
    }

    public WeChatLogin getWxAuthorizer() {
        return wxAuthorizer;
    }

    public void init(final BugoConfig config){
        this.initAuthorizers(config);
    }

    @Override
    public Object[] requestVerifyCodeAsync(final LuaObject luaCallback,final Object luaArg, String mobile) {
        if(mobile == null) {
            return new Object[]{-1, "手机号码不能为空"};
        }
        UrsCallback callback = new UrsCallback(luaCallback, luaArg);
        ursAuthorizer.requestSmsCode(mobile, callback);
        return new Object[]{0, null};
    }

    private static final String USERS_FILE = "users";

    @Override
    public Object[] saveSharedUsers(String data) {
        FileOutputStream fout=null;
            try {
                // The file sits directly under the device writable root. FileOutputStream
                // truncates it, so each call replaces the whole list with data encoded in the
                // default charset. A null data ends up in the catch and returns {-1, message}.
                File usersFile=new File(FileUtils.getDeviceWritableRootPath()+"/"+USERS_FILE);
                if(!usersFile.exists()){
                    usersFile.createNewFile();
                }
                fout = new FileOutputStream(usersFile);
                try {
                    fout.write(data.getBytes());
                } finally {
                    fout.close();
                }

        } catch (Exception e) {
            e.printStackTrace();
            return new Object[]{-1, e.getMessage()};
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] sharedUsers() {
        FileInputStream fin = null;
        StringBuffer sb = new StringBuffer();
        try {
            File usersFile = new File(FileUtils.getDeviceWritableRootPath() + "/" + USERS_FILE);
            // A missing file is created with no content, so the first call succeeds and returns an
            // empty text instead of an error.
            if (!usersFile.exists()) {
                usersFile.createNewFile();

            }
            fin = new FileInputStream(usersFile);
            // read whole, then decoded at once: a character may span reads
            sb.append(new String(AppUtil.readBytes(fin)));
        } catch (Exception e) {
            e.printStackTrace();
            return new Object[]{-1, e.getMessage()};
        }
        return new Object[]{0, null, sb.toString()};
    }


    @Override
    public Object[] ursLoginPhoneAsync(final LuaObject luaCallback,final Object luaArg, final String mobile, String code) {
        if(mobile == null) {
            return new Object[]{-1, "手机号码不能为空"};
        }
        if(code == null) {
            return new Object[]{-1, "验证码不能为空"};
        }
        this.ursAuthorizer.verifySmsCode(mobile, code, new UrsCallback(luaCallback, luaArg));
        return new Object[]{0, null};
    }

    @Override
    public Object[] wxAvailable() {
        // The third value is false whenever WeChat was not configured, without asking whether the
        // app is installed.
        return new Object[]{0, null, this.wxAuthorizer != null && this.wxAuthorizer.isWeChatInstalled()};
    }

    @Override
    public Object[] wxLoginAsync(LuaObject luaCallback, Object luaArg) {
        if (this.wxAuthorizer == null) {
            return new Object[]{-1, "没有配置微信AppId"};
        }
        // A fresh random key ties this request to its Lua callback, and WxCallbackHandler looks
        // the callback up when a result comes back with that key.
        String key = UUID.randomUUID().toString();
        wxCallback.register(key, luaCallback, luaArg);
        this.wxAuthorizer.sendAuthRequest(null, key);
        return new Object[]{0, null};
    }
}
