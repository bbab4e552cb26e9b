/*
 * Turns split event parameter arrays from Spine animation events into records that play or stop
 * sounds, spawn or stop visual effects, or start slow motion. Sound factories turn a file name
 * into hashed sound ids, and the play factory also registers each id with SoundManager. A ranged
 * name such as "happy1-happy5.ogg" may first be narrowed to a random window whose width comes from
 * the static sfxCounts table, and the result is kept per input in the static pathCache. VFX
 * factories decode slot, draw order, amount, rotation and an extra id, and pick a VFXData kind
 * from substrings of the type token. Most parse failures are printed and give null or a partly
 * filled record.
 */
package com.taltavik.platform;

import app.collections.PropertyMap;
import app.collections.PlatformService2;

import effects.EffectLoader;

import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import autocomplete.DebugManager;

public class SpineEventData {

    /**
     * Filled on the first getSfxIndex call; maps a base path (directory plus name prefix) to how
     * many consecutive numbered files a ranged sound should pick.
     */
    public static PropertyMap sfxCounts;

    public enum Type {
        SOUND, VFX, SLOW_MOTION;

        public static Type[] all() {
            return new Type[]{SOUND, VFX, SLOW_MOTION};
        }
    }

    public enum Command {
        PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION;

        public static Command[] all() {
            return new Command[]{PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION};
        }
    }

    /**
     * Fields a factory does not set keep Java defaults, so for example the slow-motion values stay
     * 0 on SOUND and VFX records.
     */
    public Type type;
    public Command command;
    /**
     * Hashes of full ".ogg" paths; play and stop use the same hashing, so a stop record's ids
     * match the play record built from the same name.
     */
    public int[] soundIds;
    public float volume;
    /**
     * For sounds this is the repeat count from data[1]; for VFX it is the amount from data[4].
     */
    public int repeat;
    public boolean randomOnce;
    public float pitch;
    public VFXData vfxObject;
    public String boneName;
    public String drawOrderSlot;
    public String vfxPath;
    /**
     * Signed draw-order offset from createVfx, default 1; drawOrderSlot is non-null only when the
     * token used the "drawOrderSlot+" form.
     */
    public int drawOrder;
    public boolean boneRotation;
    public int rotationOffset;
    public boolean boneRotationEnabled;
    public boolean flipBoneRotation;
    public float slowMoScale;
    public float slowMoDuration;
    public float slowMoFade;
    /**
     * Hash of data[6] in createVfx, or -1 when absent.
     */
    public int extraId;
    /**
     * Keyed by the raw input path; once an entry exists, buildRangePath returns it whatever
     * instanceNumber is, until resetPathCache swaps in a new map.
     */
    public static PropertyMap pathCache = new PropertyMap();

    /**
     * Pieces of a path like "dir/happy1-happy5.ogg": directory "dir/", baseName "happy", extension
     * ".ogg", minRange 1, maxRange 5.
     */
    public static class PathComponents {
        public String directory;
        public String baseName;
        public String extension;
        public int minRange;
        public int maxRange;

        @Override
        public String toString() {
            return "PathComponents{" +
                    "path='" + directory + '\'' +
                    ", fileName='" + baseName + '\'' +
                    ", extension='" + extension + '\'' +
                    ", minRange=" + minRange +
                    ", maxRange=" + maxRange +
                    '}';
        }
    }

    /**
     * Picks instanceNumber consecutive files inside the range. Example:
     * "audio/sfx/male/excitement/happy1-happy5.ogg" with 3; if randomIntRange gives 2, endR is
     * 3+2-1=4 and the result is "audio/sfx/male/excitement/happy2-happy4.ogg".
     */
    public static String buildRangePath(String input, int instanceNumber) {
        if (pathCache.containsKey(input)) return (String) pathCache.get(input);
        PathComponents components = splitPathComponents(input);
        int maxR = components.maxRange;
        int minR = components.minRange;
        // The range 1..5 holds 5 files, so an instanceNumber of 5 or more returns the input
        // unchanged and leaves nothing in the cache.
        if (instanceNumber >= maxR - minR + 1) return input;

        // The upper bound maxR - instanceNumber + 1 keeps startR low enough that the window fits
        // below maxR.
        int randomOffset = PlatformService2.randomIntRange(minR, maxR - instanceNumber + 1);
        int startR = randomOffset;
        int endR = instanceNumber + randomOffset - 1;

        // Rebuilds the "baseStart-baseEnd.ext" form that expandRange later consumes in
        // createSound.
        String fileName = components.baseName + startR + "-" + components.baseName + endR + components.extension;
        String resultPath = components.directory + fileName;
        pathCache.put(input, resultPath);
        return resultPath;
    }


