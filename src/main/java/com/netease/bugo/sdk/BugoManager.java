/*
 * Runs the game's Lua scripts inside the app and connects them to the native SDK services. init()
 * creates a Lua state from local scripts and then starts a bundle update. When the update
 * finishes, the state may be rebuilt from the downloaded scripts, and initialization is marked
 * done. Native code sends events into the compiled "main" chunk through dispatchEvent and
 * callLuaFunction, which always run on the main thread. Lua sends its callbacks back through
 * invokeOnMainThread and CallbackHolder. The service objects are shared between Lua and native
 * callers. Errors are uploaded through the crash handler's network utilities as "other" or
 * "script" reports.
 */
package com.netease.bugo.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.bugo.sdk.Network.Network;
import com.netease.bugo.sdk.Pay.Pay;
import com.netease.bugo.sdk.account.Account;
import com.netease.bugo.sdk.auth.WeChatLogin;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.share.BitmapLoader;
import com.netease.bugo.sdk.lua.Gravity;
import com.netease.bugo.sdk.lua.common.Common;
import com.netease.bugo.sdk.lua.interfaces.IAccount;
import com.netease.bugo.sdk.lua.interfaces.ICommon;
import com.netease.bugo.sdk.lua.interfaces.IGame;
import com.netease.bugo.sdk.lua.interfaces.IGravity;
import com.netease.bugo.sdk.lua.interfaces.ILocation;
import com.netease.bugo.sdk.lua.interfaces.IMedia;
import com.netease.bugo.sdk.lua.interfaces.INetwork;
import com.netease.bugo.sdk.lua.interfaces.IPay;
import com.netease.bugo.sdk.lua.interfaces.IShare;
import com.netease.bugo.sdk.lua.interfaces.IUI;
import com.netease.bugo.sdk.lua.location.Location;
import com.netease.bugo.sdk.media.SoundManager;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoDebugCallback;
import com.netease.bugo.sdk.open.BugoEventHandler;
import com.netease.bugo.sdk.ui.UI;
import com.netease.bugo.sdk.util.AppUtil;
import com.netease.bugo.sdk.util.DeviceUtils;
import com.netease.bugo.sdk.util.LuaUtils;
import com.netease.bugo.sdk.util.StackTraces;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/**
 * Bugo管理类, 自行避免多线程并发调用问题
 */
public class BugoManager {

    /**
     * Service objects exposed to Lua under global names in initLuaState; they persist when the Lua
     * state is rebuilt.
     */
    private Network network = new Network();
    private Account account = new Account();
    private UI ui = new UI();
    private Game game = new Game();
    private Common common = new Common();
    private Pay pay = new Pay();
    private Location location = new Location();
    private SoundManager media = new SoundManager();
    private BitmapLoader share = new BitmapLoader();
    private Gravity gravity = new Gravity();

    private LuaState luaState;
    private IMain errorCallback;
    private static BugoDebugCallback debugCallback;

    /**
     * Objects parked by registerObject under a random UUID key until removeObject takes them back.
     */
    private Map<String, Object> pendingObjects = new HashMap<>();
    private BugoEventHandler eventHandler;
    /**
     * Set only in the bundle update's onNotify; until then dispatchEvent drops or defers most
     * events.
     */
    private boolean initialized = false;
    /**
     * Records an "sdk_login" event that arrived before initialization, so onNotify can replay it.
     */
    private boolean loginPending = false;
    // BugoSdk注入的data信息
    private String origin;

    private static BugoManager instance;

    private BugoManager() {
    }

    /**
     * Lazily creates the single instance on first call without locking, in line with the class
     * note that callers must avoid concurrent use.
     */
    public static BugoManager getInstance() {
        if (instance == null) {
            instance = new BugoManager();
        }
        return instance;
    }

    /**
     * Lua "print" replacement that joins every argument into one Log.e line, with each value
     * followed by "  ,  ".
     */
    public static class PrintFunction extends JavaFunction {
        public PrintFunction(LuaState L) {
            super(L);
        }

