/*
 * Wraps one shared Android TextToSpeech engine, held in static fields, for calls from Unity.
 * InitTTS must run before SpeechText or SpeechTextSkippable, which dereference tts directly. Setup
 * finishes asynchronously in onInit, which selects Korean and opens the system TTS data installer
 * when that language is missing or unsupported. Both speak methods set rate and pitch, then speak
 * on the music stream through a Bundle or HashMap that is built once and reused. DestroyTTS stops
 * and shuts down the engine and clears it, so InitTTS can create a new one.
 */
package com.tnkfactory.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;

public class TTSLib {
	
	static HashMap<String, String> param;
	static Bundle bundle;
	static TextToSpeech tts;
    
    static String packagetouse = "com.google.android.tts"; // google tts
    
    public static void InitTTS() {

		Activity activity = UnityPlayer.currentActivity;
		
		// Lets the hardware volume keys adjust the music stream, the same stream the speak calls
		// send speech to.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        tts = new TextToSpeech(activity.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                  // Korean is fixed at init; speech rate and pitch are instead set on each speak
                  // call.
                  int result = tts.setLanguage(Locale.KOREA);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        
                        // Launches the system installer for voice data; the engine object stays
                        // assigned, so IsRunning still reports true.
                        DownloadTTSData();
                        Log.e("TTS", "Language Not supported");
                    } else {
                        Log.v("TTS", "Init succeeded");
                    }
                } else {
                    Log.e("TTS", "Init Failed");
                }
            }
        });
    }

    public static void DownloadTTSData() {
    	Activity activity = UnityPlayer.currentActivity;
    	
    	Intent installIntent = new Intent();
    	installIntent.setAction(
    			TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
    	activity.startActivity(installIntent);
    }

    public static void SpeechText(String text, float speechRate, float pitchRate) {
    	
    	tts.setSpeechRate(speechRate);
    	tts.setPitch(pitchRate);
    	
        // The speak overload taking a Bundle exists from API 21; older devices take the stream as
        // a string value in a HashMap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (bundle == null) {
                bundle = new Bundle();
                bundle.putInt(
                        TextToSpeech.Engine.KEY_PARAM_STREAM,
                        AudioManager.STREAM_MUSIC);
            }
            // QUEUE_FLUSH drops whatever is queued or playing, so each call replaces the previous
            // utterance.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, null);
        }
        else
        {
            if (param == null) {
                param = new HashMap<String, String>();
                param.put(
                        TextToSpeech.Engine.KEY_PARAM_STREAM,
                        String.valueOf(AudioManager.STREAM_MUSIC));
            }        	
            
        	tts.speak(text, TextToSpeech.QUEUE_FLUSH, param);
        }
    }
    
    public static void SpeechTextSkippable(String text, float speechRate, float pitchRate) {
    	
    	// Halts speech in progress before the new rate, pitch and text are applied.
    	if (tts != null && tts.isSpeaking()){
    		tts.stop();
    	}    
    	
    	tts.setSpeechRate(speechRate);
    	tts.setPitch(pitchRate);
    	
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (bundle == null) {
                bundle = new Bundle();
                bundle.putInt(
                        TextToSpeech.Engine.KEY_PARAM_STREAM,
                        AudioManager.STREAM_MUSIC);
            }
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, null);
        }
        else
        {
            if (param == null) {
                param = new HashMap<String, String>();
                param.put(
                        TextToSpeech.Engine.KEY_PARAM_STREAM,
                        String.valueOf(AudioManager.STREAM_MUSIC));
            }        	
            
        	tts.speak(text, TextToSpeech.QUEUE_FLUSH, param);
        }
    }    
    
    public static boolean IsRunning() {
		// True as soon as InitTTS has built the engine, even before onInit reports or when it
		// reports failure; false again after DestroyTTS.
		return tts != null;
	}
    
    protected static void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
        	tts.stop();
            tts.shutdown();
            // After shutdown the engine cannot speak, so the field is cleared rather than kept.
            tts = null;
        }
    }
    
	///////////////////////////////////////////////////////////////////
	// Controller
    ///////////////////////////////////////////////////////////////////
    
    public static void StopTTS() {
        // Does nothing before InitTTS or after DestroyTTS.
        if (tts != null) {
        	tts.stop();
        }
    }
    
    /**
     * TTS 폐기
     */
    public static void DestroyTTS() {
    	onDestroy();
    }
    

}
