/*
 * Builds an AI opponent profile from a pipe-separated text field, keeping the parsed completion
 * time, an optional stop percentage, and the group name and difficulty given by the caller.
 */
package app.liveevent;

import app.shop2.DurationFormat;

public class AIProfile {
    public long timeToComplete;
    public int difficultyLevel;
    public int stopPercent;
    public String groupName;

    public AIProfile(String data, String groupName, int difficultyLevel) {

        String[] d = data.split("\\|");

        // Without a second field stopPercent stays 0; otherwise "stop30%" becomes 30 once both
        // markers are stripped, and any other leftover text makes parseInt throw out of the
        // constructor.
        if (d.length > 1) {
            d[1] = d[1].replace("stop", "");
            d[1] = d[1].replace("%", "");
            stopPercent = Integer.parseInt(d[1]);
        }

        this.timeToComplete = DurationFormat.parseDuration(d[0]);
        this.groupName = groupName;
        this.difficultyLevel = difficultyLevel;

    }

    @Override
    public String toString()
    {
        return "AIProfile{" +
                "timeToComplete=" + timeToComplete +
                ", difficultyLevel=" + difficultyLevel +
                ", groupName='" + groupName + '\'' +
                '}';
    }
}
