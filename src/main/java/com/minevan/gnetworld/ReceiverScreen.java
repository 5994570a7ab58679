package com.minevan.gnetworld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class ReceiverScreen extends BroadcastReceiver {
	  public static boolean isScreenOn = true;
	  public static  PowerManager.WakeLock wlrise;
	 
	  @Override
	  public void onReceive(Context context, Intent intent) 
	  {
	    // Screen off takes a dim wake lock with ACQUIRE_CAUSES_WAKEUP, which turns the screen back
	    // on.
	    if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
	    {
	    	try
	    	{
	    	isScreenOn = false;
	  		 wlrise = GNetWorldMainActivity.pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP , "tag");
	         wlrise.acquire();
	    	}
	    	catch (Exception e) {}
	    }
	    else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
	    {
	    	try
	    	{
	        isScreenOn = true;
	        // Released only when held, so repeated screen-on broadcasts do nothing.
	        if(wlrise.isHeld())
	  		{
	  			  wlrise.release();
	  		}
	    	}
	    	catch (Exception e)
	    	{
	    	}
	    }
	  }
	  public void ShowMessageOnLockScreen()
	  {
	  }
}
