/*
 * Wraps one libGDX Sound loaded from the bundle and tracks the ids of its playing instances. play
 * applies its limits: at most two starts per playId value, a shared cooldown for call and
 * changesDone sounds, and an instance cap estimated from the clip duration. playInternal then
 * checks the settings and starts the clip, recording each one-shot play in a static ring of slots.
 * The static update advances playId, sweeps that ring every eighth call to release ids whose
 * estimated end has passed, and ticks the cooldown. initPool must run before any one-shot play,
 * since recordPlay indexes pool.
 */
package app.collections;

import app.economy.PlayerSettings;
import app.shop.LoadTimer;
import autocomplete.DebugLog;
import autocomplete.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.GameGDX;

public class SoundEffect {
	public String path;
	public Sound clip;
	public boolean playing = false;
	public int durationMs = -1;
	// start instance management variables
	public long maxInstances = -1,
				 activeInstances = 0,
				 lastStartTime = 0;
	public boolean	 isChangesDone= false, isCall = false,isCallSound;
	public int lastPlayId = 0;
	public PropertyMap volumes;
	/**
	 * Shared counter cycling 1..99 through update; play compares it with each instance's
	 * lastPlayId.
	 */
	public static int playId=1;
	public long play(boolean loop){
		return play(1, 0,0, loop, null);
	}
	public long play (float volume, boolean looping, String tag) {
		return play(volume, 0,0, looping, tag);
	}
	public long play (float volume, float pitch, float pan, boolean looping, String tag) {
		lastPlayTime = PlatformService2.getTimeMillis();
		// Starts recorded under an earlier playId no longer count toward the limit below.
		if(lastPlayId != playId){
			activeIds.clear(); 
		}
		// Two ids already started under this playId, so a third start is refused until update
		// moves playId on.
		if(activeIds.size() > 1) {	
			return -1;
		}
		// Call and changesDone sounds share the static cooldownTimer: while it runs, further plays of such
		// sounds return -1.
		if(this.isCall || this.isChangesDone){
			if(cooldownTimer.isRunning()){
				return -1;
			}
			cooldownTimer.start();
		}
		// Both global factors scale the requested volume before it reaches the clip; setVolume
		// applies the same two factors.
		volume *= GameSettings.defaultSpeedMultiplier;
		volume *= PlayerSettings.getSfxVolume();
		
		if(durationMs <= 0) {
			long id = playInternal(volume, pitch, pan, looping,tag);
			if (id!=-1) {
				playIds.put(id,true);
				activeIds.put(id,true);
				lastPlayId = playId;
			}
			return id;				
		} else {
			long now = PlatformService2.getTimeMillis();

			// check each active count, and if not played since its length, remove it
			long toRemove = (now - lastStartTime) / durationMs;
			activeInstances -= toRemove;
			if(activeInstances < 0) activeInstances = 0;

			// check if we've reached our max active count, if so then we can't play this one
			if(maxInstances > 0 && activeInstances >= maxInstances) {
				DebugManager.logMessage("Cant play " + path + " as max exceding max instances "+ maxInstances + " current "+activeInstances, (short) 32);
				return -1;
			}
			// Counted before playInternal, so a start that returns -1 still occupies a slot until
			// elapsed time drains it.
			activeInstances++;
			lastStartTime = PlatformService2.getTimeMillis();
			
			long id = playInternal(volume, pitch, pan, looping, tag);
			if (id!=-1) {
				playIds.put(id,true);
				activeIds.put(id,true);
				lastPlayId = playId;
			}
			return id;
		}
	}
	/**
	 * Returns -1 without sound in four cases: call sounds are globally disabled, sfx are off, a
	 * restart is pending, or no clip is loaded.
	 */
	public final long playInternal (float volume,float pitch,float pan, boolean looping,String tag) {
		if(!soundsEnabled && isCallSound){
			return -1;
		}

		if(!PlayerSettings.isSfxOn()){
			return -1;}
		if(GameManager.restartRequested) return -1;
		long id=-1;
		
		if (looping) {
			if(clip!=null){
				// Pitch is an offset from normal speed: 0 plays at 1.0, and anything below -0.5 is
				// held at 0.5.
				id = clip.loop(volume,Math.max(.5f, pitch+1.0f),pan);
			}
		} else {
			if(clip!=null){
				id = clip.play(volume,Math.max(.5f, pitch+1.0f),pan);
			}
			// Only one-shot plays go into the pool; looping ids stay in playIds until stop or
			// stopAll.
			if(id!=-1)recordPlay(id,this,tag);
		}
		if(id!=-1)DebugLog.logPlay(id+" "+path, looping? "looping":"once");
		if(id!=-1)playing=true;
		return id;
	}
	
	
	public PropertyMap playIds;
	public boolean paused;

