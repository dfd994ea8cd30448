/*
 * Hosts the Cocos2d-x game and ties it to NativeProxy. onCreate registers this activity with
 * NativeProxy, starts the SDK, then lays a full-screen splash view over the game. Each later
 * lifecycle callback, activity result, permission result and new intent reaches the base class
 * first and then the matching NativeProxy method. The splash is held in a static field, so the
 * static hideSplash can remove it by posting to the activity NativeProxy holds.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.platform.NativeProxy;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Static so that the static hideSplash can reach it. It is cleared once the view is removed,
     * which turns later hideSplash calls into no-ops.
     */
    private static View splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity as NativeProxy._activity, which hideSplash posts to, so this must
        // happen before any hideSplash call.
        NativeProxy.setActivity(this);
        NativeProxy.initSdk();
        // The splash covers the game until Lua has asked for the app version three times.
        splash = getLayoutInflater().inflate(R.layout.first, null);
        addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void hideSplash() {
        // The view hierarchy may only be changed on the UI thread, so the removal is posted there
        // whatever thread calls hideSplash.
        NativeProxy._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first run clears the field, so any repeated call finds null and does
                // nothing.
                if (splash != null) {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                    splash = null;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Each forwarder below lets the base class handle the event first, then calls the
        // NativeProxy method for that event exactly once.
        super.onStart();
        NativeProxy.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NativeProxy.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeProxy.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NativeProxy.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NativeProxy.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NativeProxy.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NativeProxy.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NativeProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NativeProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // NativeProxy decides about leaving, so the activity's own back handling is not called.
        NativeProxy.onBackPressed();
    }
}
