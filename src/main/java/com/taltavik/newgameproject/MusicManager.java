/*
 * Static music control around one current MusicTrack. Fades run through updateFade, which must be
 * called each frame: it moves the volume toward destinationVol by speedOfVol and, on arrival,
 * calls onFadeComplete. onFadeComplete acts on the pending action (stop, pause or start a queued
 * track), then resets speed and action. The request methods only set a target, an action and the
 * fade flag, while the direct methods act on the track at once. Track types 1 and 3 select the
 * menu and upgrade shop tracks.
 */
package com.taltavik.newgameproject;

import app.audio.MusicTrigger;
import app.collections.MusicTrack;
import app.collections.PreferencesStore;
import app.economy.PlayerSettings;
import com.taltavik.gamemanager.GameUtils;

public abstract class MusicManager {
   public static MusicTrack currentMusic;
   public static MusicTrigger listener;
   public static float destinationVol;
   public static float pendingVol;
   public static String pendingTrack = null;
   public static int pendingLoop;
   /**
    * Holds one of the song codes below, START_ACTION or 0; onFadeComplete acts only on
    * songFadeOut, songPause and songPlayAfterFade, and the others just end the fade.
    */
   public static int action;
   public static float currentVol;
   public static float speedOfVol = 0.01f;
   public static String pendingPath = null;

   public static float upgradeShopVol = 1f;
   public static float menuVol = 0.35f;
   public static float defaultVolume = 0.75f;

   public static boolean isPaused = false;
   public static boolean isRequestedFade = false;

   private static final int songFadeOut = 1000;
   private static final int songResume = 1001;
   private static final int songPause = 1002;
   private static final int songPlay = 1003;
   private static final int songPlayAfterFade = 1004;
   private static final int START_ACTION = -999;

   public static boolean isStorageMusicEneabled() {
      String volumeStr = PreferencesStore.getString("storageMusicMultiplier","1" );
      // Any non-zero stored multiplier counts as enabled, and a missing value defaults to 1; a
      // non-numeric value makes parseFloat throw.
      return (Float.parseFloat(volumeStr) != 0 );
   }

   public static void reset() {
      isPaused = false;
      action = 0;
      destinationVol = 0;
      isRequestedFade = false;
      pendingVol = 0;
      pendingTrack = null;
      pendingLoop = 0;
      speedOfVol = 0.01f;
      // The reference is dropped without calling stop or release on the track.
      currentMusic = null;
      pendingPath = null;
   }

   public static void clearPending() {
      action = START_ACTION;
      releaseCurrent();
      destinationVol = 1;
      pendingPath = null;
      isRequestedFade = false;
      pendingVol = 1;
      pendingTrack = null;
      pendingLoop = -1;
      speedOfVol = 0.01f;
   }

   public static boolean isTrackPlaying(int track) {
      if(currentMusic == null) return false;
      if(!isMusicReady()) return false;
      // Tracks are recognised by a substring of their file path, so only types 1 and 3 can report
      // true.
      if(track == 1){
         return currentMusic.getPath().contains("menuMusic");
      }else if(track == 3){
         return currentMusic.getPath().contains("upgradeShopMusic");
      }
      return false;
   }

   public static boolean isMusicReady() {
      if ( currentMusic != null) {
         return currentMusic.isPlaying();
      }
      return false;
   }

   public static void playTrack(int type) {
      // releaseCurrent also stops the track. The new track is created but not resumed here, and a
      // type other than 1 or 3 leaves no track.
      stopCurrent();
      releaseCurrent();
      switch (type) {
          case 1:
              currentMusic = createMenuTrack();
              break;
          case 3:
              currentMusic = createUpgradeShopTrack();
              break;
      }
   }

   public static void startTrack(float volume, String path, int loopCount) {
      releaseCurrent();
      currentMusic = createTrack(volume, path, loopCount);
      unpauseMusic();
   }

   public static void playTrackFade(float volume, String path, int loopCount) {
      releaseCurrent();
      currentMusic = createTrack(volume, path, loopCount);
      fadeOut();
   }

   public static void changeTrack(int track){
      // A type-4 request whose path is already current is ignored; otherwise playTrack runs, and
      // it has no case 4.
      if(currentMusic != null && currentMusic.getPath().equals(pendingPath) && track == 4) {
         return;
      }
      playTrack(track);
      unpauseMusic();
   }

   public static MusicTrack createTrack(float volume, String trackPath, int loopCount) {
      currentVol = volume;
      return new MusicTrack(volume, trackPath, loopCount);
   }

