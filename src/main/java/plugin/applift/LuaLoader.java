package plugin.applift;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.applift.playads.PlayAds;
import com.applift.playads.api.PlayAdsType;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Entry point that Corona calls on require(). It registers init, show and cache, and listens to
 * runtime lifecycle events.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
    private static final String TAG = "plugin.applift";
    /**
     * Shared by all calls. init resets it and returns it to Lua; show and cache only ever set it
     * to false.
     */
    protected static boolean callResult = false;

    // This corona runtime task dispatcher allows us to communicate with
    // the Corona runtime.
    private static CoronaRuntimeTaskDispatcher fDispatcher = null;

    // This is the Lua registry ID from Lua's Registry that
    // points to a callback function.
    private static int fListener = CoronaLua.REFNIL;

    /**
     * init rewires the dispatcher of this single instance and adds it to PlayAds each time the
     * UI-thread step runs.
     */
    private final CoronaPlayAdsListener playAdsListener = new CoronaPlayAdsListener();

    /**
     * Constructor
     */
    public LuaLoader()
    {
        // Initialize member variables.
        fListener = CoronaLua.REFNIL;

        // Set up this plugin to listen for Corona runtime events.
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Registers this plugin's functions into Lua.
     *
     * @param L A reference to the Lua state that the require() function was called from.
     *
     * @return Returns the number of values that the require() function will return.
     */
    @Override
    public int invoke( LuaState L )
    {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            	new InitWrapper(),
            	new ShowWrapper(),
            	new CacheWrapper()
        };
        // require passes the library name as argument 1. register leaves the library table on the
        // stack, and the return of 1 hands that table back.
        String libName = L.toString( 1 );
        L.register( libName, luaFunctions );

        return 1;
    }

    /**
     * Called after the Corona runtime has been initialized and is ready to load.
     *
     * @param runtime Reference to the CoronaRuntime object that has been loaded.
     */
    @Override
    public void onLoaded( CoronaRuntime runtime )
    {
        // get a reference to the dispatcher
        fDispatcher = new CoronaRuntimeTaskDispatcher( runtime );
    }

    /**
     * Called just after the Corona runtime has executed main.lua.
     * 
     * @param runtime Reference to the CoronaRuntime object that has been started.
     */
    @Override
    public void onStarted( CoronaRuntime runtime )
    {
        // get a reference to the dispatcher
        fDispatcher = new CoronaRuntimeTaskDispatcher( runtime );
    }

    /**
     * Called just after the Corona runtime has been suspended.
     * 
     * @param runtime Reference to the CoronaRuntime object that has been suspended.
     */
    @Override
    public void onSuspended( CoronaRuntime runtime )
    {
    }

    /**
     * Called just after the Corona runtime has been resumed after a suspend.
     *
     * @param runtime Reference to the CoronaRuntime object that has been resumed.
     */
    @Override
    public void onResumed( CoronaRuntime runtime )
    {
    }

    /**
     * Called just before the Corona runtime terminates.
     *
     * @param runtime Reference to the CoronaRuntime object that is being terminated.
     */
    @Override
    public void onExiting( CoronaRuntime runtime )
    {
        // Remove the Lua listener reference.
        CoronaLua.deleteRef( runtime.getLuaState(), fListener );
        // Reset so that a later init or onExiting does not use the deleted ref.
        fListener = CoronaLua.REFNIL;

        // Set the dispatcher to null as the Corona runtime will no longer accept
        // any messages.
        fDispatcher = null;
    }

    /**
     * Lua signature is init(appId, appSecret, listener). It needs exactly three arguments. A
     * format error returns no values; otherwise one boolean is returned.
     */
    public int init( LuaState L ) {
    	callResult = false;
        try
        {
             CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
             
             Log.d( TAG, "LuaLoader(AppLift) Init" );
             
             // Get the index to the top of the Lua stack. The stack index will tell us how many parameters were passed in.
             int nextParameter = L.getTop();
             int expectedParameters = 3;

             // Arguments are read from the top down (listener at 3, appSecret at 2, appId at 1),
             // popping each one so the top always names the next.
             if( nextParameter != expectedParameters) {
                 Log.e( TAG, "[init]: incorrect format. init(appId, appSecret, listener)" );
                 return 0;
             }
             
             // Get the Lua listener
             if ( L.isFunction( nextParameter ) ) {
                 // correct format. Get callback
                 fListener = CoronaLua.newRef( L, nextParameter );
                 // pop this parameter off the stack to simplify calculation of index
                 L.pop( 1 ); 
                 // After the pop, index 2, the appSecret, is on top.
                 nextParameter--;
             } else {
                 // incorrect format Log Error
                 Log.e( TAG, "[init]: incorrect format - listener. init(appId, appSecret, listener)" );
                 return 0;
             }
             
             // Get the app secret
             if ( L.isString( nextParameter ) ) {
                 // correct format. Retrieve the appSecret
                 // index 2 is the appSecret
            	 final String appSecret = L.toString( nextParameter );
            	 // pop this parameter off the stack to simplify calculation of index
                 L.pop( 1 );
                 // After the pop, index 1, the appId, is on top.
                 nextParameter--;
                 
                 // get the app Id
                 if ( L.isNumber( nextParameter ) ) {
                     // correct format. Retrieve the appId
                     // index 1 is the appId
                	 final int appId = L.toInteger( nextParameter );
                     // pop this parameter off the stack to simplify calculation of index
                     L.pop(1);
                     
                     // Initialize the AppLift
                     if ( appId != 0 ) {
                         try {
                        	 if (activity !=null) {
                                    // This runs asynchronously, so the boolean init returns says
                                    // nothing about whether PlayAds.init succeeded.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() 
                                        {     
                        					// Captures fListener and fDispatcher as they are when
                        					// the Runnable runs. fDispatcher is set in
                        					// onLoaded/onStarted; if it is still null, every event
                        					// is dropped with a warning.
                        					EventDispatcher eventDispatcher = new EventDispatcher(L, fListener, fDispatcher);
                        					// The dispatcher is wired before addListener, so a
                        					// callback never sees a null dispatcher.
                        					playAdsListener.setEventDispatcher(eventDispatcher);
                        					PlayAds.init(activity.getApplicationContext(), appId, appSecret);
                        					PlayAds.addListener(playAdsListener);
                                        }
                                    });
                                    callResult = true;
                         	} else {
                         		Log.e(TAG,"Can't init AppLift without activity.");
                         	}
                        } catch (Exception aex) {
                            aex.printStackTrace();
                            Log.e(TAG, "Error Initializing AppLift.");
                            Log.e(TAG, aex.toString());
                        }
                     } else {
                         // AppLift needs a valid appId.
                         Log.i( TAG, "LuaLoader(AppLift) needs an appId." );
                         callResult = false;
                     }
                 } else {
                     // incorrect format Log Error
                     Log.e( TAG, "[init]: incorrect format - appId. init(appId, appSecret, listener)" );
                     return 0;
                 }
             } else {
                 // incorrect format Log Error
                 Log.e( TAG, "[init]: incorrect format - appSecret. init(appId, appSecret, listener)" );
                 return 0;
             }
        }
        catch(Exception ex)
        {
             ex.printStackTrace();
             Log.e( TAG, ex.toString() );
             Log.e(TAG, "Exception in LuaLoader(AppLift) init");
             callResult = false;
        }
        
        // Return the result of the function.
        L.pushBoolean( callResult );

        // Returns the result to Lua.
        return 1;
    }

	/**
	 * Exact, case-sensitive match on the PlayAdsType constant names. Any other name returns null.
	 */
	public PlayAdsType getAdType(String name) {
	    PlayAdsType adType = null;
		if (name.equals("GIFT_SCREEN"))	    
	    {
	    	adType = PlayAdsType.GIFT_SCREEN;
	    }
	    else if (name.equals("SCRATCH_SCREEN"))
	    {
	    	adType = PlayAdsType.SCRATCH_SCREEN;
	    }
	    else if (name.equals("GAME_LIST"))
	    {
	    	adType = PlayAdsType.GAME_LIST;
	    }
	    else if (name.equals("SLOT_MACHINE"))
	    {
	    	adType = PlayAdsType.SLOT_MACHINE;
	    }
	    else if (name.equals("MEMORY_GAME"))
	    {
	    	adType = PlayAdsType.MEMORY_GAME;
	    }
	    else if (name.equals("COVER_FLOW"))
	    {
	    	adType = PlayAdsType.COVER_FLOW;
	    }
	    else if (name.equals("LIGHT_WEIGHT"))
	    {
	    	adType = PlayAdsType.LIGHT_WEIGHT;
	    }	
		return adType;    
	}

	public int show(LuaState L) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();		
		if ( activity == null ) {
            callResult = false;
        } else {
        	// Argument 1, an ad type name, is optional.
        	int nextParameter = L.getTop();
        	String adTypeString = null;
        	if ( nextParameter > 0 ) {
        		// checkString raises a Lua error if argument 1 cannot be read as a string. That
        		// makes null here mean only that no argument was given.
        		adTypeString = L.checkString(1);
        	}
        	if (adTypeString == null) {
            	activity.runOnUiThread(new Runnable() {
                    public void run() {
            			// With no argument, PlayAds chooses what to show.
            			PlayAds.show(activity);
                    }});
        	} else {
        		final PlayAdsType playAdsType = getAdType(adTypeString);
		        if (playAdsType != null)   {
	            	activity.runOnUiThread(new Runnable() {
	                    public void run() {
			        		PlayAds.show(activity, playAdsType);
	                    }});
			      } else {
		        	Log.e(TAG, "Unknown ad type " + adTypeString);
		        	callResult = false;
		        }
		    }
        }
		// Returns no values to Lua. Failures show up only in the log.
		return 0;
	}

	/**
	 * Same argument rules as show. With no argument, PlayAds.cache() is called without a type.
	 */
	public int cache(LuaState L) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if ( activity == null ) {
			callResult = false;
			return 0;
		}
		int nextParameter = L.getTop();
		String adTypeString = null;
		if ( nextParameter > 0 ) {
			adTypeString = L.checkString(1);
		}
		if (adTypeString == null) {
	    	activity.runOnUiThread(new Runnable() {
	            public void run() {
	            	PlayAds.cache();
	            }});	     
		} else {
			final PlayAdsType playAdsType = getAdType(adTypeString); 
		    if (playAdsType != null)   {
		    	activity.runOnUiThread(new Runnable() {
		            public void run() {
			    		PlayAds.cache(playAdsType);
		            }});
		      } else {
		        	Log.e(TAG, "Unknown ad type " + adTypeString);
		        	callResult = false;
		        }
		    }
		// Returns no values to Lua, as show does.
		return 0;
	}
    
	
	/**
	 * An inner class (not static) so that each wrapper calls the methods of the loader that
	 * registered it.
	 */
	private class InitWrapper implements NamedJavaFunction {
        @Override
        public String getName(){
            return "init";
        }
        @Override
        public int invoke( LuaState L ) {
            return init( L );
        }
    }
	
    private class ShowWrapper implements NamedJavaFunction {
        @Override
        public String getName(){
            return "show";
        }
        @Override
        public int invoke( LuaState L ) {
            return show( L );
        }
    }
    
    private class CacheWrapper implements NamedJavaFunction {
        @Override
        public String getName(){
            return "cache";
        }
        @Override
        public int invoke( LuaState L ) {
            return cache( L );
        }
    }
}
