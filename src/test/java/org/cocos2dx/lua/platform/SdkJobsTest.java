/*
 * Checks NativeProxy's SDK jobs and its events to Lua by reading the SDK and Lua log tags. Events
 * reach Lua only through a registered non-zero handler, as JSON with event, ret and param. Tests
 * cover init and login answers, the init requests sent when the SDK isn't ready, role updates and
 * pay throttling, and the paid-order event. The exit dialog and an SDK exit box that replaces it
 * are checked as well. Static NativeProxy and SDK flags are set per test and restored in finally
 * or After, so tests don't affect each other.
 */
package org.cocos2dx.lua.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rebate.agent.aidl.LingliuSdk;

import java.util.List;

import org.cocos2dx.lua.GameTestBase;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class SdkJobsTest extends GameTestBase {
    /**
     * Prefix of each Lua log line for handler 7; the JSON event follows it.
     */
    private static final String LUA = "function 7 <- ";

    @After
    public void releaseLua() {
        NativeProxy.unregisterScriptHandler();
    }

    @Test
    public void luaHandlerGetsEventsUntilReleased() {
        NativeProxy.registerScriptHandler(7);
        assertEquals(7, NativeProxy.getScriptHandler());
        NativeProxy.defaultCallback("ping", 1, "p");
        idle();
        assertEquals(LUA + "{\"event\":\"ping\",\"ret\":1,\"param\":\"p\"}", logs("Lua", LUA).get(0));
        NativeProxy.unregisterScriptHandler();
        NativeProxy.defaultCallback("ping", 1, "p");
        idle();
        assertEquals(1, logs("Lua", LUA).size());

        // Handler 0 counts as none: the event is logged as having no Lua callback, and nothing
        // reaches Lua.
        NativeProxy.registerScriptHandler(0);
        ShadowLog.clear();
        NativeProxy.defaultCallback("ping", 1, "p");
        idle();
        assertEquals(1, logs("cocos2d-x", "no lua callback found").size());
        assertEquals(0, ShadowLog.getLogsForTag("Lua").size());
    }

    @Test
    public void initAnswersAndLoginResultsReachLua() throws Exception {
        NativeProxy.registerScriptHandler(7);
        NativeProxy.initSdk();
        idle();
        NativeProxy.callback.initback("1");
        idle();
        NativeProxy.login();
        idle();
        NativeProxy.callback.loginback("s", "a", "2", "c");
        NativeProxy.callback.loginback("s", "a", "5", "c");
        idle();
        List<String> events = logs("Lua", LUA);
        assertTrue(events.get(0).contains("{\"event\":\"init\",\"ret\":1,"));
        assertTrue(events.get(1).contains("{\"event\":\"init\",\"ret\":0,"));
        // param is itself a JSON string inside the event JSON, so it is parsed twice.
        JSONObject login = new JSONObject(new JSONObject(events.get(2).substring(LUA.length())).getString("param"));
        assertEquals("0", login.getString("status"));
        assertEquals("myself", login.getString("customstring"));
        assertTrue(login.getString("sessionid").length() > 0);
        assertTrue(events.get(2).contains("{\"event\":\"login\",\"ret\":1,"));
        assertTrue(events.get(3).contains("{\"event\":\"logout\",\"ret\":1,"));
        assertTrue(events.get(4).contains("{\"event\":\"login\",\"ret\":0,"));

        // With a login already done, init sends a second SDK login. isLogin is private, so it is
        // read by reflection, and logout clears it.
        NativeProxy.init();
        idle();
        assertEquals(2, logs("LingliuSdk", "login ").size());
        assertTrue((Boolean) proxyField("isLogin").get(null));
        NativeProxy.logout();
        assertFalse((Boolean) proxyField("isLogin").get(null));
    }

    @Test
    public void beforeTheSdkIsReadyLoginAndPayAskForInit() throws Exception {
        // With isinit false, login and pay each send an init request instead of their own call.
        // lastClickTime 0 keeps the pay from being throttled.
        proxyField("isinit").set(null, false);
        NativeProxy.lastClickTime = 0;
        ShadowLog.clear();
        NativeProxy.login();
        NativeProxy.pay("p1", "钻石", "6", "d", "r1", "cp1");
        assertEquals(2, logs("LingliuSdk", "init ").size());
        assertEquals(0, logs("LingliuSdk", "login ").size());
        assertEquals(0, logs("LingliuSdk", "pay ").size());
    }

    @Test
    public void roleInfoReachesTheSdkLatestFirst() throws Exception {
        // The two calls differ only in level, 20 then 21. Both SDK messages carry 21, so the role
        // data is read when the posted sends run, not when updateInfo is called.
        NativeProxy.updateInfo("100", "p1", "f", "3", "s1", "20", "1", "玩家", "c", "1", "2", "300", "50", "6", "1700000000", "main");
        NativeProxy.updateInfo("100", "p1", "f", "3", "s1", "21", "1", "玩家", "c", "1", "2", "300", "50", "6", "1700000000", "main");
        idle();
        List<String> sent = logs("LingliuSdk", "outInGame ");
        assertEquals(2, sent.size());
        for (String message : sent) {
            // Each message is "outInGame [json]", so the prefix and the closing bracket are cut
            // off.
            JSONObject role = new JSONObject(message.substring("outInGame [".length(), message.length() - 1));
            assertEquals("21", role.getString("playerLevel"));
            assertEquals("玩家", role.getString("playerName"));
            assertEquals("main", role.getString("sceneValue"));
        }
    }

    @Test
    public void payReachesTheSdkAndOnlyAPaidOrderReachesLua() throws Exception {
        NativeProxy.registerScriptHandler(7);
        // Resetting lastClickTime lets the first pay pass, while the second, made straight after,
        // is dropped. That gives one SDK order.
        NativeProxy.lastClickTime = 0;
        NativeProxy.pay("p1", "钻石", "6", "d", "r1", "cp1");
        NativeProxy.pay("p1", "钻石", "6", "d", "r1", "cp1");
        idle();
        List<String> orders = logs("LingliuSdk", "pay ");
        assertEquals(1, orders.size());
        // The SDK order reorders the arguments: product id, name, price, the last argument, then
        // the fourth and fifth.
        assertTrue(orders.get(0).endsWith(", p1, 钻石, 6, cp1, d, r1, YOUR_GKID]"));
        assertEquals(0, logs("Lua", LUA + "{\"event\":\"pay\"").size());

        // The flag makes the SDK report a paid order. Only then does a pay event with ret 1 reach
        // Lua, carrying an order id and the fourth pay argument as customstring.
        LingliuSdk.paid = true;
        try {
            NativeProxy.lastClickTime = 0;
            NativeProxy.pay("p1", "钻石", "6", "d", "r1", "cp1");
            idle();
        } finally {
            LingliuSdk.paid = false;
        }
        List<String> paid = logs("Lua", LUA + "{\"event\":\"pay\",\"ret\":1,");
        assertEquals(1, paid.size());
        JSONObject order = new JSONObject(new JSONObject(paid.get(0).substring(LUA.length())).getString("param"));
        assertTrue(order.getString("orderid").length() > 0);
        assertEquals("d", order.getString("customstring"));
    }

    private AlertDialog exitDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("您确定退出游戏吗？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void cancelExitDialog() {
        AlertDialog dialog = exitDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitDialogCancelGoesOnAndConfirmQuits() {
        // onExitGame and exit both show the same dialog, and its negative button leaves the game
        // running.
        NativeProxy.onExitGame();
        cancelExitDialog();
        NativeProxy.exit();
        cancelExitDialog();
        assertFalse(activity.isFinishing());

        // Back shows the dialog. Its positive button calls the SDK's quit once, finishes the
        // activity and exits the process.
        activity.onBackPressed();
        final AlertDialog dialog = exitDialog();
        expectExit(new Runnable() {
            @Override
            public void run() {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            }
        });
        assertEquals(1, logs("LingliuSdk", "outQuit ").size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anSdkExitBoxTakesOverLeaving() {
        // The flag is read during initSdk, so hasExitBoxFun stays true after it is reset.
        LingliuSdk.exitBox = true;
        try {
            NativeProxy.initSdk();
            idle();
        } finally {
            LingliuSdk.exitBox = false;
        }
        assertTrue(NativeProxy.hasExitBoxFun());
        expectExit(new Runnable() {
            @Override
            public void run() {
                // With an exit box, back skips the game's own dialog: the SDK's quit callback runs
                // once, then the activity finishes and the process exits.
                activity.onBackPressed();
                idle();
            }
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, logs("LingliuSdk", "outQuitCallBack ").size());
        assertTrue(activity.isFinishing());
    }
}
