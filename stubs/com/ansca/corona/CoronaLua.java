// Stand-in for the Lua engine's Lua helpers (the engine is a host program, not rebuilt here).
package com.ansca.corona;

import com.naef.jnlua.LuaState;

/**
 * References to Lua values kept in the Lua registry.
 */
public class CoronaLua {
    public static final int REFNIL = -1;

    /** Keeps the value at index in the registry and returns its reference. */
    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        if (ref != REFNIL) {
            L.unref(LuaState.REGISTRYINDEX, ref);
        }
    }
}
