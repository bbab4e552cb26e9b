/*
 * Holds one checkpoint's reward data in public fields set by the constructor. The analytics reward
 * log reads checkpointNumber and rewards from it for task events.
 */
package app.liveevent;

public class CheckpointReward {
    public int checkpointNumber, checkpointCount, rewardAmount;
    public String[] rewards;
    public String rewardIcon, rewardLabel;

    public CheckpointReward(int checkpointNumber, int checkpointCount, String[] rewards,
                            String rewardIcon, String rewardLabel, int rewardAmount) {
        this.checkpointNumber = checkpointNumber;
        this.checkpointCount = checkpointCount;
        this.rewards = rewards;
        this.rewardIcon = rewardIcon;
        this.rewardLabel = rewardLabel;
        this.rewardAmount = rewardAmount;
    }
}
