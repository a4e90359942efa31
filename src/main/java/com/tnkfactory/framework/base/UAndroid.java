/*
 * Static helpers called from Unity reach Android services through UnityPlayer.currentActivity.
 * They cover daily or custom-interval alarms delivered to AlarmReceiver, a full-screen HouseDialog
 * promotion, vibration patterns and the music-stream volume. Each scheduling call registers two
 * broadcasts with the same intent: an exact one-shot under request code 1 and an inexact repeating
 * one under request code 0. CancelAlarm cancels both codes. promotionDialog is the only shared
 * state and is touched only on the UI thread, where ShowPromotion keeps at most one dialog open.
 */
package com.tnkfactory.framework.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class UAndroid {

    /**
     * Holds the last dialog ShowPromotion built, so the next call can dismiss it before opening
     * another.
     */
    private static Dialog promotionDialog;
    
	///////////////////////////////////////////////////////////////////
	// Scheduler
    ///////////////////////////////////////////////////////////////////	
	
	// Scheduler
    public static void ScheduleAlarm(String alarmTitle, String alarmMessage) {

		Activity currentActivity = UnityPlayer.currentActivity;
		
        AlarmManager alarmManager = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(currentActivity, AlarmReceiver.class);
        i.putExtra("title", alarmTitle);
        i.putExtra("label", alarmMessage);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and overwrites its title
        // and label extras, so calling again updates the text and AlarmManager replaces the
        // earlier alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(currentActivity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // The exact first alarm has its own request code 1, so it doesn't replace the repeating one.
        PendingIntent first = PendingIntent.getBroadcast(currentActivity, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        
        // Example: called at 09:00, the exact alarm fires at 09:00 the next day, and the repeating
        // one starts around 09:00 the day after that and then recurs roughly daily.
        calendar.add(Calendar.DAY_OF_MONTH, 1); // 1day after
        
        if (alarmManager != null) {
        	
        	// The repeating alarm takes over a day after the exact first one below.
        	alarmManager.setInexactRepeating(
                     AlarmManager.RTC_WAKEUP,  
                     calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY,
                     AlarmManager.INTERVAL_DAY,  
                     pi );
        	
        	// Before API 19 set is already exact; from 19 it may be batched, so setExact is used;
        	// from API 23 setExactAndAllowWhileIdle also lets the alarm fire while the device is
        	// in Doze idle.
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), first);
        	} else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        		alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), first);
        	} else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT){
        		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), first);
        	}
        }   		
    	
    }

    // Scheduler
    public static void ScheduleAlarm(String alarmTitle, String alarmMessage, int triggerMinute, long intervalMilliSecond) {

		Activity currentActivity = UnityPlayer.currentActivity;
		
        AlarmManager alarmManager = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(currentActivity, AlarmReceiver.class);
        i.putExtra("title", alarmTitle);
        i.putExtra("label", alarmMessage);
        PendingIntent pi = PendingIntent.getBroadcast(currentActivity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent first = PendingIntent.getBroadcast(currentActivity, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        
        // Example: triggerMinute 30 and intervalMilliSecond 3600000 give a first alarm at now plus
        // 30 minutes and repeats starting about now plus 90 minutes, then hourly.
        calendar.add(Calendar.MINUTE, triggerMinute); // after N minute
        
        if (alarmManager != null) {
        	
        	// intervalMilliSecond is passed straight through; AlarmManager.INTERVAL_DAY is
        	// 86400000. The repeating alarm takes over one interval after the exact first one.
        	alarmManager.setInexactRepeating(
                     AlarmManager.RTC_WAKEUP,  
                     calendar.getTimeInMillis() + intervalMilliSecond,
                     intervalMilliSecond,
                     pi );
        	
        	// Same API-level split as the daily overload, applied to the one-shot alarm under
        	// request code 1.
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), first);
        	} else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        		alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), first);
        	} else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT){
        		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), first);
        	}
        }   		
    	
    }    
    
    // Scheduler
    public static void CancelAlarm() {
        Activity currentActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent(currentActivity, AlarmReceiver.class);
        // The intent must match the one used when scheduling (same component, request codes 0 and
        // 1) so cancel finds it; extras do not take part in the match.
        PendingIntent sender = PendingIntent.getBroadcast(currentActivity, 0, intent, 0);
        AlarmManager am = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);

       	if (sender != null && am != null) {
            am.cancel(sender);
            // Cancels the one-shot alarm as well; cancelling only code 0 would leave a pending
            // first alarm to fire.
            am.cancel(PendingIntent.getBroadcast(currentActivity, 1, intent, 0));
        }
    }
    
	///////////////////////////////////////////////////////////////////
	// Also Worth (House Ad Dialog)
    ///////////////////////////////////////////////////////////////////
    
    /**
     * House Promotion을 노출한다.
     * 1. 타이틀
     * 2. 메세지
     * 3. 랜딩 URL
     * 
     * @param title
     * @param message
     * @param landingURL
     */
    public static void ShowPromotion(String title, String message, String landingURL) {	
    	// Dialog creation and showing are posted to the UI thread; promotionDialog is read and
    	// written only inside this runnable.
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
    		public void run() {

		    	try {
		    		Activity currentActivity = UnityPlayer.currentActivity;
					try {
						if (promotionDialog != null && promotionDialog.isShowing()) {
							// 만일 이미 열려있는 상태인 경우, 제거한다.
				
							promotionDialog.dismiss();
						}
						promotionDialog = new HouseDialog(currentActivity, title, message, landingURL);
				
						WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				    	// Copies the dialog window's current attributes, then widens width and
				    	// height to MATCH_PARENT so the promotion covers the whole screen;
				    	// setAttributes applies this before show.
				    	layoutParams.copyFrom(promotionDialog.getWindow().getAttributes());		
				    	layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				    	layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		    	
				    	promotionDialog.getWindow().setAttributes(layoutParams);				
		    	
				    	promotionDialog.show();
					} catch (Exception ex) {
						if (promotionDialog != null && promotionDialog.isShowing()) {
							// 만일 이미 열려있는 상태인 경우, 제거한다.
				
							promotionDialog.dismiss();
						}
						promotionDialog = new HouseDialog(currentActivity, title, message, landingURL);
				
						WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				    	layoutParams.copyFrom(promotionDialog.getWindow().getAttributes());		
				    	layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				    	layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		    	
				    	promotionDialog.getWindow().setAttributes(layoutParams);				
		    	
				    	promotionDialog.show();
					}
			
		        } 
		        catch(Exception e) {
		            e.printStackTrace();
		        }
    		}
    	});
    	
    }

	///////////////////////////////////////////////////////////////////
	// Vibration
    ///////////////////////////////////////////////////////////////////
    
    /**
     * 진동을 시작한다.
     *
     */
    public static void StartVib(int vibType) {
		
    	Activity activity = UnityPlayer.currentActivity;
    	
    	Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without vibration hardware return without vibrating.
        if(!vibrator.hasVibrator()) {
        	//진동없음
            return ;
        } 

        // Each array alternates off and on milliseconds, starting with an initial delay. oneway
        // waits 0, vibrates 100, pauses 200, vibrates 300. twoway vibrates 100 and 200 with pauses
        // of 200 and 400. threeway vibrates 200, 200 and 400 with 100 ms gaps.
        long[] oneway = {0, 100, 200, 300}; 
        long[] twoway = {0, 100, 200, 200, 400}; 
        long[] threeway = {0, 200, 100, 200, 100, 400}; 
        
    	// API 26 and later take a VibrationEffect; older versions use the pattern overload of
    	// vibrate. A repeat index of -1 plays the waveform once.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

	        switch (vibType) 
	        {
		        case 0:
		        {
		        	vibrator.vibrate(VibrationEffect.createWaveform(oneway, -1));
		        	break;
		        }
		        case 1:
		        {
		        	vibrator.vibrate(VibrationEffect.createWaveform(twoway, -1));
		        	break;
		        }
		        case 2:
		        {
		        	vibrator.vibrate(VibrationEffect.createWaveform(threeway, -1));
		        	break;
		        }
		        // Any vibType other than 0, 1 or 2 plays the oneway pattern.
		        default :
		        {
		        	vibrator.vibrate(VibrationEffect.createWaveform(oneway, -1));
		        	break;
		        }
	        }

    	} else {

	        switch (vibType) 
	        {
		        case 0:
		        {
		        	vibrator.vibrate(oneway, -1);
		        	break;
		        }
		        case 1:
		        {
		        	vibrator.vibrate(twoway, -1);
		        	break;
		        }
		        case 2:
		        {
		        	vibrator.vibrate(threeway, -1);
		        	break;
		        }
		        default :
		        {
		        	vibrator.vibrate(oneway, -1);
		        	break;
		        }
	        }
    	}
    }	

    /**
     * 진동을 시작한다.
     *
     */
    public static void StartVib(long[] pattern) {
    	Activity activity = UnityPlayer.currentActivity;
    	Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        if(!vibrator.hasVibrator()) {        
            return ;
        }
        
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		// pattern uses the same off/on millisecond layout as the fixed patterns above and
    		// plays once.
    		vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
    	} else {       
    		vibrator.vibrate(pattern, -1);
    	}
    }
    
  	///////////////////////////////////////////////////////////////////
  	// AudioManager
    ///////////////////////////////////////////////////////////////////
  	
  	public static float GetMediaVolume() {
      AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
      // The cast to float before dividing avoids integer division. Example: volume 7 of maximum 15
      // gives about 0.467, so the result lies between 0 and 1.
      return (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  	}  	

}