	public PropertyMap activeIds;
	/**
	 * Pauses every id still marked true in playIds; the paused flag also makes updatePool skip
	 * this sound's slots while it is set.
	 */
	public void pause(){
		CursorIterator it = playIds.iterator2();
		while (it.advance()) {
			if((Boolean) playIds.get((Long) it.current())){
				if(this.clip != null) clip.pause((Long) it.current());
			}
		}
		this.paused = true;
	}
	public void resume(){
		CursorIterator it = playIds.iterator2();
		while (it.advance()) {
			if((Boolean) playIds.get((Long) it.current())){
				if(this.clip != null) clip.resume((Long) it.current());
			}
		}
		this.paused = false;
	}
	
	
	
	/**
	 * Multiplies the given volume by an optional per-id factor from volumes (1.0 when absent) and
	 * by the same global factors play uses.
	 */
	public void setVolume (long soundId, float volume) {
		Float vv = (Float)volumes.get(soundId);
		float vol = 1.0f; 
		if(vv != null) vol = vv;
		if(this.clip != null) clip.setVolume(soundId, volume*vol*GameSettings.defaultSpeedMultiplier*PlayerSettings.getSfxVolume());
	}	
	
	public void stopAll () {
		if(this.clip == null) return;
		playing = false;
		playIds.clear();
		activeIds.clear();
		clip.stop();
	}

	public void stop (long soundId) {
		playing = false;
		// -1, the failure id returned by play, is treated as stop everything.
		if(soundId == -1) {
			stopAll();
			return;
		}
		DebugLog.logRelease(soundId+" "+path);
		playIds.remove(soundId);
		activeIds.remove(soundId);
		if(clip != null) clip.stop(soundId);
	}

