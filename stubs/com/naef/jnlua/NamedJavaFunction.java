// Replacement for the Lua binding's NamedJavaFunction (no registry serves it), over LuaJ.
package com.naef.jnlua;

/**
 * A JavaFunction with the name that LuaState.register stores it under.
 */
public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
