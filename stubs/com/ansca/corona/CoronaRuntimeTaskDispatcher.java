// Stand-in for the Lua engine's task dispatcher (the engine is a host program, not rebuilt here).
package com.ansca.corona;

/**
 * Runs each task it is sent with its runtime, on the calling thread.
 */
public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public void send(CoronaRuntimeTask task) {
        task.executeUsing(runtime);
    }
}
