package plugin.applift;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.applift.playads.PlayAds;
import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Globals;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: plays the engine's part and runs the Lua file named by -Dmain.lua (see README).
 * Surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    @Test
    public void run() throws Throwable {
        Robolectric.buildActivity(CoronaActivity.class).setup();
        Globals globals = JsePlatform.standardGlobals();
        CoronaRuntime runtime = new CoronaRuntime(new LuaState(globals));
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onLoaded(runtime);
        }
        // The engine runs Lua off the UI thread.
        Throwable[] failure = new Throwable[1];
        Thread lua = new Thread(() -> {
            try {
                globals.loadfile(System.getProperty("main.lua")).call();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        lua.start();
        lua.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onStarted(runtime);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The user taps a promo in the ad last shown.
        PlayAds.tap(1, "Example promo");
        shadowOf(Looper.getMainLooper()).idle();
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onExiting(runtime);
        }
    }
}
