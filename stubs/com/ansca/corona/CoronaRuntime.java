// Stand-in for the Lua engine's runtime (the engine is a host program, not rebuilt here).
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

/**
 * Holds the game's Lua state. As the engine does, require "a.b" in it is answered by a new
 * a.b.LuaLoader, which is called with the module name as argument 1.
 */
public class CoronaRuntime {
    private final LuaState luaState;

    public CoronaRuntime(final LuaState L) {
        luaState = L;
        LuaTable searchers = (LuaTable) L.getGlobals().get("package").get("searchers");
        searchers.insert(searchers.length() + 1, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                String loader = name.tojstring() + ".LuaLoader";
                try {
                    return L.toFunction((JavaFunction) Class.forName(loader).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    return valueOf("\n\tno class '" + loader + "'");
                }
            }
        });
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
