package com.jalnelia.packcreatortool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Skin;

import java.io.File;
import java.util.List;

/**
 * State of the pack creator tool: the pack being edited and the skeleton loader, which runs on
 * the libGDX thread.
 */
public abstract class PanelCreatorTool {

    /** Folder of the pack being edited (under IapPackProjects). */
    public static File currentPack;
    public static SkeletonLoader skeletonLoader = new SkeletonLoader();

    /**
     * Reads Spine skeletons for the editors. It must be used on the thread it was made for
     * (getThreadId), the libGDX thread.
     */
    public static class SkeletonLoader {

        public long threadId = Thread.currentThread().getId();

        public long getThreadId() {
            return threadId;
        }

        /**
         * Reads the skeleton in folder (relative to local storage: skeleton.atlas with
         * skeleton.json when json is set and it exists, else skeleton.skel) at scale, and lists
         * its animations, bones and skins.
         */
        public void loadSkeleton(String folder, float scale, boolean json, List animations, List bones, List skins) {
            TextureAtlas atlas = new TextureAtlas(Gdx.files.local(folder + "/skeleton.atlas"));
            try {
                SkeletonData data;
                FileHandle jsonFile = Gdx.files.local(folder + "/skeleton.json");
                if (json && jsonFile.exists()) {
                    SkeletonJson reader = new SkeletonJson(atlas);
                    reader.setScale(scale);
                    data = reader.readSkeletonData(jsonFile);
                } else {
                    SkeletonBinary reader = new SkeletonBinary(atlas);
                    reader.setScale(scale);
                    data = reader.readSkeletonData(Gdx.files.local(folder + "/skeleton.skel"));
                }
                Array<Animation> animationList = data.getAnimations();
                for (int i = 0; i < animationList.size; i++) animations.add(animationList.get(i).getName());
                Array<BoneData> boneList = data.getBones();
                for (int i = 0; i < boneList.size; i++) bones.add(boneList.get(i).getName());
                Array<Skin> skinList = data.getSkins();
                for (int i = 0; i < skinList.size; i++) skins.add(skinList.get(i).getName());
            } finally {
                atlas.dispose();
            }
        }
    }
}
