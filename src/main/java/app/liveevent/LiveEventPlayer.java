/*
 * Holds one live event participant and, for timed opponents, simulates their progress over time.
 * updateProgress maps the time elapsed since the event's AI start through a named curve onto the
 * current task's count, caps it by stopPercent, and never lowers it. recordRankIfComplete stores
 * the participant's rank once progress reaches that count. toSaveString and the String constructor
 * persist the participant as slash-separated fields, and the constructor accepts strings with
 * fewer trailing fields.
 */
package app.liveevent;

import app.shop2.DurationFormat;

import app.collections.PlatformService2;

import com.taltavik.gamemanager.GameUtils;

// a participant of a live event, either the player or an AI opponent
public class LiveEventPlayer {
    public String userName;
    /**
     * Holds whole numbers in practice, since updates truncate to int, and it only ever rises.
     */
    public float progress;
    public String avatar;
    public boolean isEnemyAI;
    /**
     * A value of 0 makes updateProgress do nothing.
     */
    public long timeToComplete;
    public String interpolationStr;
    public int savedRank;
    /**
     * 0 means no cap; otherwise progress is capped at this percentage of the task count.
     */
    public int stopPercent;
    public String countryCode;
    public int level;
    /**
     * Added to the platform clock before elapsed time is computed.
     */
    public long timeOffset;

    public LiveEventPlayer(String userName, String avatar, boolean isEnemyAI) {
        this.userName = userName;
        this.avatar = avatar;
        this.isEnemyAI = isEnemyAI;
        this.timeToComplete = 0; // ms
        this.interpolationStr = "linear";
        this.savedRank = 0;
        this.stopPercent = 0;
        this.countryCode = "NA";
        this.level = 0;

    }

    /**
     * interpolationStr is set to the eventName argument, so that argument selects the progress
     * curve.
     */
    public void applyServerProgress(AIProfile p, String eventName)
    {
        this.countryCode = p.groupName;
        this.level = p.difficultyLevel;
        this.timeToComplete = p.timeToComplete;
        this.stopPercent = p.stopPercent;
        this.interpolationStr = eventName;
    }

    public LiveEventPlayer() {}

    // restores a player from the format written by toSaveString()
    public LiveEventPlayer(String saveData) {
        // The first four fields are required. The eighth field, as in "D5GUS", gives level 5 from
        // the text between index 1 and the first 'G', and country "US" from the text after it.
        String[] s = saveData.split("/");

        this.userName = s[0];
        this.avatar = s[1];
        this.progress = Float.parseFloat(s[2]);
        this.timeToComplete = Long.parseLong(s[3]);

        if(s.length >= 5) {
            this.interpolationStr = s[4];
        }

        if(s.length >= 6) {
            savedRank = Integer.parseInt(s[5]);
        }
        if(s.length >= 7) {
            stopPercent = Integer.parseInt(s[6]);
        }
        if(s.length >= 8){
            int g = s[7].indexOf('G');
            this.level = Integer.parseInt(s[7].substring(1, g));
            this.countryCode = s[7].substring(g + 1);
        }

        if(s.length >= 9){
            timeOffset = Long.parseLong(s[8]);
        }

        // Set for every restored player, whatever the saved data holds.
        this.isEnemyAI = true;
    }

    public String toSaveString() {
        return userName + "/" + avatar + "/" + progress + "/" + timeToComplete + "/" + interpolationStr + "/" + savedRank + "/" + stopPercent + "/D" + level + "G"+ countryCode + "/" + timeOffset;
    }

    public String toAnalyticsString(){
        return "ttc_"+ DurationFormat.formatWords(timeToComplete) + ",d_"+ level+","+ countryCode +",stop" + stopPercent +"%";
    }

    @Override
    public String toString() {
        return "LiveEventPlayer{" +
                "userName='" + userName + '\'' +
                ", progress=" + progress +
                ", avatar='" + avatar + '\'' +
                ", isEnemyAI=" + isEnemyAI +
                ", timeToComplete=" + timeToComplete +
                ", interpolationStr=" + interpolationStr +
                ", savedRank=" + savedRank +
                '}';
    }

    public void updateProgress(LiveEvent liveEvent)
    {
        if(timeToComplete == 0)  return;

        String timeToCompleteStr = DurationFormat.formatWithTenths(timeToComplete);

        long eventStartTime = liveEvent.startTimeAI;
        long current = PlatformService2.getTimeMillis() + timeOffset;
        String taskName = liveEvent.getCurrentTask()[0];
        int taskCount = Integer.parseInt(liveEvent.getCurrentTask()[1]);
        float countryBaseLine = ((Integer) LiveEventManager.baselineValues.get(taskName)).intValue();

        long taskCountLong = taskCount;
        // This works out to elapsed × baseline ÷ timeToComplete, truncated. With timeToComplete
        // 600000, taskCount 50 and baseline 100, the divisor is 300000, so at 150000 ms p is 25
        // and percent is 0.5. The track completes at half of timeToComplete.
        float p = (int) ((current - eventStartTime) * taskCountLong / (long) (timeToComplete * taskCountLong / countryBaseLine));
        float percent = GameUtils.clamp(0, 1, p / taskCount);

        float b = LiveEventManager.interpolationByName(interpolationStr).apply(percent);

        float trackProgress = b*taskCount;

        if(stopPercent > 0)
        {
            // With taskCount 50 and stopPercent 80, progress is capped at 40.
            int maxProgressAllowed = (int) (taskCount * stopPercent / 100f);
            if(trackProgress > maxProgressAllowed) {
                trackProgress = maxProgressAllowed;
            }
        }

        // Progress only increases, so a lower computed value never moves the player back.
        if(trackProgress > progress)
        {
            progress = (int)trackProgress;
        }
    }

    public void recordRankIfComplete(LiveEvent liveEvent)
    {
        String[] currentTask = liveEvent.getCurrentTask();
        int taskCount = Integer.parseInt(currentTask[1]);

        // The rank is computed on every call but stored only once the task count is reached.
        int r = liveEvent.getRankOf(this);

        if(progress >= taskCount)
        {
            setSavedRank(r);
        }
    }

    public void setSavedRank(int savedRank) {
        this.savedRank = savedRank;
    }

    public void resetProgress()
    {
        progress = 0;
    }

    public float getProgress() {
        return (int)progress;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isEnemyAI() {
        return isEnemyAI;
    }

    public int getSavedRank() {
        return savedRank;
    }

    public int getLevel() {
        return level;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
