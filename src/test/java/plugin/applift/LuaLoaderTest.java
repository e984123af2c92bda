/*
 * Runs the plug-in from Lua as the engine would: each test builds a fresh runtime over the shared
 * globals, requires the module, then fires runtime events at the registered listeners and calls
 * the Lua functions. The Lua function listener appends each event table to events, so tests read
 * callbacks back in order through event and eventCount. Events only arrive after onStarted, which
 * is why startAndInit fires it before init.
 */
package plugin.applift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.applift.playads.PlayAds;
import com.applift.playads.api.PlayAdsType;
import com.naef.jnlua.LuaState;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the plug-in does, run from Lua through it as the engine joins it. Lua runs on the main thread
 * here, so what the plug-in posts to the UI thread runs at once.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    /**
     * The runtime's LuaState and every lua() chunk share these globals, so applift, events and
     * listener persist from chunk to chunk within a test.
     */
    private final Globals globals = JsePlatform.standardGlobals();
    private CoronaRuntime runtime;

    @Before
    public void setUp() {
        // The listener list is static, so without clearing it the listeners from earlier tests
        // would also be fired, and index 0 would not be the one this setUp's require adds.
        CoronaEnvironment.getRuntimeListeners().clear();
        // setup runs onCreate, which sets the activity that CoronaEnvironment.getCoronaActivity()
        // returns.
        Robolectric.buildActivity(CoronaActivity.class).setup();
        // The constructor appends the searcher that answers require 'plugin.applift' with a new
        // plugin.applift.LuaLoader, so it must run before the require chunk.
        runtime = new CoronaRuntime(new LuaState(globals));
        lua("applift = require 'plugin.applift'; events = {}; "
                + "function listener(event) events[#events + 1] = event end");
    }

    /**
     * Only the chunk's first return value comes back.
     */
    private LuaValue lua(String chunk) {
        return globals.load(chunk).call();
    }

    private void fire(Consumer<CoronaRuntimeListener> callback) {
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            callback.accept(listener);
        }
    }

    private void startAndInit() {
        fire(listener -> listener.onStarted(runtime));
        assertTrue(lua("return applift.init(1234, 'secret', listener)").toboolean());
    }

    /**
     * The field is pasted into Lua source; if events[index] is nil, indexing it raises a LuaError.
     */
    private String event(int index, String field) {
        return lua("return events[" + index + "]." + field).tojstring();
    }

    private int eventCount() {
        return lua("return #events").toint();
    }

    @Test
    public void loadGivesTheFunctionsAndListensToTheRuntime() {
        assertEquals("function function function", lua("return type(applift.init) .. ' ' .. type(applift.show) .. ' ' .. type(applift.cache)").tojstring());
        assertTrue(CoronaEnvironment.getRuntimeListeners().get(0) instanceof LuaLoader);
    }

    @Test
    public void initWiresTheListenerAndCacheReportsTheType() {
        startAndInit();
        lua("applift.cache('SLOT_MACHINE')");
        assertEquals(1, eventCount());
        assertEquals("SLOT_MACHINE", event(1, "adType"));
        assertEquals("cached", event(1, "status"));
    }

    @Test
    public void initRejectsBadArguments() {
        fire(listener -> listener.onStarted(runtime));
        for (String call : new String[] { "'secret', listener", "1, 1234, 'secret', listener", "1234, 'secret', 'listener'",
                "1234, {}, listener", "'abc', 'secret', listener" }) {
            // select('#', ...) counts returned values, so 0 means init returned nothing at all,
            // unlike the app id 0 on the next line, which returns false.
            assertEquals(call, 0, lua("return select('#', applift.init(" + call + "))").toint());
        }
        assertEquals("false", lua("return tostring(applift.init(0, 'secret', listener))").tojstring());
        lua("applift.cache('GAME_LIST')");
        assertEquals(0, eventCount());
    }

    @Test
    public void cacheWithoutTypeCachesEveryTypeAndAnUnknownNameNone() {
        startAndInit();
        // Names match case-sensitively, so 'Gift_Screen' caches nothing.
        lua("applift.cache('Gift_Screen')");
        assertEquals(0, eventCount());
        lua("applift.cache()");
        assertEquals(PlayAdsType.values().length, eventCount());
        for (PlayAdsType type : PlayAdsType.values()) {
            assertEquals(type.name(), event(type.ordinal() + 1, "adType"));
        }
    }

    @Test
    public void showShowsACachedTypeAndReportsOneNotCached() {
        startAndInit();
        // Event 1 is cached and event 2 shown; show removes the type from the cached set, so the
        // second show gives error event 3, and 'cover_flow' adds no event, leaving 3.
        lua("applift.cache('COVER_FLOW'); applift.show('COVER_FLOW'); applift.show('COVER_FLOW'); applift.show('cover_flow')");
        assertEquals(3, eventCount());
        assertEquals("shown", event(2, "status"));
        assertEquals("COVER_FLOW", event(2, "adType"));
        assertEquals("error", event(3, "status"));
        assertTrue(event(3, "desc").contains("COVER_FLOW"));
        assertTrue(lua("return events[3].adType").isnil());
        // Event 4 is MEMORY_GAME cached, and show() without a type shows the type cached first,
        // giving event 5.
        lua("applift.cache('MEMORY_GAME'); applift.show()");
        assertEquals("shown", event(5, "status"));
    }

    @Test
    public void aTapOnThePromoReachesTheListener() {
        startAndInit();
        lua("applift.cache('LIGHT_WEIGHT'); applift.show('LIGHT_WEIGHT')");
        // The tap reports a promo of the last shown type, so it is event 3, after cached and
        // shown.
        PlayAds.tap(42, "Promo");
        assertEquals("LIGHT_WEIGHT Promo 42 tapped", event(3, "adType") + " " + event(3, "name") + " " + event(3, "id") + " " + event(3, "status"));
    }

    @Test
    public void withoutADispatcherEventsAreDropped() {
        // Statics outlive a test, so a start and an exit drop the dispatcher that a new process lacks.
        fire(listener -> listener.onStarted(runtime));
        fire(listener -> listener.onExiting(runtime));
        assertTrue(lua("return applift.init(1234, 'secret', listener)").toboolean());
        lua("applift.cache('GIFT_SCREEN')");
        assertEquals(0, eventCount());
    }

    @Test
    public void afterExitingEventsNoLongerReachTheListener() {
        startAndInit();
        fire(listener -> listener.onExiting(runtime));
        lua("applift.cache('SCRATCH_SCREEN')");
        assertEquals(0, eventCount());
    }

    @Test
    public void getAdTypeMatchesTheExactNamesOnly() {
        // getAdType is called directly on a new loader, with no runtime or Lua involved.
        LuaLoader loader = new LuaLoader();
        for (PlayAdsType type : PlayAdsType.values()) {
            assertEquals(type, loader.getAdType(type.name()));
        }
        assertNull(loader.getAdType("gift_screen"));
        assertNull(loader.getAdType("GIFT_SCREEN "));
    }
}
