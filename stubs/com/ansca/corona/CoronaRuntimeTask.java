// Stand-in for the Lua engine's runtime task (the engine is a host program, not rebuilt here).
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
