/*
 * Connects Lua game scripts, through Cocos2dxLuaJavaBridge, to Android services and to the
 * LingliuSdk payment and login SDK, all through static methods and static state. Lua registers one
 * function id. SDK results and other Java events reach it through defaultCallback as a JSON string
 * with event, ret and param keys, posted to the GL thread. setActivity has to run before most
 * other calls, since most methods use _activity without a null check. initSdk has to run before
 * login, pay and most lifecycle forwarders, which call llsdk directly. The SDK callbacks set the
 * flags isinit, isLogin and hasExitBox, which login, pay and onBackPressed then read, and work
 * that touches views is posted to the UI thread.
 */
package org.cocos2dx.lua.platform;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rebate.agent.aidl.CallBackListener;
import com.rebate.agent.aidl.LingliuSdk;
import com.rebate.agent.aidl.SdkCallBack;
import com.rebate.agent.othersdk.ExitCallBack;

import java.security.MessageDigest;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class NativeProxy {
    /**
     * Activity that every Android call goes through; a few methods return early or do nothing when
     * it is null.
     */
    public static AppActivity _activity;
    /**
     * Lua function handle held by the bridge; 0 means no handler is registered, and
     * defaultCallback then only logs.
     */
    private static int _luaFunctionId;
    /**
     * Counter for notification request codes. It is incremented before each use, so starting from
     * 0 the first alarm gets request code 1.
     */
    public static int count;

    public static void setActivity(AppActivity activity) {
        _activity = activity;
    }

    /**
     * Retaining the id keeps the Lua function alive while Java holds its handle; an id of 0 is
     * stored but not retained.
     */
    public static void registerScriptHandler(int listener) {
        Log.v("cocos2d-x", "jv-NativeProxy:  registerScriptHandler");
        _luaFunctionId = listener;
        if (listener != 0) {
            Cocos2dxLuaJavaBridge.retainLuaFunction(listener);
        }
    }

    /**
     * Overload with no argument that only logs and stores nothing.
     */
    public static void registerScriptHandler() {
        Log.v("cocos2d-x", "jv-NativeProxy:  registerScriptHandler222");
    }

    public static int getScriptHandler() { return _luaFunctionId; }

    /**
     * Releases the retained function before zeroing the id; events posted after this are logged as
     * having no Lua callback.
     */
    public static void unregisterScriptHandler() {
        Log.v("cocos2d-x", "jv-NativeProxy:  unregisterScriptHandler");
        if (_luaFunctionId != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaFunctionId);
        }
        _luaFunctionId = 0;
    }

    /**
     * Sends the event as JSON, for example ("init", 1, "") becomes
     * {"event":"init","ret":1,"param":""}. The work runs on the engine's GL thread rather than the
     * caller's thread, and nothing is sent when no activity is set.
     */
    public static void defaultCallback(String event, int ret, String param) {
        if (_activity == null)
            return;
        _activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.v("cocos2d-x", "callback running..");
                try {
                    JSONObject info = new JSONObject();
                    info.put("event", event);
                    info.put("ret", ret);
                    info.put("param", param);
                    Log.v("cocos2d-x", info.toString());
                    // The id is read when the runnable runs, not when it is posted, so
                    // unregistering in between drops the event.
                    if (_luaFunctionId != 0) {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaFunctionId, info.toString());
                    } else {
                        Log.v("cocos2d-x", "no lua callback found");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false when there is no activity or no active network; otherwise it reports whether
     * the active network is connected.
     */
    public static boolean hasNetwork() {
        if (_activity != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                return activeNetInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Returns a ConnectivityManager network type constant, or -1 with no active network; unlike
     * hasNetwork it has no activity check.
     */
    public static int getCurNetworkType(){
        ConnectivityManager connectivityManager = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // -1 when there is no active network.
        int networkType = activeNetInfo != null ? activeNetInfo.getType() : -1;
        Log.i("status", "networkType = " + networkType);
        return networkType;
    }

    /**
     * totalMemory is the heap the runtime has reserved, not only the part in use. Dividing by 1024
     * gives kilobytes, for example 8388608 bytes gives 8192.
     */
    public static int getUsedMemory(){
        long totalMemory = Runtime.getRuntime().totalMemory();
        Log.v("cocos2d-x", "totalMemory:" + totalMemory);
        return ((int)(totalMemory / 1024));
    }

    /**
     * The Downloader is built and shown on the UI thread because it opens a dialog.
     */
    public static void download(final String url){
        if (_activity != null){
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Downloader(_activity, url).showDownloadDialog();
                }
            });
        }
    }

    /**
     * Container for the single embedded page; while it exists, its child 0 is the WebView placed
     * by openEmbedUrl.
     */
    public static LinearLayout embedLayout;
    /**
     * Centre and size are in pixels. The WebView gets a fixed size, and the padding of the layout
     * places it on the screen.
     */
    public static void openEmbedUrl(final String uri, final int centerX, final int centerY, final int width, final int height)
    {
        Log.v("cocos2d-x", "jv-NativeProxy:  openEmbedUrl:");
        if (_activity == null)
        {
            return;
        }
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layout is kept while an embed is open; closeEmbedUrl sets it to null so the
                // next open builds a fresh one. Opening again before that replaces the page.
                if (embedLayout == null)
                {
                    embedLayout = new LinearLayout(_activity);
                }
                else
                {
                    // The old WebView is detached from the layout before it is destroyed.
                    WebView oldFrame = (WebView)embedLayout.getChildAt(0);
                    embedLayout.removeAllViews();
                    oldFrame.destroy();
                }
                DisplayMetrics dm = new DisplayMetrics();
                _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                final WebView wvFrame = new WebView(_activity);
                wvFrame.getSettings().setJavaScriptEnabled(true);
                // Returning true after loading the link in the same view keeps navigation inside
                // the embed instead of handing the link to another app.
                wvFrame.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                LinearLayout.LayoutParams frameLp = new LinearLayout.LayoutParams(width, height);//控制网页视图大小

                wvFrame.setLayoutParams(frameLp);
                embedLayout.addView(wvFrame);
                // Worked case on a 1080x1920 screen with centre (540,960) and size 600x400: left
                // 540-300=240, top 960-200=760, right 1080-540-300=240, bottom 1920-960-200=760.
                // With odd sizes, integer division rounds each half down.
                embedLayout.setPadding(centerX - width /2, centerY - height /2, dm.widthPixels - centerX - width /2, dm.heightPixels - centerY - height /2);
                wvFrame.loadUrl(uri);
                // A reused layout is already attached, so it is only added to the decor view the
                // first time.
                if (embedLayout.getParent() == null)
                {
                    ((ViewGroup)_activity.getWindow().getDecorView()).addView(embedLayout);
                }
            }
        });
    }

    /**
     * Detaches the layout, destroys its WebView and clears the field, so the next openEmbedUrl
     * builds a new layout; nothing happens when no embed is open.
     */
    public static void closeEmbedUrl(){
        if (_activity == null)
        {
            return;
        }
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (embedLayout != null)
                {
                    ((ViewGroup)_activity.getWindow().getDecorView()).removeView(embedLayout);
                    ((WebView)embedLayout.getChildAt(0)).destroy();
                    embedLayout = null;
                }
            }
        });
    }

    /**
     * Device type, memory and CPU values come from DeviceUtils as strings; these methods only add
     * logging.
     */
    public static String getDeviceType() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceType:");
        return DeviceUtils.getDeviceType();
    }

    public static String getDeviceMemory() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceMemory:");
        return DeviceUtils.getTotalMemory(_activity);
    }

    public static String getDeviceCpu() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceCpu:");
        return DeviceUtils.getCurCpuFreq();
    }

    /**
     * Returns Settings.Secure.ANDROID_ID for this app's content resolver.
     */
    public static String getDeviceId() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceId:");
        return Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Runs the same exit confirmation as the back button; the log line prints first because
     * onBackPressed only posts its work.
     */
    public static void onExitGame() {
        onBackPressed();
        Log.d("cocos2d-x", "NativeProxy onExitGame");
    }

    /**
     * Returns the MD5 of the bytes as 32 lower-case hex characters, or an empty string if MD5
     * cannot be obtained.
     */
    private static final String getMessagePlatformShader(byte[] bytes) {
        char HEX[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        String s = "";
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(bytes);
            byte[] md = mdTemp.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = md[i];
                // The byte is widened with sign extension before the shift, so the mask keeps only
                // the high nibble. For example, byte 0xA3 writes 'a' and then '3'.
                str[k++] = HEX[byte0 >>> 4 & 0xf];
                str[k++] = HEX[byte0 & 0xf];
            }
            s = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns the package's signing certificates, or null for an empty or null name, an unknown
     * package, or missing package info.
     */
    private static Signature[] getRawPlatformShader(Context context, String pkgName) {
        if (pkgName == null || pkgName.length() == 0)
            return null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException nnfe) {
            return null;
        }
        if (pi == null)
            return null;
        else {
            return pi.signatures;
        }
    }

    /**
     * Joins the MD5 hex of each signature in array order, giving 32 characters per signature, or
     * an empty string when there are none.
     */
    public static String getPlatformShader() {
        String packageName = _activity.getPackageName();
        Signature[] sigs = getRawPlatformShader(_activity, packageName);
        String res = "";
        if (sigs != null && sigs.length != 0){
            int length = sigs.length;
            for (int i = 0; i < length; i ++){
                Signature sig = sigs[i];
                String sigMsg = getMessagePlatformShader(sig.toByteArray());
                res += sigMsg;
            }
        }
        return res;
    }

    /**
     * Schedules the app's launch intent about 100 ms ahead and then ends the process. If there is
     * no package manager or launch intent, it returns without exiting.
     */
    public static void restartGameActivity() {
        //设置定时器稍后重新启动应用，然后退出当前进程
        _activity.runOnUiThread(new Runnable () {
            @Override
            public void run() {
                PackageManager pm = _activity.getPackageManager();
                if (pm == null){
                    return;
                }
                Intent reIntent = pm.getLaunchIntentForPackage(_activity.getPackageName());
                if (reIntent == null) {
                    return;
                }
                reIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_CANCEL_CURRENT replaces any pending intent already made with this request
                // code, so repeated restarts do not reuse an old one.
                PendingIntent pi = PendingIntent.getActivity(_activity, 22334411, reIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
                // The alarm is set with the system before the process exits, which lets the
                // scheduled launch start the app again.
                System.exit(0);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that loads this class. outInGame
     * reads userinfo when the message is handled, so it sends the latest value.
     */
    static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                llsdk.outInGame(userinfo);
            }
        }
    };

    /**
     * The delay is in seconds. The id extra is count before the increment and the request code is
     * count after it: from count 0, the id is 0 and the request code is 1. Distinct request codes
     * keep alarms from replacing one another.
     */
    public static void registerLocalNotification(int delay, String text){
        AlarmManager am = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(_activity, AlarmReceiver.class);
        intent.putExtra("msg", text);
        intent.putExtra("id", count);
        PendingIntent sender = PendingIntent.getBroadcast(_activity,++count,intent,0);
        Calendar cal = Calendar.getInstance();
        am.set(AlarmManager.RTC,cal.getTimeInMillis() + delay*1000,sender);
    }

    public static void unregisterAllLocalNotifications() {
        // Alarms are registered with request codes 1 to count; cancelling them stops those that
        // have not fired yet.
        AlarmManager am = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        for (int i = 1; i <= count; i++) {
            am.cancel(PendingIntent.getBroadcast(_activity, i, new Intent(_activity, AlarmReceiver.class), 0));
        }
        // After the reset, the next registration sends id 1 with request code 2.
        count = 1;
        NotificationManager notificationManager = (NotificationManager)_activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling the alarms only stops pending ones; this also clears notifications already
        // posted.
        notificationManager.cancelAll();
    }

    /**
     * True only when getPackageInfo returns info; an unknown name is caught and yields false.
     */
    public static boolean isPackageNameExist(String name) {

        boolean flag = false;

        PackageInfo packageInfo = null;

        try {

            packageInfo = _activity.getPackageManager().getPackageInfo(name, 0);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

            flag = false;

        }

        if(packageInfo == null){

            flag = false;

        }else{
            flag = true;
        }

        return flag;

    }

    /**
     * ACTION_VIEW lets the system choose which app opens the URI.
     */
    public static void openURL(final String uri){
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                _activity.startActivity(intent);
            }
        });
    }

    /**
     * Counts calls to getAppVersion; the splash is hidden once, on the third call.
     */
    private static int s_getAppVersionCount = 0;
    public static String getAppVersion() {
        // Post-increment compares the old value: the first call tests 0, the second 1, and the
        // third 2, which hides the splash.
        if(2 == s_getAppVersionCount++) {
            AppActivity.hideSplash();
        }
        String version = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }
        Log.v("cocos2d-x", "jv-NativeProxy:  getAppVersion:" + version);
        return version;
    }

    public static String getPackageName() {
        String packageName = _activity.getPackageName();
        Log.v("cocos2d-x", "jv-NativeProxy:  getPackageName:" + packageName);
        return packageName;
    }

    /**
     * Player data sent to the SDK by outInGame. The default sets each field to the text null and
     * has no playerLevel key, which updateInfo adds.
     */
    public static String userinfo="{\"ingot\":\"null\",\"playerId\":\"null\",\"factionName\":\"null\",\"vipLevel\":\"null\",\"serverName\":\"null\",\"serverId\":\"null\",\"playerName\":\"null\",\"campId\":\"null\",\"roleSex\":\"null\",\"careerId\":\"null\",\"experience\":\"null\",\"coin\":\"null\",\"payment\":\"null\",\"roleCTime\":\"null\",\"sceneValue\":\"null\"}";
    private static LingliuSdk llsdk;
    private static String cpid = "YOUR_CP_ID",gkid = "YOUR_GKID",gameid = "YOUR_GAME_ID";
    public static String gamename = "rysk";
    /**
     * Dismissed and cleared by the SDK callbacks when it is showing.
     */
    private static   AlertDialog dialog;
    private static boolean isLogin = false;
    /**
     * Set only by initback when the SDK reports state "0". login and pay fall back to llsdk.init
     * while it is false.
     */
    private static boolean isinit;
    /**
     * Set from the outInitLaunch callback; it chooses between the SDK's exit box and the local
     * dialog in onBackPressed.
     */
    private static boolean hasExitBox;
    /**
     * Gets the SDK instance, then starts launch init, whose callback stores hasExitBox and calls
     * llsdk.init. Registering callback links the init, login and pay results to Lua, and
     * outOnCreate follows.
     */
    public static void initSdk(){
        System.out.println("initSdk ----> ");
        llsdk = LingliuSdk.getInstance(_activity);
        llsdk.setDebug(true);
        llsdk.outInitLaunch(_activity, false, new CallBackListener() {
            @Override
            public void callback(int i, boolean b) {
                hasExitBox = b;
                llsdk.init(cpid, gameid, gkid, gamename);
            }
        });
        // Init results arrive in callback.initback, which sets isinit.
        llsdk.callBack(callback,gkid);
        llsdk.outOnCreate(_activity);
    }

    public static void init(){
        login();
        System.out.println("================init");
    }

    public static void test(){
        System.out.println("================test");
    }

    /**
     * Before init succeeds, this only starts init again; initback reports just the init event, and
     * no login follows on its own.
     */
    public static void login(){
        if (!isinit) {
            llsdk.init(cpid, gameid, gkid, gamename);
        } else {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llsdk.login(_activity, "myself", gkid);
                }
            });
        }
    }
    /**
     * Only clears the local flag; it makes no SDK call and sends no Lua event.
     */
    public static void logout(){
        System.out.println("================logout");

        isLogin = false;
    }
    /**
     * Each value is placed between quotes as given, without escaping, to build the userinfo text.
     */
    public static void updateInfo(String ingot,String playerId,String factionName,String vipLevel,String serverName,
                                  String playerLevel,String serverId,String playerName,String campId,String roleSex,String careerId,String experience,String coin,String payment,String roleCTime,
                                  String sceneValue){
        userinfo = "{"+
                "\"ingot\":\""+ingot+
                "\",\"playerId\":\""+playerId+
                "\",\"factionName\":\""+factionName+
                "\",\"vipLevel\":\""+vipLevel+
                "\",\"serverName\":\""+serverName+
                "\",\"playerLevel\":\""+playerLevel+
                "\",\"serverId\":\""+serverId+
                "\",\"playerName\":\""+playerName+
                "\",\"campId\":\""+campId+
                "\",\"roleSex\":\""+roleSex+
                "\",\"careerId\":\""+careerId+
                "\",\"experience\":\""+experience+
                "\",\"coin\":\""+coin+
                "\",\"payment\":\""+payment+
                "\",\"roleCTime\":\""+roleCTime+
                "\",\"sceneValue\":\""+sceneValue+"\"}";

        // Message 0 makes the handler pass the new userinfo to llsdk.outInGame.
        handler.sendEmptyMessage(0);

        System.out.println("================updateInfo"+userinfo);

    }

    protected static long lastClickTime =0L;

    /**
     * Allows one action per 3 seconds: with an accepted call at time t, a call at t+2000 is
     * refused and one at t+3001 passes. Only accepted calls move lastClickTime, and the first call
     * always passes because it starts at 0.
     */
    protected static boolean isValidHits() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime > 3 * 1000) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
    /**
     * The SDK call takes cpOrderId before description and roleId, unlike this method's own order.
     * Throttled calls return quietly and report nothing to Lua.
     */
    public static void pay(String productId,String productName,String amount,String description,String roleId,String cpOrderId) throws RemoteException {
        if (isValidHits()) {
            if (isinit) {
                llsdk.pay(_activity, productId, productName, amount, cpOrderId, description, roleId, gkid);
            } else {
                // Without init, no payment starts; only init is retried.
                llsdk.init(cpid, gameid, gkid, gamename);
            }
        }




    }

    public static void exit(){
        onBackPressed();

    }

    /**
     * Turns SDK results into Lua events through defaultCallback. Every state string is compared as
     * text against "0", or "2" for logout.
     */
    public static SdkCallBack callback =new SdkCallBack(){

        // State "0" marks the SDK initialised and sends init with ret 1; any other state closes
        // the dialog and sends ret 0.
        @Override
        public void initback(String state) {
            System.out.println("initback ----> "+state);
            if ("0".equals(state)) {
                isinit = true;
                defaultCallback("init",1,"");
            }else {
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                    dialog = null;
                }
                defaultCallback("init",0,"");
                System.out.println("初始化失败");
            }


        }
        // State "0" sends login with ret 1 and the account details, "2" sends logout, and anything
        // else sends login with ret 0. The dialog check is repeated at the end, where it finds the
        // field already cleared after a first dismissal.
        @Override
        public void loginback(String sessionId,String accountId, final String state,String  customerString) {
            System.out.println("loginback ----> "+sessionId+" = "+accountId+" = "+state+" = "+customerString);
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }
            //登录状态码 0 登录成功  2 注销账号  其余视为登录失败
            if ("0".equals(state)) {
                isLogin = true;
                // JSONObject.quote escapes each value, so the param stays valid JSON whatever the
                // SDK returns.
                defaultCallback("login",1,"{\"sessionid\":"+JSONObject.quote(sessionId)+",\"status\":"+JSONObject.quote(state)+",\"accountid\":"+JSONObject.quote(accountId)+",\"customstring\":"+JSONObject.quote(customerString)+"}");

            } else if ("2".equals(state)){
                // The logout event goes out before the flag clears, but Lua receives it later on
                // the GL thread.
                defaultCallback("logout",1,"");
                isLogin = false;
            } else {
                defaultCallback("login",0,"");
            }

            System.out.println("loginback ----> "+sessionId+" = "+accountId+" = "+state+" = "+customerString);
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }
        }

        // Only state "0" reaches Lua, as pay with ret 1 and the order id; other states are logged
        // only. The UI-thread post is followed by defaultCallback's own post to the GL thread.
        @Override
        public void payback(final String orderId, String state, String cpOrderId, String amount, final String customerString, String sign) {
            System.out.println("payback ----> "+orderId+" = "+state+" = "+cpOrderId+"="+amount+" = "+customerString+" = "+sign);
            if ("0".equals(state)){
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        defaultCallback("pay",1,"{\"orderid\":"+JSONObject.quote(orderId)+",\"customstring\":"+JSONObject.quote(customerString)+"}");
                    }
                });

            }


        }

        // Query results are only logged.
        @Override
        public void queryback(String state, String orderId,String cpOrderId, String customerString) {
            System.out.println("queryback ----> "+state+" = "+orderId+"="+cpOrderId+" = "+customerString);

        }


    };


    /**
     * The lifecycle forwarders from here on need initSdk to have run; only onDestroy checks for a
     * missing SDK or activity.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        llsdk.onRequestPermissionsResult(_activity,requestCode,permissions,grantResults);
    }

    public static void onStart(){
        llsdk.outOnStart(_activity);
    }
    public static void bindUser() {

    }
    public static void onRestart(){
        llsdk.outRestart(_activity);
    }
    public static void onResume(){
        llsdk.outOnResume(_activity);
    }
    public static void onPause(){
        llsdk.outOnPause(_activity);
    }
    public static void onStop(){
        llsdk.outOnStop(_activity);
    }
    public static void onDestroy(){
        if(llsdk!=null && _activity!=null){
            llsdk.outDestroy(_activity);
        }
    }
    public static void onNewIntent(Intent intent){
        llsdk.outNewIntent(_activity,intent);
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        llsdk.outActivityResult(_activity,requestCode, resultCode, data);
    }

    /**
     * Reports whether the SDK supplies its own exit box.
     */
    public static boolean hasExitBoxFun(){
        return hasExitBox;
    }

    /**
     * With an SDK exit box, the SDK asks the player and a true answer ends the app. Otherwise a
     * local dialog asks, and confirming calls outQuit, then finish, then System.exit. Nothing
     * happens without an activity.
     */
    public static void onBackPressed(){
        if (_activity != null){
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hasExitBox) {
                            ExitCallBack exitCallBack = new ExitCallBack() {
                                @Override
                                public void callback(boolean b) {
                                    if (b) {
                                        _activity.finish();
                                        System.exit(0);
                                    }
                                }
                            };

                            llsdk.outQuitCallBack(_activity, exitCallBack);
                        } else  {
                            // The title and button texts are the Chinese words for notice, OK and
                            // cancel; the message asks whether to quit the game.
                            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                            builder.setTitle("提示");
                            builder.setMessage("您确定退出游戏吗？");

                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                     //自定义dialog消失
                                    dialog.dismiss();
                                    //聆流SDK关闭
                                    llsdk.outQuit(_activity);
                                    //aPP 关闭
                                    _activity.finish();
                                    System.exit(0);
                                }
                            });

                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    //自定义dialog消失
                                    dialog.dismiss();
                                }
                            });
                            // Not cancellable, so back and outside touches cannot dismiss it; only
                            // the two buttons close it.
                            builder.setCancelable(false);
                            // This local variable shadows the static field, so the SDK callbacks
                            // that dismiss the field never touch this dialog.
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }


                }
            });
        }


    }




}