	public boolean dispose () {
		try {
			if(clip!=null){
				clip.stop();
				clip.dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// loadedCount drops only when a clip existed, and clip is nulled afterwards, so a second
		// call changes nothing.
		if(clip!=null) loadedCount--;
		clip = null;
		return true;
	}

	public static int loadedCount;

	public static long loadTimeTotal;
	public static boolean soundsEnabled = true;

	public SoundEffect (String path) {

		LoadTimer.audioTimer.mark();

		if(path.startsWith("/")) {
			path = path.substring(1);
		}
		this.path=path;
		loadSound(path);
		playIds =new PropertyMap(5);
		activeIds = new PropertyMap();
		this.volumes =new PropertyMap();
		// Classification is by path text: a path containing /call/ is a call sound and is also
		// subject to soundsEnabled; otherwise /changesDone marks the cooldown-only kind.
		if(path.contains("/call/")) {
			this.isCallSound = true;
			this.isCall = true;
		} else if(path.contains("/changesDone")) {
			this.isChangesDone = true;
		}

		// The timer is static and created by the first sound constructed, so all call and
		// changesDone sounds share one cooldown.
		if(cooldownTimer == null) {
			cooldownTimer = new FrameTimer(1.0f);
		}

		LoadTimer.audioTimer.logStep("audio: "+path);

	}
	
	public int getDuration() {
		return durationMs;
	}
	public boolean isPlaying(long soundId){

		if(this.durationMs == -1){
			DebugManager.logMessage("Sound->isPlaying: Sound duration is not set!!! "+this.path, (short) 2);
		}
		// Answers from bookkeeping, not from the audio backend: true while the id is in playIds,
		// which one-shot ids leave when the pool sweep releases them.
		Boolean bb = (Boolean) playIds.get(soundId);
		return bb == null ? false : bb;
	}
	public SoundEffect(String path, int maximumInstances) {
		this(path);
		this.maxInstances = maximumInstances;
	}
	public boolean loadSound (String path) {
		// Appends .ogg only when the path has no dot, while the duration query still uses
		// this.path without it: sfx/pop loads sfx/pop.ogg but asks the duration of sfx/pop.
		if(!path.contains(".")){
			path+=".ogg";
		}
		FileHandle fh = BundleManager.getBundleFile(path);
		// A missing file leaves clip null, so every play returns -1; the method still returns
		// true.
		if(fh == null || !fh.exists()) {
			return true;
		}
		clip = Gdx.audio.newSound(fh);
		try {
			long st = PlatformService2.getTimeMillis();
			durationMs = GameGDX.instance.platformHandler.getSoundDuration(this.path);
			loadTimeTotal += PlatformService2.getTimeMillis() - st;
		}
		catch (Exception e) {
			durationMs = -1;
			e.printStackTrace();
		}
		loadedCount++;
		return true;
	}

	/**
	 * Only bookkeeping is done here; the clip itself is not stopped.
	 */
	public final void releaseId (long soundInstanceId) {
		playing=false;
		playIds.remove(soundInstanceId);
		activeIds.remove(soundInstanceId);
		DebugLog.logRelease(soundInstanceId + " " + path);
	}

	public static FrameTimer cooldownTimer;
	public static class SoundSlot {
		public SoundEffect sound;
		public long playId;
		public long endTime = -1/*Approximate realtime*/;
		public String tag = "";
		public void stopPlayback () {
			if (this.sound!=null) SoundEffect.stopSound(sound, playId);
		}
		public boolean isExpired (long currenttime) {return currenttime > endTime;}

		@Override
		public String toString () {
			return " Sound = "+this.sound + " endTime "+this.endTime;
		}

		public void reset () {
			// makes stale entries safe to re-use
			this.playId = -1; this.endTime = -1; this.sound=null;this.tag="";
		}
	}
	public static SoundSlot[] pool;
	public static int poolNext;
	public static void stopSound (SoundEffect sound, long playId) {
		sound.releaseId(playId);
	}
	public static void recordPlay (long playId, SoundEffect sound, String tag) {
		tag= tag ==null?"":tag;
		// When all 100 slots are in use, the oldest slot is overwritten without its id being
		// released.
		if (poolNext >= pool.length) poolNext = 0;
		pool[poolNext].sound = sound;
		// With durationMs -1 the end falls one ms before now, so the next sweep releases the slot.
		pool[poolNext].endTime = PlatformService2.getTimeMillis() + sound.durationMs;
		pool[poolNext].tag = tag;
		pool[poolNext].playId = playId;
		poolNext++; if (poolNext >= pool.length) poolNext = 0; // move pointer forward
	}
	public static void updatePool () {
		for (int i=0; i<pool.length; i++) {
	        long currentTime = PlatformService2.getTimeMillis();
			// Expired slots of a paused sound are kept until paused clears; stopPlayback only
			// releases the id through releaseId.
			if (pool[i].sound!=null && !pool[i].sound.paused && pool[i].isExpired(currentTime)) {
				try {
					pool[i].stopPlayback();
					pool[i].reset();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public static void initPool () {
		poolNext=0;pool = new SoundSlot[100];
		for (int i=0; i<pool.length;i++)pool[i]=new SoundSlot();
		loadedCount = 0;
	}
	public static int defaultMaxInstances (String path) {
		return 99;
	}
	public static int tickCounter;
	public static void update () {
		// playId cycles 1..99; updatePool runs on every eighth call, when tickCounter passes 7.
		playId++;if(playId > 99)playId=1;
		tickCounter++;
		if (tickCounter > 7) {
			tickCounter = 0;
			updatePool();
		}
		if(cooldownTimer != null && cooldownTimer.tickOnce()) {
			cooldownTimer.stopTimer();
		}
	}
	

	/** When a sound last started (GameplayView resets it when a level is built). */
	public static long lastPlayTime;

	public void restore() {
		resume();
	}
}
