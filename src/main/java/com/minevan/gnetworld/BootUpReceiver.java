/*
 * When a broadcast arrives, starts the main activity in a new task if the "autoboot" preference is
 * true.
 */
package com.minevan.gnetworld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    	// Defaults to false, so a missing or unreadable preference never launches the activity.
    	boolean autoboot = false;

    	try{autoboot = prefs.getBoolean("autoboot",false);}
      catch(Exception e){}

    	if(autoboot){
    		try{
    			Intent i = new Intent(context,GNetWorldMainActivity.class);
    			// A receiver's context is not an activity, so starting one from it requires
    			// FLAG_ACTIVITY_NEW_TASK.
    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			context.startActivity(i);
    		}
        catch(Exception e){}

    	}
    }

}