        @Override
        public int execute() throws LuaException {
            StringBuilder sb = new StringBuilder();
            // Reading starts at stack index 2, so slot 1 is never printed; a userdata holding null
            // or a value with no string form prints its type name instead.
            for (int i = 2; i <= L.getTop(); i++) {
                int type = L.type(i);
                String stype = L.typeName(type);
                String val = null;
                if (stype.equals("userdata")) {
                    Object obj = L.toJavaObject(i);
                    if (obj != null)
                        val = obj.toString();
                } else if (stype.equals("boolean")) {
                    val = L.toBoolean(i) ? "true" : "false";
                } else {
                    val = L.toString(i);
                }
                if (val == null)
                    val = stype;
                sb.append(val);
                sb.append("  ,  ");
            }
            Log.e("lua", sb.toString());

            return 0;
        }
    }

    /**
     * Formats arguments exactly as PrintFunction does, but sends the text to the static debug
     * callback and does nothing when no callback is set.
     */
    public static class DebugFunction extends JavaFunction {
        public DebugFunction(LuaState L) {
            super(L);
        }

        @Override
        public int execute() throws LuaException {
            StringBuilder sb = new StringBuilder();
            for (int i = 2; i <= L.getTop(); i++) {
                int type = L.type(i);
                String stype = L.typeName(type);
                String val = null;
                if (stype.equals("userdata")) {
                    Object obj = L.toJavaObject(i);
                    if (obj != null)
                        val = obj.toString();
                } else if (stype.equals("boolean")) {
                    val = L.toBoolean(i) ? "true" : "false";
                } else {
                    val = L.toString(i);
                }
                if (val == null)
                    val = stype;
                sb.append(val);
                sb.append("  ,  ");
            }

            BugoDebugCallback debugCallback = BugoManager.getInstance().getDebugCallback();
            if (debugCallback != null) {
                debugCallback.onDebug(sb.toString());
            }

            return 0;
        }
    }

