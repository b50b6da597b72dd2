/*
 * Stand-in for the Cocos2d-x Lua bridge. No Lua engine runs here: a call to a Lua global
 * function is kept as the last value that function received, where the game (or a test) reads it.
 */
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {

	private static final Map<String, String> luaGlobals = new HashMap<String, String>();

	public static synchronized int CallLuaGlobalFunctionWithStringReturnInt(String luaFunctionName, String value) {
		luaGlobals.put(luaFunctionName, value);
		return 0;
	}

	public static synchronized String lastValueOf(String luaFunctionName) {
		return luaGlobals.get(luaFunctionName);
	}
}
