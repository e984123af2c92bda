// Replacement for the Lua binding's LuaState (no registry serves it): a Lua stack over one LuaJ
// Globals, with only the members that the plug-in and the engine stand-in call.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * Lua's stack: index 1 is the bottom of the current frame, -1 its top. Each call from Lua into a
 * JavaFunction gets a frame of its own that holds the call's arguments.
 */
public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals;
    private final LuaTable registry = new LuaTable();
    private int lastRef = 0;
    private List<LuaValue> stack = new ArrayList<LuaValue>();

    public LuaState(Globals globals) {
        this.globals = globals;
    }

    public Globals getGlobals() {
        return globals;
    }

    /**
     * A Lua function that calls the given JavaFunction in a new frame and returns the values that
     * it leaves on top.
     */
    public LuaFunction toFunction(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<LuaValue>();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        stack.add(args.arg(i));
                    }
                    int count = function.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[count]));
                } finally {
                    stack = caller;
                }
            }
        };
    }

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        return stack.get(index > 0 ? index - 1 : stack.size() + index);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    public int getTop() {
        return stack.size();
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            popValue();
        }
    }

    public void pushBoolean(boolean b) {
        stack.add(LuaValue.valueOf(b));
    }

    public void pushString(String s) {
        stack.add(LuaValue.valueOf(s));
    }

    public void pushInteger(int n) {
        stack.add(LuaValue.valueOf(n));
    }

    public void pushValue(int index) {
        stack.add(value(index));
    }

    public boolean isFunction(int index) {
        return value(index).isfunction();
    }

    /** True for strings and numbers, as in Lua. */
    public boolean isString(int index) {
        return value(index).isstring();
    }

    /** True for numbers and numeric strings. */
    public boolean isNumber(int index) {
        return value(index).isnumber();
    }

    public int toInteger(int index) {
        return value(index).toint();
    }

    /** The string or number at index as a string, else null. */
    public String toString(int index) {
        LuaValue v = value(index);
        return v.isstring() ? v.tojstring() : null;
    }

    /** As toString, but raises a Lua error naming the argument when it is not a string. */
    public String checkString(int index) {
        LuaValue v = value(index);
        if (!v.isstring()) {
            LuaValue.argerror(index, "string expected, got " + v.typename());
        }
        return v.tojstring();
    }

    public void newTable(int arrayCount, int recordCount) {
        stack.add(new LuaTable(arrayCount, recordCount));
    }

    /** Pops the value on top and sets it as field key of the table at index. */
    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, popValue());
    }

    /** Pushes the value under key in the table at index, without metamethods. */
    public void rawGet(int index, int key) {
        stack.add(value(index).rawget(key));
    }

    /** Pops the value on top and keeps it in the table at index under a fresh integer key. */
    public int ref(int index) {
        value(index).rawset(++lastRef, popValue());
        return lastRef;
    }

    public void unref(int index, int reference) {
        value(index).rawset(reference, LuaValue.NIL);
    }

    /**
     * Pops the function and its argCount arguments, calls it and pushes returnCount results.
     */
    public void call(int argCount, int returnCount) {
        LuaValue[] args = new LuaValue[argCount];
        for (int i = argCount - 1; i >= 0; i--) {
            args[i] = popValue();
        }
        Varargs results = popValue().invoke(args);
        for (int i = 1; i <= returnCount; i++) {
            stack.add(results.arg(i));
        }
    }

    /**
     * Makes a table of the functions under their names, stores it as package.loaded[name] and
     * leaves it on the stack.
     */
    public void register(String name, NamedJavaFunction[] functions) {
        LuaTable library = new LuaTable();
        for (NamedJavaFunction function : functions) {
            library.set(function.getName(), toFunction(function));
        }
        globals.get("package").get("loaded").set(name, library);
        stack.add(library);
    }
}
