// Replacement for the Lua binding's JavaFunction (no registry serves it), over LuaJ.
package com.naef.jnlua;

/**
 * A Java function that Lua can call. It reads its arguments from the stack at 1..getTop() and
 * returns how many values, from the top of the stack, go back to Lua.
 */
public interface JavaFunction {
    int invoke(LuaState L);
}
