package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lua.platform.NativeProxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command: plays Lua's part. It launches AppActivity, then calls NativeProxy's public
 * static methods as listed in the file named by -Dcalls, one "method arg ..." a line, as the
 * engine's Lua-Java bridge does. Run: mvn -q test -Dtest=LuaHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHost {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            Object[] args = new Object[words.length - 1];
            Method method = null;
            for (Method candidate : NativeProxy.class.getMethods()) {
                if (candidate.getName().equals(words[0]) && candidate.getParameterCount() == args.length) {
                    method = candidate;
                }
            }
            if (method == null) {
                throw new NoSuchMethodException(words[0] + " with " + args.length + " arguments");
            }
            for (int i = 0; i < args.length; i++) {
                args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
            }
            System.out.println(">>> " + line.trim());
            Object result = method.invoke(null, args);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("<<< " + words[0] + (method.getReturnType() == void.class ? "" : " returned " + result));
        }
    }
}
