/*
 * Plays the incoming- and outgoing-message sounds and vibrates according to the current user's
 * sound and shake settings. newInstance creates a single shared manager on first call, keeping the
 * first Context it was given, and preloads both clips into a SoundPool under the INMSG and SENDMSG
 * keys. playSound scales the clip volume to the music stream's current level and chooses sound,
 * vibration, both or neither from the user's "1"/"0" flags.
 */
package com.talnetra.aixun.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.talnetra.aixun.R;
import com.talnetra.aixun.models.CurrentUserInfo;

import java.util.HashMap;

/**
 * 声音管理
 * 
 * */
public class SoundManager {

	public static final int INMSG = 1;//进来消息 声音id
	public static final int SENDMSG = 2;//发送消息 声音id
	private static SoundManager soundManager=null;
    /**
     * Pool allows up to 4 clips playing at once on the music stream.
     */
    private SoundPool soundPool=new SoundPool(4, AudioManager.STREAM_MUSIC, 100); 
    private HashMap<Integer, Integer> soundPoolMap;  
    private Vibrator vibrator;//手机震动
    private Context context;
    /**
     * If construction throws, the exception is only logged and null is returned, so callers may
     * receive null.
     */
    public static SoundManager newInstance( Context context ){
            try {
            	if( null == soundManager ){
            		LDebug.d("", "声音 new");
                    soundManager = new SoundManager(context);
            	}
            } catch(Exception e) {
            	LDebug.d("", "声音 exception-->"+e.toString());
            	e.printStackTrace();
            }
		return soundManager;

    }
    private SoundManager( Context context ){
    	
    	vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    	
    	soundPoolMap=new HashMap<Integer, Integer>();
    	// The map links each public sound id to the sample id the pool returned from load.
    	soundPoolMap.put(INMSG, soundPool.load(context, R.raw.inmsg, 1));
    	soundPoolMap.put(SENDMSG, soundPool.load(context, R.raw.sendmsg, 1));
    	
    	this.context = context;
    }
    /**
     * 声音相关播放
     * */
    public void playSound( int i ){
    	// Playback volume is the ratio of current to maximum music volume, e.g. 6 of 15 gives 0.4
    	// for both channels.
    	AudioManager mgr=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	
    	float volumnCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);    
    	float audioMaxVolumn = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);    
    	float volumnRatio=volumnCurrent/audioMaxVolumn;  
    	
    	String isSound = CurrentUserInfo.getUserInfo().getIsSound();
		String isShake = CurrentUserInfo.getUserInfo().getIsShake();
		
		LDebug.d("", "声音："+volumnCurrent+"|"+audioMaxVolumn+"|"+isSound+"|"+isShake);
		
    	// Any other setting combination, including null or values other than "1" and "0", produces
    	// neither sound nor vibration.
    	if( "1".equals(isSound) && "1".equals(isShake) ){//声音,震动
    		 // Arguments after the volumes are priority 1, no looping and normal playback rate; an
    		 // id not in the map yields null, which fails when unboxed.
    		 soundPool.play(  
    	             soundPoolMap.get(i),
    	             volumnRatio,  
    	             volumnRatio,  
    	             1,  
    	             0,  
    	             1f  
    	             );  
    		//震动(定制收发消息)
			vibrator.vibrate(new long[] { 100, 10, 10, 100 },-1);
    	}else if( "1".equals(isSound) && "0".equals(isShake) ){
    		 soundPool.play(  
    	             soundPoolMap.get(i),
    	             volumnRatio,  
    	             volumnRatio,  
    	             1,  
    	             0,  
    	             1f  
    	             );
    	}else if( "0".equals(isSound) && "1".equals(isShake) ){
    		vibrator.vibrate(new long[] { 100, 10, 10, 100 },-1);
    	}
    	
    }
}
