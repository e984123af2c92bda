// Stand-in for the Lua engine's environment (the engine is a host program, not rebuilt here).
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the engine's activity and the runtime listeners, which the host part fires.
 */
public class CoronaEnvironment {
    static CoronaActivity coronaActivity;
    private static final List<CoronaRuntimeListener> runtimeListeners = new ArrayList<CoronaRuntimeListener>();

    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        runtimeListeners.add(listener);
    }

    public static List<CoronaRuntimeListener> getRuntimeListeners() {
        return runtimeListeners;
    }
}