    /**
     * Replacing the map makes later buildRangePath calls pick fresh random windows.
     */
    public static void resetPathCache() {
        pathCache = new PropertyMap();
    }

    public static PathComponents splitPathComponents(String input) {
        input = input.replace("\\", "/");
        String[] pathElements = input.split("/");
        // The file name must contain a hyphen or the maxR lookup throws; anything after a second
        // hyphen is ignored.
        String[] minMaxFile = pathElements[pathElements.length - 1].split("-");
        String minR = minMaxFile[0];
        String maxR = minMaxFile[1];

        PathComponents pathComponents = new PathComponents();
        pathComponents.directory = joinDirectory(pathElements);
        pathComponents.minRange = parseNumber(minR);
        pathComponents.maxRange = parseNumber(maxR);
        // baseName is the min token up to the first occurrence of its parsed number, e.g. "happy1"
        // gives "happy".
        pathComponents.baseName = minR.substring(0,minR.indexOf(Integer.toString(pathComponents.minRange)));
        // The extension starts at the first "." of the max token; a token without one makes
        // substring throw.
        pathComponents.extension = maxR.substring(maxR.indexOf("."));
        return pathComponents;
    }

    /**
     * Every element except the last is kept with a trailing "/", so a bare file name gives "".
     */
    public static String joinDirectory(String[] pathElements){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pathElements.length - 1; i++) {
            sb.append(pathElements[i]).append("/");
        }
        return sb.toString();
    }

    /**
     * Returns true only when the effect failed to load, telling createVfx to drop the event; a
     * non-timeline type or a successful load gives false. childData[1] must look like "dir/name".
     */
    public static boolean loadTimelineEffect(String[] childData, String childDataName, Animation animation, String clickableObjectName){
        if(!childData[0].contains("timelineFX")) return false;

        String [] splittedName = childData[1].split("/");
        String particleDirName = splittedName[0];
        String particleName = splittedName[1];
        String particlesPath = "Images/GameObjects/particleEffects/" + particleDirName + "/" + particleName + "/";
        try {
            EffectLoader.getInstance().loadEffect(particlesPath);
        } catch (RuntimeException e) {
            try {
                if(childDataName == null) childDataName = clickableObjectName;
                // Logging errors are swallowed so a missing effect never throws out of here.
                DebugManager.logMessage("Effect Missing: "+particleDirName+"/"+particleName+" From  "+ childDataName +", anim: "+ animation , (short) 4);
            }catch (Exception ex){ }
            return true;
        }
        return false;
    }

    /**
     * Joins every digit in the string, so "happy5.ogg" gives 5 and "a1b2" gives 12; a string
     * without digits throws IllegalArgumentException.
     */
    public static int parseNumber(String str) {
        String number = str.replaceAll("[^0-9]", "");
        if (number.isEmpty()) {
            throw new IllegalArgumentException("No numeric part found in the file name: " + str);
        }
        return Integer.parseInt(number);
    }

    public static String getBasePath(String input){
        PathComponents components = splitPathComponents(input);
        return components.directory + components.baseName;
    }

    /**
     * Looks up directory plus baseName, e.g. "audio/sfx/male/excitement/happy1-happy5.ogg" maps to
     * "audio/sfx/male/excitement/happy" and returns 3; unknown bases return -1.
     */
    public static int getSfxIndex(String input){
        if(sfxCounts == null){
            sfxCounts = new PropertyMap();
            sfxCounts.put("audio/sfx/male/excitement/happy",3);
            sfxCounts.put("audio/sfx/maleNew/excitement/happy",2);
            sfxCounts.put("audio/sfx/male/call/male_heyye",3);
            sfxCounts.put("audio/sfx/maleNew/call/male_call",2);
            sfxCounts.put("audio/sfx/male/angry/male_angry",2);
            sfxCounts.put("audio/sfx/female/excitement/happy",3);
            sfxCounts.put("audio/sfx/femaleNew/excitement/Excitement",2);
            sfxCounts.put("audio/sfx/female/call/female_call",3);
            sfxCounts.put("audio/sfx/femaleNew/call/female_call",2);
            sfxCounts.put("audio/sfx/female/angry/female_angry",2);
        }

        Integer count = (Integer) sfxCounts.get(getBasePath(input));
        return count != null ?  count :-1;
    }

    /**
     * Expects data[0] scale, data[1] duration and optional data[2] fade (default 0.2); on a parse
     * error the record is still returned with whatever was set before the failure.
     */
    public static SpineEventData createSlowMotion(String[] data) {
        SpineEventData se = null;
        try {
            se = new SpineEventData();
            se.command = Command.START_SLOW_MOTION;
            se.type = Type.SLOW_MOTION;
            se.slowMoScale = Float.parseFloat(data[0]);
            se.slowMoDuration = Float.parseFloat(data[1]);
            se.slowMoFade = data.length > 2 ? Float.parseFloat(data[2]) : 0.2f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return se;
    }

    /**
     * Expects data[0] path, data[1] repeat, data[3] volume, data[4] "randomOnce" and data[5]
     * pitch, with data[2] skipped. Any exception before the record is built makes it return null.
     */
    public static SpineEventData createSound(String[] data, String childDataName, Animation animation) {
        SpineEventData se = null;
        try {
            String path = data[0].trim();
            if (path.equals("")) return null;
            path = path.replace(" ", "_").replace('\\', '/');
            // A hyphen marks a ranged name; only bases listed in sfxCounts are narrowed, and any
            // failure keeps the original path.
            if(path.contains("-")){
                try {
                    int sfxCount = getSfxIndex(path);
                    if(sfxCount > -1){
                        path = buildRangePath(path,sfxCount);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            String basePath = null;
            int startIndex = path.lastIndexOf("/");
            // The name is cut between the last "/" and the first "." of the whole path.
            int endIndex = path.indexOf(".");
            try {
                basePath = path.substring(startIndex+1, endIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each string expandRange yields becomes a separate file, sourcePath + entry + ".ogg",
            // whatever extension the input had.
            String[] range = GameUtils.expandRange(basePath);
            int[] soundIds = new int[range.length];

            String sourcePath = path.substring(0, startIndex + 1);

            boolean randomOnce = false;
            int repeatCount = 1;
            float pitch = 1;
            float volume = 1;
            for (int i = 0; i < range.length; i++) {
                String numStr = range[i];
                String soundPath = sourcePath + numStr + ".ogg";
                int soundID = PlatformService2.hashString(soundPath);
                // Loading happens here while parsing, so every variant is registered before the
                // event fires.
                SoundManager.loadSound(soundID, soundPath);
                soundIds[i] = soundID;
            }
            if (data.length > 1) {
                repeatCount = Integer.parseInt(data[1].trim());
            }

            if(data.length > 3) {
                volume = Float.parseFloat(data[3]); //data[2] is not used
            }

            if (data.length > 4) {
                // Only the exact text "randomOnce" turns this on.
                randomOnce = data[4].equals("randomOnce");
            }

            if (data.length > 5) {
                pitch = Float.parseFloat(data[5]);
            }

            se = new SpineEventData();
            se.type = Type.SOUND;
            se.command = Command.PLAY_SOUND;
            se.randomOnce = randomOnce;
            se.pitch = pitch;
            se.volume = volume;
            se.repeat = repeatCount;
            se.soundIds = soundIds;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return se;
    }

    /**
     * Builds the same ids as createSound without range narrowing or loading. The path slicing runs
     * outside the try, so a name without "." throws to the caller instead of returning null.
     */
    public static SpineEventData createStopSound(String data) {
        data = data.replace(" ", "_").replace('\\', '/');
        int startIndex = data.lastIndexOf("/");
        int endIndex = data.indexOf(".");
        String base = data.substring(startIndex + 1, endIndex);
        String sourcePath = data.substring(0, startIndex + 1);
        String[] range = GameUtils.expandRange(base);
        int[] soundIds = new int[range.length];
        SpineEventData se = null;
        try {
            se = new SpineEventData();
            se.type = Type.SOUND;
            se.command = Command.STOP_SOUND;

            for (int i = 0; i < range.length; i++) {
                String numStr = range[i];
                String soundID = sourcePath + numStr + ".ogg";
                soundIds[i] = PlatformService2.hashString(soundID);
            }
            se.soundIds = soundIds;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return se;
    }

    /**
     * Expects data[0] type, data[1] name, data[2] bone or slot, and optional data[3] draw order,
     * data[4] amount, data[5] rotation and data[6] extra id.
     */
    public static SpineEventData createVfx(String[] data, String childDataName, Animation animation, String clickableObjectName) {
        try {
            SpineEventData se = new SpineEventData();
            se.type = Type.VFX;
            se.command = Command.SPAWN_VFX;

            String vfxType = data[0];
            String vfxName= data[1];
            String aSlot = data[2];

            String drawOrderInfo = null;
            int drawOrderOffsetIndex = 1;
            if(data.length > 3) {
                String drawOrder = data[3];
                if (drawOrder.contains("drawOrderSlot+")) { // drawOrderSlot+<slotName>
                    // Skips the 14 characters of "drawOrderSlot+", leaving the slot name.
                    drawOrderInfo = drawOrder.substring(14);
                    drawOrderOffsetIndex = 1;
                } else { // drawOrder<sign><offset>
                    // Skips the 9 characters of "drawOrder"; "drawOrder-20" leaves "-20", which
                    // gives sign -1 and offset -20.
                    drawOrder = drawOrder.substring(9);// signed offset, e.g. +20 or -20
                    if(drawOrder.equals("+1")) {
                        drawOrderInfo = null;
                        drawOrderOffsetIndex = 1;
                    }else if(drawOrder.equals("-1")){
                        drawOrderInfo = null;
                        drawOrderOffsetIndex = -1;
                    }else {
                        // Any first character other than '+' is read as a negative sign.
                        int sign = drawOrder.charAt(0) == '+' ? 1 : -1;
                        drawOrderOffsetIndex = sign * Integer.parseInt(drawOrder.substring(1, drawOrder.length()));
                    }
                }
            }

            int amount = 1;
            if(data.length > 4)  amount = Integer.parseInt(data[4]);

            boolean boneRotation = false;
            boolean flipBoneRotation = false;
            boolean boneRotationEnabled = false;
            int rotationOff = 0;
            // "boneRotation" follows the bone, "boneRotationFlip" also sets the flip flag, and any
            // other value is parsed as an integer offset with rotation enabled but boneRotation
            // false.
            if(data.length > 5) {
                if (data[5].equals("boneRotation")) {
                    boneRotation = true;
                    boneRotationEnabled = true;
                }else if(data[5].equals("boneRotationFlip")){
                    boneRotation = true;
                    flipBoneRotation = true;
                    boneRotationEnabled = true;
                }else{
                    boneRotationEnabled = true;
                    rotationOff = Integer.parseInt(data[5]);
                }
            }

            int extraId = -1;
            if(data.length > 6) {
                extraId = PlatformService2.hashString(data[6]);
            }

            VFXData vfxObject;
            // The first matching substring in this order picks the kind passed to
            // VFXData.fromString; only the plain sprite branch loads a frame and normalizes the
            // name.
            if(vfxType.contains("timelineFX")) {
                if(loadTimelineEffect(data, childDataName, animation, clickableObjectName)) return null;
                vfxObject = VFXData.fromString(vfxName, 3);
            }else if(vfxType.contains("trailSprite")){
                vfxObject = VFXData.fromString(vfxName, 5);
            }else if(vfxType.contains("additiveSpine")){
                vfxObject = VFXData.fromString(vfxName, 2);
            }else if(vfxType.contains("sprite")) {
                SpriteVFX.loadSpriteFrame(vfxName);
                vfxName = GameUtils.normalizePath(vfxName);
                vfxObject = VFXData.fromString(vfxName, 4);
            }else{
                vfxObject = VFXData.fromString(vfxName, 1);
            }

            se.boneName = aSlot;
            se.repeat = amount;
            se.drawOrder = drawOrderOffsetIndex;
            se.drawOrderSlot = drawOrderInfo;
            se.vfxObject = vfxObject;
            se.vfxPath = vfxName;
            se.rotationOffset = rotationOff;
            se.boneRotation = boneRotation;
            se.flipBoneRotation = flipBoneRotation;
            se.boneRotationEnabled = boneRotationEnabled;
            se.extraId = extraId;

            return se;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Normalizes the name only for types that reach createVfx's plain sprite branch, so vfxPath
     * matches the path stored when the effect was spawned.
     */
    public static SpineEventData createStopVfx(String[] data) {
        SpineEventData se = null;
        try {
            se = new SpineEventData();
            se.command = Command.STOP_VFX;
            se.type = Type.VFX;
            String vfxName = data[1];
            String aSlot = data[2];
            String vfxType = data[0];
            if (vfxType.contains("sprite") && !vfxType.contains("timelineFX") && !vfxType.contains("trailSprite")
                    && !vfxType.contains("additiveSpine")) {
                vfxName = GameUtils.normalizePath(vfxName);
            }
            se.vfxPath = vfxName;
            se.boneName = aSlot;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return se;
    }
}
