/*
 * Launches AppActivity through GameTestBase and checks onCreate and every forwarder against the
 * messages NativeProxy's SDK calls log under the SDK tag. The first test checks the start state:
 * the registered activity, one init request and the splash as the content view's only child. It
 * also checks that login is then sent as a login, not a second init. The second test drives the
 * whole lifecycle once and expects each SDK method exactly once.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.ViewGroup;

import org.cocos2dx.lua.platform.NativeProxy;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppActivityTest extends GameTestBase {
    @Test
    public void startSetsTheActivityInitialisesTheSdkAndShowsTheSplash() {
        // GameTestBase has already run onCreate through setup(), so these checks see its effects.
        assertSame(activity, NativeProxy._activity);
        assertEquals(1, logs("LingliuSdk", "init ").size());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // Ready after the SDK's init answer: login signs in instead of asking for init again.
        NativeProxy.login();
        assertEquals(1, logs("LingliuSdk", "login ").size());
        assertEquals(1, logs("LingliuSdk", "init ").size());
    }

    @Test
    public void everyLifecycleStepReachesTheSdkOnce() {
        // Clearing the log first means the counts below include only the steps of this test.
        ShadowLog.clear();
        // restart brings onRestart, onStart and onResume in turn, so outOnStart and outOnResume
        // are logged here once each after the clear.
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("again"));
        activity.onActivityResult(1, 2, null);
        activity.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0});
        controller.destroy();
        for (String member : new String[] {"outOnPause", "outOnStop", "outRestart", "outOnStart", "outOnResume",
                "outNewIntent", "outActivityResult", "onRequestPermissionsResult", "outDestroy"}) {
            assertEquals(member, 1, logs("LingliuSdk", member + " ").size());
        }
    }
}
