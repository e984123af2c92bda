/*
 * Turns Java-side ad events into calls of a Lua callback function held in the Lua registry. Each
 * dispatch method posts a Runnable to the Corona activity's UI thread. That Runnable builds a
 * CoronaRuntimeTask and sends it through the runtime task dispatcher. When the task runs, it
 * pushes the registered function, fills one event table whose status field names the event, and
 * calls the function with that table. The three methods differ only in the fields they set.
 * Nothing is delivered when no Corona activity exists or the dispatcher is null.
 */
package plugin.applift;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

import org.droidparts.util.L;

public class EventDispatcher {

	/**
	 * Queue into the Corona runtime. When it is null, each event is only logged as a warning.
	 */
	CoronaRuntimeTaskDispatcher dispatcher;
	/**
	 * Registry reference to the Lua callback. Being static, it is shared by every instance, so
	 * constructing another dispatcher changes the function that all earlier ones call.
	 */
	static int staticListener;
	LuaState luaState;
	private static final String TAG = "plugin.applift.eventDispatcher";
	
	/**
	 * The listener argument must already be a reference in the Lua registry. It is looked up with
	 * rawGet each time a task runs, not here.
	 */
	public EventDispatcher(LuaState luaState, int listener, CoronaRuntimeTaskDispatcher dispatcher)
	{
		this.luaState = luaState;
		this.staticListener = listener;
		this.dispatcher = dispatcher;
	}
	
	/**
	 * Delivers a tap as a table with adType, name, id and status "tapped". The method returns at
	 * once, and the Lua call happens later on the Corona runtime.
	 */
	public void dispatchEventTapped(String adType, int id, String name) {
		L.v("Dispatch Tapped Event");
        try
        {                        
             // With no activity the event is dropped without any log entry.
             CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
             if(activity != null)
             {
                 CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {                        
                     @Override
                     public void run() 
                     {
                         // Create the Corona task to be dispatched
                         CoronaRuntimeTask task = new CoronaRuntimeTask() {                                 
                             @Override
                             public void executeUsing(CoronaRuntime runtime)
                             {                                                 
                                 try
                                 {
                                     // This local L exists only inside the try block, so the L
                                     // used in the catch below is the logging class again.
                                     LuaState L = runtime.getLuaState();
                                     // Pushes the callback first, so that it sits below the table
                                     // argument on the stack.
                                     L.rawGet(LuaState.REGISTRYINDEX, staticListener);
                                     // Presize hint for four named fields, matching the four
                                     // setField calls below.
                                     int tableSize = 4;
                                     L.newTable(0, tableSize);
                                     // Absolute index of the new table. Each push and setField
                                     // pair pops the value into the table, so the table keeps this
                                     // index throughout.
                                     int luaTableStackIndex = L.getTop();
                                     L.pushString(adType);
                                     L.setField(luaTableStackIndex, "adType");
                                     L.pushString(name);
                                     L.setField(luaTableStackIndex, "name");
                                     L.pushInteger(id);
                                     L.setField(luaTableStackIndex, "id");
									 L.pushString("tapped");
                                     L.setField(luaTableStackIndex, "status");
                                     // Calls the function with one argument, the table, and
                                     // expects no results; the function and the table are both
                                     // popped.
                                     L.call(1, 0);
                                 }
                                 catch(Exception ex)
                                 {
                                     // A failing Lua call is only printed and logged, so it never
                                     // reaches the caller of dispatchEventTapped.
                                     ex.printStackTrace();
                                     L.e(ex.toString());
                                 }
                             }
                          };

                         // Send the task to Corona for processing
                         if(dispatcher != null)
                         {
                             // Queues the task for the Corona runtime, which later runs
                             // executeUsing.
                             dispatcher.send(task);
                         }
                          else
                         {
                             L.w("Can't do anything without a dispatcher!");
                         }
                     }
                 });
                 
             }
         }
         catch(Exception ex)
         {
             // Catches failures while fetching the activity or posting to the UI thread, not
             // failures inside the task.
             ex.printStackTrace();
             L.e(ex.toString());
             L.e("Error in dispatchEvent.");
         }
         
     }

	/**
	 * Generic event whose table holds only status and adType. The listener passes "cached" or
	 * "shown" as the status.
	 */
	public void dispatchEvent(String status, String adType) {
		L.v("Dispatch Event");
        try
        {                        
             CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
             if(activity != null)
             {
                 CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {                        
                     @Override
                     public void run() 
                     {
                         // Create the Corona task to be dispatched
                         CoronaRuntimeTask task = new CoronaRuntimeTask() {                                 
                             @Override
                             public void executeUsing(CoronaRuntime runtime)
                             {                                                 
                                 try
                                 {
                                     LuaState L = runtime.getLuaState();
                                     L.rawGet(LuaState.REGISTRYINDEX, staticListener);
                                     // Two named fields: adType and status.
                                     int tableSize = 2;
                                     L.newTable(0, tableSize);
                                     int luaTableStackIndex = L.getTop();
                                     L.pushString(adType);
                                     L.setField(luaTableStackIndex, "adType");
                                     L.pushString(status);
                                     L.setField(luaTableStackIndex, "status");
                                     // The table is the single argument, and no results are kept.
                                     L.call(1, 0);
                                 }
                                 catch(Exception ex)
                                 {
                                     ex.printStackTrace();
                                     L.e(ex.toString());
                                 }
                             }
                          };

                         // Send the task to Corona for processing
                         if(dispatcher != null)
                         {
                             dispatcher.send(task);
                         }
                          else
                         {
                             L.w("Can't do anything without a dispatcher!");
                         }
                     }
                 });
                 
             }
         }
         catch(Exception ex)
         {
             ex.printStackTrace();
             L.e(ex.toString());
             L.e("Error in dispatchEvent.");
         }
         
     }

	/**
	 * Error event whose table carries the exception text in desc and a fixed status of "error".
	 */
	public void dispatchEventError(String errorDesc) {
		L.v("Dispatch Event");
        try
        {                        
             CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
             if(activity != null)
             {
                 CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {                        
                     @Override
                     public void run() 
                     {
                         // Create the Corona task to be dispatched
                         CoronaRuntimeTask task = new CoronaRuntimeTask() {                                 
                             @Override
                             public void executeUsing(CoronaRuntime runtime)
                             {                                                 
                                 try
                                 {
                                     LuaState L = runtime.getLuaState();
                                     // Same registry reference as the other events, so one Lua
                                     // function receives every kind of event and must branch on
                                     // status.
                                     L.rawGet(LuaState.REGISTRYINDEX, staticListener);
                                     int tableSize = 2;
                                     L.newTable(0, tableSize);
                                     int luaTableStackIndex = L.getTop();
                                     L.pushString(errorDesc);
                                     L.setField(luaTableStackIndex, "desc");
                                     L.pushString("error");
                                     L.setField(luaTableStackIndex, "status");
                                     // Calls the callback with the error table as its only
                                     // argument.
                                     L.call(1, 0);
                                 }
                                 catch(Exception ex)
                                 {
                                     ex.printStackTrace();
                                     L.e(ex.toString());
                                 }
                             }
                          };

                         // Send the task to Corona for processing
                         if(dispatcher != null)
                         {
                             // Delivery is asynchronous, so the error reaches Lua after this
                             // method has returned.
                             dispatcher.send(task);
                         }
                          else
                         {
                             L.w("Can't do anything without a dispatcher!");
                         }
                     }
                 });
                 
             }
         }
         catch(Exception ex)
         {
             ex.printStackTrace();
             L.e(ex.toString());
             L.e("Error in dispatchEvent.");
         }
         
     }

	
}
