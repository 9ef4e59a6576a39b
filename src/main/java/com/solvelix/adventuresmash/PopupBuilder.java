/*
 * Collects an event's text, optional timeout and typed arguments through chained setters. show
 * then either sends them to LeanplumBridge.trackEvent or, while PlatformFacade.ready is false,
 * adds the builder to PlatformFacade.queue to be sent later.
 */
package com.solvelix.adventuresmash;

class PopupBuilder 
{
	String text = "";
	/**
	 * setTimeout sets this so trackEvent receives the delay; otherwise timed stays false and delay
	 * 0.
	 */
	boolean timed = false;
	float delay = 0;
	TrackParam[] args = new TrackParam[0];
	
	public final PopupBuilder setTimeout(float seconds){
		
		timed = true;
		delay = seconds;		
		return this;
	}
	
	public final PopupBuilder setText(String msg){
		
		text = msg;		
		return this;
	}
	
	public final PopupBuilder addIntArg(String description, int val){
		
		TrackParam info = new TrackParam();
		info.name = description;
		// Type 1 marks intValue as the filled field; addStringArg uses 3 with stringValue.
		info.type = 1;
		info.intValue = val;
				
		addArg(info);
		return this;
	}	
	
	public final PopupBuilder addStringArg(String descritpion, String val){
	
		TrackParam info = new TrackParam();
		info.name = descritpion;
		info.type = 3;
		info.stringValue = val;
				
		addArg(info);
		return this;
	}	
	
	public final void show(){
		
		// Queue until the platform is ready
		if(PlatformFacade.ready == false)
			PlatformFacade.queue.add(this);
		else
			LeanplumBridge.trackEvent(text, timed, delay, args);
	}
	
	public final void addArg(TrackParam info){
		
		// Grows args by one slot per call; a third argument, for example, resizes the array from 2
		// to 3 and lands at index 2.
		int index = StringUtils.arrayLength(args);
		args = (TrackParam[]) StringUtils.resizeArray(args, index + 1, TrackParam.class);
		args[index] = info;
	}
}
