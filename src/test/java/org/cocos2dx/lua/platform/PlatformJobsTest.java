/*
 * Exercises NativeProxy's platform jobs in a launched AppActivity under Robolectric, and checks
 * them through the shadow services. Local notifications are checked from alarm to shown
 * notification to clearing. A download goes against a local HTTP server, covering both the
 * installer hand-off and the failure toast. The embedded web page is checked for its padding and
 * replacement. The remaining tests cover the network and device facts, the app facts including
 * splash hiding, and the restart alarm. Work that ends on the UI thread is made visible by idling
 * the main looper.
 */
package org.cocos2dx.lua.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class PlatformJobsTest extends GameTestBase {
    private AlarmManager alarms() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void localNotificationsAreScheduledShownAndCleared() {
        // The first alarm's notification is expected under the value count has before registering,
        // since AlarmReceiver uses the alarm's id as notification id.
        int id = NativeProxy.count;
        long now = System.currentTimeMillis();
        // A delay of 5 is in seconds: the trigger is checked to be about now + 5000 ms, within 1
        // s.
        NativeProxy.registerLocalNotification(5, "体力已满");
        NativeProxy.registerLocalNotification(60, "second");
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
        // peek returns the earliest alarm, which is the 5-second one, not the 60-second one.
        ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 5000) < 1000);
        // Firing delivers the broadcast, and idling runs AlarmReceiver.onReceive on the main
        // looper.
        shadowOf(alarms()).fireAlarm(alarm);
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(id);
        assertEquals("体力已满", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap target is the launch intent, which resolves to AppActivity.
        assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Clearing must remove both the shown notification and the still-pending 60-second alarm.
        NativeProxy.unregisterAllLocalNotifications();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 s. Each round idles the main looper so the
     * worker's runOnUiThread posts run. It returns the started Intent or the latest toast text, or
     * null on timeout.
     */
    private Object awaitStartOrToast() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null || ShadowToast.getTextOfLatestToast() != null) {
                return started != null ? started : ShadowToast.getTextOfLatestToast();
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void downloadSavesTheFileAndHandsItToTheInstaller() throws Exception {
        final byte[] apk = "update".getBytes();
        // Port 0 lets the system pick a free port on loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Sending the exact length (6 bytes) lets Downloader compute real progress.
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk);
                exchange.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            NativeProxy.download(base + "/game.apk");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is showing as soon as download returns, before the worker has finished.
            assertTrue(dialog.isShowing());
            Intent installer = (Intent) awaitStartOrToast();
            // The saved name is the URL's last path segment.
            File file = new File(activity.getExternalFilesDir(null), "game.apk");
            assertEquals("update", new String(Files.readAllBytes(file.toPath())));
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals(Uri.fromFile(file), installer.getData());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            assertFalse(dialog.isShowing());

            // No context is registered for this path, so the server answers 404 and the non-200
            // branch ends in the toast.
            NativeProxy.download(base + "/missing.apk");
            assertEquals("下载失败，请检查网络后重试", awaitStartOrToast());
            // The latest dialog is the second download's, dismissed before the toast.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void embeddedPageIsCentredAndClosed() {
        // The arguments are a centre x and y, then a width and height. Paddings put the 80 by 60
        // page around (100, 120): left 100 - 40 = 60, top 120 - 30 = 90, right width - (100 + 40),
        // bottom height - (120 + 30).
        NativeProxy.openEmbedUrl("http://127.0.0.1/notice.html", 100, 120, 80, 60);
        LinearLayout layout = NativeProxy.embedLayout;
        assertSame(activity.getWindow().getDecorView(), layout.getParent());
        WebView web = (WebView) layout.getChildAt(0);
        assertEquals(80, web.getLayoutParams().width);
        assertEquals(60, web.getLayoutParams().height);
        assertEquals("http://127.0.0.1/notice.html", shadowOf(web).getLastLoadedUrl());
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        assertEquals(60, layout.getPaddingLeft());
        assertEquals(90, layout.getPaddingTop());
        assertEquals(dm.widthPixels - 140, layout.getPaddingRight());
        assertEquals(dm.heightPixels - 150, layout.getPaddingBottom());

        // Closing detaches the layout, and the next open builds a new one. Opening again while a
        // page is shown keeps one WebView, now loading the new URL.
        NativeProxy.closeEmbedUrl();
        assertNull(layout.getParent());
        NativeProxy.openEmbedUrl("http://127.0.0.1/notice.html", 100, 120, 80, 60);
        assertNotSame(layout, NativeProxy.embedLayout);
        assertEquals(1, NativeProxy.embedLayout.getChildCount());
        NativeProxy.openEmbedUrl("http://127.0.0.1/event.html", 100, 120, 80, 60);
        assertEquals(1, NativeProxy.embedLayout.getChildCount());
        assertEquals("http://127.0.0.1/event.html", shadowOf((WebView) NativeProxy.embedLayout.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void openUrlViewsTheUri() {
        NativeProxy.openURL("http://127.0.0.1/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/news"), intent.getData());
    }

    @Test
    public void networkFacts() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network gives true and TYPE_MOBILE. Without an active network the
        // answers are false and -1.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NativeProxy.hasNetwork());
        assertEquals(ConnectivityManager.TYPE_MOBILE, NativeProxy.getCurNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NativeProxy.hasNetwork());
        assertEquals(-1, NativeProxy.getCurNetworkType());
    }

    @Test
    public void deviceFacts() throws Exception {
        assertEquals(Build.MODEL, NativeProxy.getDeviceType());
        // The expected size is derived from the same /proc/meminfo the test JVM sees, parsed as
        // DeviceUtils does.
        long memTotal = 0;
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemTotal:")) {
                memTotal = Long.parseLong(line.replaceAll("\\D+", ""));
            }
        }
        assertEquals(Formatter.formatFileSize(activity, memTotal * 1024), NativeProxy.getDeviceMemory());
        // Where cpu0's frequency file can't be read, "N/A" is expected; otherwise a number of
        // digits.
        String frequency = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq").canRead() ? "\\d+" : "N/A";
        assertTrue(NativeProxy.getDeviceCpu().matches(frequency));
        // The id returned is whatever ANDROID_ID holds in secure settings.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", NativeProxy.getDeviceId());
        int usedKb = NativeProxy.getUsedMemory();
        // Used memory is in kB: at least 1 MB and no more than the JVM's maximum heap.
        assertTrue(usedKb >= 1024 && usedKb <= Runtime.getRuntime().maxMemory() / 1024);
    }

    @Test
    public void appFacts() throws Exception {
        // The counter is static and survives earlier calls in this JVM, so it is reset for the
        // three-call count to start at zero.
        proxyField("s_getAppVersionCount").set(null, 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // After two calls the splash is still the content view's child; the third removes it.
        assertEquals("1.0", NativeProxy.getAppVersion());
        NativeProxy.getAppVersion();
        assertEquals(1, content.getChildCount());
        NativeProxy.getAppVersion();
        assertEquals(0, content.getChildCount());

        assertEquals("org.cocos2dx.lua", NativeProxy.getPackageName());
        assertTrue(NativeProxy.isPackageNameExist("org.cocos2dx.lua"));
        assertFalse(NativeProxy.isPackageNameExist("no.such.game"));

        // Without signatures the result is empty. With one installed signature it becomes the
        // fixed hex string derived from that signature.
        assertEquals("", NativeProxy.getPlatformShader());
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = pm.getPackageInfo("org.cocos2dx.lua", 0);
        info.signatures = new Signature[] {new Signature("abc".getBytes())};
        shadowOf(pm).installPackage(info);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NativeProxy.getPlatformShader());
    }

    @Test
    public void restartSchedulesTheLaunchIntentThenExits() {
        long now = System.currentTimeMillis();
        // restartGameActivity ends in System.exit, which expectExit intercepts.
        expectExit(new Runnable() {
            @Override
            public void run() {
                NativeProxy.restartGameActivity();
            }
        });
        ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The launch intent for AppActivity is scheduled as an RTC alarm about 100 ms ahead,
        // within 1 s.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 100) < 1000);
        assertEquals(AppActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
