/*
 * Holds one queued command string of the form "function-value", split at construction into
 * function and value, plus a state that TaskRunner moves from 1 through 2 to 3.
 */
package app.task;

public class Task {
    public String task;
    // 1 = pending, 2 = executing, 3 = done
    public int state;
    public String function;
    public String value;

    public Task(String task) {
        this.task = task;
        this.state=1;
        // Only the first two dash-separated parts are kept: "setScreen-shop-x" gives function
        // "setScreen" and value "shop". Text with no dash becomes the function, with an empty
        // value.
        String splitString[] = task.split("-");
        if(splitString.length>1)
        {
            function = splitString[0];
            value = splitString[1];
        }
        else{
            function = task;
            value = "";
        }
    }

    public String getFunction() {
        return function;
    }

    public int getState() {
        return state;
    }

    public String getTask() {
        return task;
    }

    public String getValue() {
        return value;
    }

    public boolean isDone() {
        return getState() == 3;
    }

    public boolean isExecuting() {
        return getState() == 2;
    }

    public boolean isPending() {
        return getState() == 1;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "Task{" +
                "task='" + task + '\'' +
                ", state=" + state +
                ", function='" + function + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
