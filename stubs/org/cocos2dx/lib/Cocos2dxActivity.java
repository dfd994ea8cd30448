// Stand-in for the cocos2d-x engine's activity: no GL view or renderer. Work that the engine would
// queue on its GL thread is posted to the main thread instead.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
