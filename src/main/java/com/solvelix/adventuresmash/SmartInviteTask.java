/*
 * Opens a GetSocial smart-invite view from the four strings given at construction. An empty string
 * leaves that setting untouched, and when all four are empty the view is shown unchanged. Text and
 * subject are copied onto the builder. Referral data is parsed from JSON into a string map before
 * the view is shown. The title is only checked for emptiness and is never passed to the builder.
 */
package com.solvelix.adventuresmash;

import im.getsocial.sdk.core.UI.builder.SmartInviteViewBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class SmartInviteTask implements Runnable {
	final String title;
	final String text;
	final String subject;
	final String referralData;
	
	SmartInviteTask( String title, String text, String subject, String referralData ) {
		this.title = title;
		this.text = text;
		this.subject = subject;
		this.referralData = referralData;
	}
	
	@Override
	public void run() {                     
		// Every field must be non-null, since length() on a null string throws here before
		// anything is shown.
		if( this.title.length() <= 0 && this.text.length() <= 0 && this.subject.length() <= 0 && this.referralData.length() <= 0 ) {                   
			GetSocialBridge.getSocial.createSmartInviteView().show();
		}
		else {
			// Each setting is applied only when its string is non-empty, so "" keeps the view's
			// own default for that field.
			SmartInviteViewBuilder inviteDialog = GetSocialBridge.getSocial.createSmartInviteView();
			if( this.text.length() > 0 )
				inviteDialog.setText( this.text );
			if( this.subject.length() > 0 )
				inviteDialog.setSubject( this.subject );
			if( this.referralData.length() > 0 ) {
				try {
					Map<String, String> dataPairs=new HashMap<String, String>();
					// referralData must be a JSON object. String values are kept as they are,
					// Integer, Long, Float and Double values as their text, and every other value type is
					// dropped. Example: {"a":"x","b":2,"c":true} gives a=x, b=2.
					JSONObject obj = new JSONObject(referralData);
			        Iterator objKeys = obj.keys();
			        while (objKeys.hasNext()) {
			          String key = (String)objKeys.next();
			         Object objValue = obj.get(key);
			          if (objValue instanceof String) {
			        	  dataPairs.put(key, (String)objValue);
			          } else {
			        	  if ((objValue instanceof Integer) || (objValue instanceof Long) || (objValue instanceof Float) || (objValue instanceof Double)) {
			        		  dataPairs.put(key, objValue.toString());
			        	  }
			          }
			        }
			        // Only reached when the whole string parsed as a JSON object. A parse failure
			        // skips the referral data, but the dialog below still shows with the text and
			        // subject.
			        inviteDialog.setReferralData(dataPairs);
				} catch( JSONException e ) {
					//JSON not valid.
				}
			}
			inviteDialog.show();
		}
	}
}
