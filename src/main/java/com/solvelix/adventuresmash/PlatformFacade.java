/*
 * Routes calls to LeanplumBridge, passing each JsonObject record as its JSON string or as an empty
 * string when null, and reading settings with caller-given defaults. It also keeps the ready flag
 * and event queue that PopupBuilder.show checks. init resets both, and shutdown(true) marks the
 * bridge ready, sends every queued builder, then calls the listener stored by showAlert.
 */
package com.solvelix.adventuresmash;

class PlatformFacade 
{
	static boolean ready;
	/**
	 * Null until init runs; PopupBuilder.show adds to it while ready is false.
	 */
	static ClearableArray queue;
	static IndexProvider listener;
	
	public static int showNotice(String serverKey, JsonObject record){
	
		if(record != null)
			LeanplumBridge.setUserAttributes(serverKey, record.toJsonString());
		else
			LeanplumBridge.setUserAttributes(serverKey, "");
		
		return 0;
	}
	
	public static void showMessage(String msg){
		
		LeanplumBridge.trackEvent(msg, false, 0, new TrackParam[0]);
	}
	
	public static int getIntSetting(String leankeyServer, int default_val){
		
		return LeanplumBridge.getVariableInt(leankeyServer, default_val);
	}
	
	public static String getStringSetting(String leankeyServer, String default_val){
		
		return LeanplumBridge.getVariableString(leankeyServer, default_val);
	}
	
	public static void showDialog(String msg, String level, String desc, String path)
	{
		LeanplumBridge.recordDeviceEvent(msg, level, desc, path);
	}
	
	/**
	 * Only a true flag does anything. ready is set before the loop, so each queued show goes
	 * straight to LeanplumBridge.trackEvent instead of being queued again.
	 */
	public static void shutdown(boolean flow){
	
		int i;
		
		if(flow){
		
			ready = true;			
			int count = queue.size();
			
			if(count != 0){
	
				// Send the queued events
				for(i = 0; i < count; i++){
					queue.get(i).show();
				}
	
				queue.clear();
			}
			
			if(listener != null){
				listener.getIndex();
			}
		}
	}
	
	public static void showShare(boolean onOff, String imageUrl, String shareMsg, String leankeyShare, JsonObject jsonrec){
		
		// Starts each setup with ready false and a new empty queue, so later popups wait for
		// shutdown(true).
		init(false);
		
		// A non-empty share key is dropped when MiscUtils.isOnline() is true.
		if((leankeyShare.length() != 0) && MiscUtils.isOnline())
			leankeyShare = "";
		
		if(jsonrec != null)
			LeanplumBridge.setupLeanplum(onOff, imageUrl, shareMsg, leankeyShare, jsonrec.toJsonString());
		else
			LeanplumBridge.setupLeanplum(onOff, imageUrl, shareMsg, leankeyShare, "");
	}
	
	public static void showAlert(String serverKey, JsonObject jsonRec, IndexProvider listener2){
		
		// Kept so shutdown(true) can call its getIndex once the bridge is ready.
		listener = listener2;
		
		if(jsonRec != null)
			LeanplumBridge.startLeanplum(serverKey, jsonRec.toJsonString());
		else
			LeanplumBridge.startLeanplum(serverKey, "");		
	}
	
	public static PopupBuilder newPopup(String msg){
		
		PopupBuilder popup = new PopupBuilder();
		return popup.setText(msg);
	}

	/**
	 * Events shown before the platform is ready wait in queue until shutdown(true) flushes them.
	 */
	static void init(boolean readyIn){
		ready = readyIn;
		queue = new ClearableArray().self();
	}

}