    /**
     * Publishes app, SDK and device facts as Lua globals. If a LuaException occurs, only the
     * globals set before the failure exist.
     */
    private void setupLuaGlobals(Context context, BugoConfig config){
        try {
            LuaUtils.setGlobal(luaState, "sdk_os", 1);
            LuaUtils.setGlobal(luaState, "app_package_name", context.getPackageName());
            LuaUtils.setGlobal(luaState, "sdk_version", BugoSDK.getInstance().nativeGetVersion());
            LuaUtils.setGlobal(luaState, "sdk_baseline", BugoSDK.getInstance().nativeGetBaelineCode());
            LuaUtils.setGlobal(luaState, "sdk_resource", BugoSDK.getInstance().nativeGetResourceVersion());
            LuaUtils.setGlobal(luaState, "app_id", config.getAppId());
            LuaUtils.setGlobal(luaState, "os_version", Build.VERSION.RELEASE);
            LuaUtils.setGlobal(luaState, "app_channel", BugoSDK.getInstance().getChannel());
            LuaUtils.setGlobal(luaState, "app_version", DeviceUtils.getAppVersion(config.getContext()));

            // String fields that are empty fall back to "Unknown" through valueOrUnknown; ram and
            // screens are passed through as returned.
            HashMap<String, Object> info = new HashMap<>();
            info.put("model", valueOrUnknown(Build.MODEL));
            info.put("serial_id", valueOrUnknown(Build.SERIAL));
            info.put("android_id", valueOrUnknown(DeviceUtils.getAndroidId(context)));
            info.put("manufacturer", valueOrUnknown(Build.MANUFACTURER));
            info.put("board", valueOrUnknown(Build.BOARD));
            info.put("hardware", valueOrUnknown(Build.HARDWARE));
            info.put("ram", DeviceUtils.getTotalMemory());
            info.put("cpu", valueOrUnknown(DeviceUtils.getCpuName()));
            info.put("cpu_archer", valueOrUnknown(Build.CPU_ABI));
            info.put("gpu", valueOrUnknown(DeviceUtils.gpuRenderer));
            info.put("screens", DeviceUtils.getScreenInfo(config.getContext()));

            LuaObject luaObject = LuaUtils.createTable(luaState, info);
            LuaUtils.setGlobal(luaState, "sdk_device_info", luaObject);
        } catch (LuaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes any open state and builds a new one. The steps run in this order: add the module
     * searcher, register print and bugo_debug, compile "main" and "error_handler", register the
     * service bridges, then set the globals.
     */
    private void initLuaState(BugoConfig config) {
        final Context appContext = config.getAppContext();
        if (luaState != null && !luaState.isClosed()) {
            luaState.close();
        }
        luaState = LuaStateFactory.newLuaState();
        luaState.openLibs();

        // 修改搜索器, 使用bundle模块
        final JavaFunction loader = new JavaFunction(luaState) {
            @Override
            public int execute() throws LuaException {
                // 第一个参数是模块名,即require(MODULE_NAME)第一个参数,符号. 作为目录层次分隔符
                String modname = this.L.toString(-1);

                // For require("a.b"), modname is "a.b"; the searcher returns one value, either the
                // compiled chunk or a message string. A compile failure leaves its error message
                // on the stack as that value.
                byte[] bytes = loadScriptBytes(appContext, modname);
                if (bytes != null) {
                    L.LloadBuffer(bytes, modname);
                } else {
                    L.pushString("Cannot load module " + modname);
                }

                return 1;
            }
        };

        try {
            // get the package table
            luaState.getGlobal("package");

            // get the searchers subtable
            luaState.getField(-1, "searchers");

            // append the custom loader to the end of the searchers
            int len = luaState.rawLen(-1);
            // Stack is package, searchers, loader; rawSetI stores the loader at searchers[len +
            // 1], after the built-in searchers, and pops it.
            luaState.pushJavaFunction(loader);
            luaState.rawSetI(-2, len + 1);

            // pop the searchers table; the stack is reset to zero in finally
            luaState.pop(1);

        } catch (LuaException e) {
            e.printStackTrace();
        } finally {
            luaState.setTop(0);
        }


        try {
            new PrintFunction(luaState).register("print");
        } catch (LuaException e) {
            e.printStackTrace();
        }

        try {
            new DebugFunction(luaState).register("bugo_debug");
        } catch (LuaException e) {
            e.printStackTrace();
        }

        // Each chunk is compiled but not run here, and is stored as a global of the same name; a
        // compile error throws a RuntimeException out of init.
        loadLuaChunk(appContext, "main");
        loadLuaChunk(appContext, "error_handler");

        // 注册接口
        LuaBridge.register(luaState, "Network", INetwork.class, network);
        LuaBridge.register(luaState, "Account", IAccount.class, account);
        LuaBridge.register(luaState, "UI", IUI.class, ui);
        LuaBridge.register(luaState, "Game", IGame.class, game);
        LuaBridge.register(luaState, "Common", ICommon.class, common);
        LuaBridge.register(luaState, "Pay", IPay.class, pay);
        LuaBridge.register(luaState, "Location", ILocation.class, location);
        LuaBridge.register(luaState, "Media", IMedia.class, media);
        LuaBridge.register(luaState, "Share", IShare.class, share);
        LuaBridge.register(luaState, "Gravity", IGravity.class, gravity);

        setupLuaGlobals(appContext, config);
    }

    /**
     * Uploads an "other" error report built from a copy of the crash handler's default post
     * entity. The attachment name is a millisecond timestamp plus ".other", for example
     * "2020-01-02-03-04-05-678.other".
     */
    public static void reportOtherError(String msg) {
        AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
        MyNetworkUtils networkUtils = crashHandler.getNetworkUtils();


        MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
        String timeStringFormat = "yyyy-MM-dd-HH-mm-ss-SSS";

        String fileNameExt = new SimpleDateFormat(timeStringFormat).format(new Date(System.currentTimeMillis()));
        String contentType = "text/plain";
        postEntity.setFile(msg, fileNameExt + ".other", contentType);

        postEntity.setParam("identify", String.valueOf(System.currentTimeMillis()));

        networkUtils.postOtherError(postEntity);
    }

    /**
     * Maps "a.b.c" to "a/b/c.lua". It reads the downloaded bundle copy when it exists and
     * otherwise the asset "lua/a/b/c.lua". Any exception, such as a missing asset, yields null.
     */
    private byte[] loadScriptBytes(Context context, String modname) {
        String path = modname.replaceAll("\\.", File.separator);

        // 优先读取缓存的资源脚本
        File cachedScript = new File(BundleManager.getInstance().getScriptPath() + File.separator + path + ".lua");
        byte[] bytes = null;
        try {
            InputStream ips = cachedScript.exists() ? new FileInputStream(cachedScript) : context.getAssets().open("lua/" + path + ".lua");
            if (ips != null)
                bytes = AppUtil.readBytes(ips);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * If no bytes are found, nothing is loaded and the global stays unset; a non-zero load code
     * becomes an exception whose message includes the code and Lua's error text.
     */
    private void loadLuaChunk(Context context, String modname) {
        byte[] bytes = loadScriptBytes(context, modname);
        if (bytes != null) {
            int ret = luaState.LloadBuffer(bytes, modname);
            if (ret != 0) {
                String errinfo = luaState.toString(-1);
                String formatStr = "脚本%s载入出错[%d] : %s";
                String errMsg = String.format(formatStr, modname, ret, errinfo);
                throw new RuntimeException(errMsg);
            }

            luaState.setGlobal(modname);
        }
    }

    /**
     * Calls the "main" chunk with the function name as its first argument and any params after it.
     * Off the main thread, the call is re-posted to the main looper and null is returned at once,
     * so callers lose the result. Any failure is reported with code -5 and also returns null.
     */
    private Object[] callLuaFunction(final String functionName, final Object[] params) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callLuaFunction(functionName, params);
                }
            });

            return null;
        }

