// Stand-in for the cocos2d-x engine's Lua-Java bridge. It keeps a retain count per Lua function id
// and "calls" a retained function by logging the id and the string that Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    private static final Map<Integer, Integer> retained = new HashMap<Integer, Integer>();

    public static void retainLuaFunction(int luaFunctionId) {
        Integer count = retained.get(luaFunctionId);
        retained.put(luaFunctionId, count == null ? 1 : count + 1);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Integer count = retained.get(luaFunctionId);
        if (count == null || count == 1) {
            retained.remove(luaFunctionId);
        } else {
            retained.put(luaFunctionId, count - 1);
        }
    }

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        if (retained.containsKey(luaFunctionId)) {
            Log.i("Lua", "function " + luaFunctionId + " <- " + value);
        } else {
            Log.e("Lua", "function " + luaFunctionId + " is not retained, not called");
        }
    }
}
