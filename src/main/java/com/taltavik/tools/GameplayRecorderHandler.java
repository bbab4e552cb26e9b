package com.taltavik.tools;

import autocomplete.SkeletonRecorder;

/**
 * Switch for the gameplay recording (autocomplete.SkeletonRecorder): while enabled, the skeleton
 * recorder may write bounds, positions, scales and touches, and gameplay state changes (level
 * clear, fail, restart) are written into the same record.
 */
public class GameplayRecorderHandler {

    public enum GameplayState {
        LevelClear, LevelFail, LevelRestart
    }

    public static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isRecording() {
        return enabled && SkeletonRecorder.enabled;
    }

    public static boolean shouldRecordBounds() {
        return isRecording();
    }

    public static boolean shouldRecordPosition() {
        return isRecording();
    }

    public static boolean shouldRecordScale() {
        return isRecording();
    }

    public static boolean shouldRecordTouch() {
        return isRecording();
    }

    public static void recordState(GameplayState state) {
        if (!isRecording()) return;
        SkeletonRecorder.recordBuffer.append("state:").append(state.name()).append("\n");
    }
}