        try {
            Object[] args = (params == null) ? new Object[]{functionName} : AppUtil.insert(0, params, functionName);
            LuaObject luaObject = (LuaObject) LuaUtils.getGlobal(luaState, "main");
            Log.e("lua", "lua调用: " + functionName);
            return LuaUtils.call(luaObject, args);
        } catch (Throwable e) {
            reportError(-5, e, null);
        }

        return null;
    }

    private String valueOrUnknown(String str) {
        return TextUtils.isEmpty(str) ? "Unknown" : str;
    }

    /**
     * Draws random UUIDs until one is unused, so an existing entry is never overwritten; the same
     * object may be stored under several keys.
     */
    public String registerObject(Object object) {
        String key;
        do {
            key = UUID.randomUUID().toString();
        } while (pendingObjects.containsKey(key));

        pendingObjects.put(key, object);
        return key;
    }

    /**
     * Script exceptions go to reportScriptError with no message. Everything else becomes text with
     * the code, message and stack, plus params as two-space-indented JSON. A JSONException drops
     * only the extra section.
     */
    public void reportError(int code, Throwable ex, Map<String, Object> params) {
        if (ex instanceof StackTraces.ScriptException) {
            reportScriptError(((StackTraces.ScriptException) ex).getScript(), null);
            return;
        }

        StringBuilder msg = new StringBuilder();
        msg.append("code = ").append(code).append("\n");
        msg.append("msg = ").append(ex.getMessage()).append("\n");
        msg.append("stack : \n").append(StackTraces.getStackTraceString(ex));

        if (params != null) {
            try {
                JSONObject jo = new JSONObject();
                for (String key : params.keySet()) {
                    jo.putOpt(key, params.get(key));
                }

                String temp = jo.toString(2);

                msg.append("extra :\n").append(temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        reportOtherError(msg.toString());
    }

    public void setErrorCallback(IMain callback) {
        errorCallback = callback;
    }

    /**
     * Origin and handler are replaced on every call, even after initialization. The rest runs only
     * while initialized is false, and that flag is set only when the update notifies. Account and
     * share are set up before the Lua state so that bridges registered in it see initialized
     * services.
     */
    @MainThread
    public void init(final BugoConfig config, final BugoEventHandler handler) {
        this.origin = config.getOrigin();
        this.eventHandler = handler;

        if (this.initialized) {
            return;
        }


        // 初始化帐号
        account.init(config);

        // 初始化分享
        share.init(config);

        // 首先使用本地的模块初始化luaState
        initLuaState(config);

        // 尝试更新脚本
        BundleManager.getInstance().startUpdate(new BundleManager.ProgressListener() {
            ObservableEmitter<Object[]> emitter = null;
            // Observable.create runs its subscribe callback during this field's initialization, so
            // the emitter exists before onProgress can be called. throttleLatest passes at most
            // one progress pair per 200 ms, keeping the newest, to the main thread.
            Disposable subscription =
                    Observable.create(new ObservableOnSubscribe<Object[]>() {
                        @Override
                        public void subscribe(final ObservableEmitter<Object[]> observableEmitter) throws Exception {
                            emitter = observableEmitter;
                        }
                    }).throttleLatest(200, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Object[]>() {
                                @Override
                                public void accept(Object[] progress) throws Exception {
                                    dispatchProgress(progress);
                                }

                                private void dispatchProgress(Object[] progress) throws Exception {
                                    dispatchEvent("update_progress", progress);
                                }
                            });

            @Override
            public void onProgress(int total, int finished) {
                emitter.onNext(new Object[]{total, finished});
            }

            @Override
            public void onNotify(int error, String msg) {
                // The flag is set before any dispatch so that "init" and the replayed login reach
                // Lua instead of being dropped.
                initialized = true;

                // A fresh update rebuilds the Lua state from the new bundle and tags later crash
                // reports with client_v as "version(nativeVersion)".
                if (error == BundleManager.UPDATED) {
                    // 已拿到资源包更新
                    initLuaState(config);
                    String clientV = BugoSDK.getInstance().version + "(" + BugoSDK.getInstance().nativeGetVersion() + ")";
                    AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().setParam("client_v", clientV);
                }

                dispatchEvent("init", new Object[]{config.getOrigin()});

                // 唤醒因为没有初始化而被等待的事件
                if (loginPending) {
                    loginPending = false;
                    dispatchEvent("sdk_login", new Object[]{true});
                }
            }
        }, 60000);
    }

    /**
     * Uploads a script report: the first argument goes in as a ".script" attachment, and a
     * non-empty msg adds a ".other" attachment with the same timestamp name.
     */
    public void reportScriptError(String localScriptPath, String msg) {
        AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
        MyNetworkUtils networkUtils = crashHandler.getNetworkUtils();

        MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
        String timeStringFormat = "yyyy-MM-dd-HH-mm-ss-SSS";
        String contentType = "text/plain";
        String fileNameExt = new SimpleDateFormat(timeStringFormat).format(new Date(System.currentTimeMillis()));

        postEntity.setParam("identify", String.valueOf(System.currentTimeMillis()));
        postEntity.setFile(localScriptPath, fileNameExt + ".script", contentType);
        if (!TextUtils.isEmpty(msg))
            postEntity.setFile(msg, fileNameExt + ".other", contentType);
        networkUtils.postScriptError(postEntity);
    }

    /**
     * Calls a Lua function with target as its first argument, followed by params; from another
     * thread the call is re-posted to the main looper. Errors are printed and reported with code
     * -5, not rethrown.
     */
    public void invokeOnMainThread(@NonNull final LuaObject function, @Nullable final Object target, @Nullable final Object[] params) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    invokeOnMainThread(function, target, params);
                }
            });
        } else {
            Object[] args = params == null ? new Object[]{target} : AppUtil.insert(0, params, target);
            try {
                LuaUtils.call(function, args);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                reportError(-5, throwable, null);
            }
        }
    }

    /**
     * Before initialization only two events pass. "sdk_login" is deferred, and Lua's
     * "init_waiting" gets the origin. "update_progress" is forwarded as is. Every other event
     * returns null unsent.
     */
    public Object[] dispatchEvent(String eventName, Object[] params) {
        if (initialized) {
            return callLuaFunction(eventName, params);
        } else if ("sdk_login".equals(eventName)) {
            loginPending = true;
            return callLuaFunction("init_waiting", new Object[]{origin});
        } else if ("update_progress".equals(eventName)) {
            return callLuaFunction(eventName, params);
        }

        return null;
    }

    public WeChatLogin getWxAuthorizer() {
        return account == null ? null : account.getWxAuthorizer();
    }

    public Object removeObject(String key) {
        return pendingObjects.remove(key);
    }

    public Game getGame() {
        return game;
    }

    public UI getUI() {
        return ui;
    }

    public BitmapLoader getShare() {
        return share;
    }

    public BugoEventHandler getEventHandler() {
        return eventHandler;
    }

    public IMain getErrorCallback() {
        return errorCallback;
    }

    BugoDebugCallback getDebugCallback() {
        return debugCallback;
    }

    /**
     * Static, so the callback outlives the manager instance and Lua state rebuilds; DebugFunction
     * reads it through getDebugCallback.
     */
    public static void setDebugCallback(BugoDebugCallback callback) {
        debugCallback = callback;
    }

    /**
     * Pairs a Lua function with the object passed as its first argument when it is invoked; a null
     * function makes invoke a no-op.
     */
    public static class CallbackHolder {
        protected Object target;
        protected LuaObject luaFunction;

        public CallbackHolder(Object target, LuaObject luaFunction) {
            this.target = target;
            this.luaFunction = luaFunction;
        }

        public void invoke(Object[] params) {
            if (luaFunction != null) {
                BugoManager.getInstance().invokeOnMainThread(luaFunction, target, params);
            }
        }
    }
}
