/*
 * Plays short sound resources through a SoundPool. Sounds are registered with addSound, then
 * startSound builds the pool and loads each one, storing its pool id in handles. playSound uses
 * those ids, and stopSound stops everything and releases the pool.
 */
package memory.gamespot.fairy;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;

public class SoundPoolManager {
	private Context context;
	private HashMap<Integer, Boolean> sounds; 
	private HashMap<Integer, Integer> handles; 
	private SoundPool soundPool;
	AudioManager mgr;
	float streamVolume;
	
	public SoundPoolManager(Context context) {
		this.context = context;
		sounds = new HashMap<Integer, Boolean>();
		this.handles = new HashMap<Integer, Integer>();
		mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume is fixed at construction as current over maximum music volume, e.g. 7 of 15 gives
		// about 0.47.
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void addSound(int resid, boolean isLooping) {
		sounds.put(resid, isLooping);
	}

	public void startSound() {
	
		// The pool allows as many simultaneous streams as there are registered sounds.
		soundPool = new SoundPool(sounds.size(),AudioManager.STREAM_MUSIC,100);
		for (Iterator<Integer> it = sounds.keySet().iterator(); it.hasNext();) {
			int soundid = it.next();
			int soundhandle = soundPool.load(context, soundid, 1);
			handles.put(soundid, soundhandle);
		}
	}

	public void stopSound() {
		try{
			for (Iterator<Integer> it = sounds.keySet().iterator(); it.hasNext();) {
				int soundid = it.next();
				soundPool.pause(handles.get(soundid));
				soundPool.stop(handles.get(soundid));
			}
		}catch(Exception e){
		
		}finally{
			try {
				soundPool.release();
			} catch (Exception e) {
			}
		}
	}

	public void stopSound(int resid) {}

	public void playSound(int resid) {
		
		if (Memory.isSound()) {
			try {
				
				// A loop count of -1 repeats until stopped and 0 plays once; an unregistered resid
				// makes the lookup fail and is silently ignored.
				soundPool.play(handles.get(resid),streamVolume,streamVolume, 1, sounds.get(resid) ? -1 : 0, 1.0f);
			} catch (Exception e) {
				
			}

		}

	}
}