   public static MusicTrack createMenuTrack() {
      currentVol = menuVol;
      return new MusicTrack(menuVol, "audio/music/menuMusic.ogg", -1);
   }

   public static MusicTrack createUpgradeShopTrack() {
      currentVol = upgradeShopVol;
      return new MusicTrack(upgradeShopVol, "audio/iap/upgradeShopMusic.ogg", -1);
   }

   public static void onFadeComplete() {
      switch (action) {
         case songFadeOut:
            stopCurrent();
            break;
         case songPause:
            pauseMusic();
            break;
         case songPlayAfterFade:
            // The new track starts at volume 0 and fades up. The action this sets is overwritten
            // with START_ACTION below, which changes nothing, since onFadeComplete ignores
            // songPlay. The 0.01 speed reset applies to that fade-in.
            playTrackFade(pendingVol, pendingTrack, pendingLoop);
            pendingVol = -1;
            pendingTrack = null;
            pendingLoop = -1;
            break;
      }
      speedOfVol = 0.01f;
      action = START_ACTION;
   }

   public static void pauseMusic() {
      if (currentMusic != null){
         currentMusic.pause();
         isPaused = true;
      }
   }

   public static void requestPause(){
      isPaused = true;
      destinationVol = 0;
      action = songPause;
      isRequestedFade = true;
   }

   public static void unpauseMusic() {
      if (currentMusic != null) {
         currentMusic.resume();
         isPaused = false;
      }
   }

   public static void fadeOut(){
      isPaused = false;
      // Sets volume 0 and a fade up to the track's base volume, so it brings the track in;
      // currentMusic must be set, as playTrackFade ensures just before calling it.
      currentMusic.setVolume(0f);
      destinationVol = currentMusic.getBaseVolume();
      action = songPlay;
      currentMusic.resume();
      isRequestedFade = true;
   }

   public static void stopMusic() {
      if (currentMusic != null){
         currentMusic.play();
         isPaused = false;
      }
   }

   public static void requestFadeOut() {
      if(currentMusic == null) return;
      // Fades the track up from 0 to its base volume like fadeOut, but does nothing when there is
      // no track.
      currentMusic.setVolume(0f);
      destinationVol = currentMusic.getBaseVolume();
      action = songResume;
      isRequestedFade = true;
      unpauseMusic();
      isPaused = false;
   }

   public static void setListener(MusicTrigger listener) {
      MusicManager.listener = listener;
   }

   public static void setVolume(float vol) {
      if (currentMusic != null)
         currentMusic.setVolume(vol);
   }

   public static void requestTrackChange(float volume, String track, int trackType) {
      destinationVol = 0;
      action = songPlayAfterFade;
      isRequestedFade = true;
      pendingVol = volume;
      pendingTrack = track;
      // The third argument becomes the loop count of the queued track, which starts once the
      // current one has faded to 0.
      pendingLoop = trackType;
   }

   public static void stopCurrent() {
      if (currentMusic != null) {
         isPaused = false;
         currentMusic.stop();
      }
   }

   public static void requestDefaultFade() {
      requestFade(0.01f);
   }

   public static void requestFade(float speed) {
      destinationVol = 0;
      action = songFadeOut;
      isRequestedFade = true;
      // The speed is passed to moveToward as the step for each updateFade call, and onFadeComplete
      // puts it back to 0.01.
      speedOfVol = speed;
   }

   public static void releaseCurrent() {
      if(currentMusic == null) return;
      try{
         currentMusic.stop();
         currentMusic.release();
         // If stop or release throws, currentMusic keeps pointing at the track.
         currentMusic = null;
      }catch (Exception e){
         e.printStackTrace();
      }
   }

   public static void updateFade() {
      if (isRequestedFade && currentMusic != null) {
         currentMusic.setVolume(GameUtils.moveToward(currentMusic.getVolume(), destinationVol, speedOfVol));
         // Completion needs the volume to reach destinationVol exactly. isRequestedFade is cleared
         // before onFadeComplete, so a fade that onFadeComplete starts, as playTrackFade does,
         // stays requested.
         if (currentMusic.getVolume() == destinationVol) {
            isRequestedFade = false;
            onFadeComplete();
         }
      }
   }

   /**
    * Resumes the current track when music is on and it is not already playing.
    */
   public static void playMusic() {
      if (PlayerSettings.isMusicOn() && currentMusic != null && !currentMusic.isPlaying()) {
         unpauseMusic();
      }
   }

   /**
    * Brings playback in line with the music setting.
    */
   public static void updateMusicState() {
      if (PlayerSettings.isMusicOn()) {
         playMusic();
      } else {
         pauseMusic();
      }
   }
}
