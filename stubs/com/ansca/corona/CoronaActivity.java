// Stand-in for the Lua engine's activity (the engine is a host program, not rebuilt here).
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

/**
 * Once created, it is what CoronaEnvironment.getCoronaActivity() returns.
 */
public class CoronaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.coronaActivity = this;
    }
}
