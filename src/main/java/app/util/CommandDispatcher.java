/*
 * Keeps the bookkeeping of cloud tasks: the execType that marks a cloud-started run, and the end
 * of such a run.
 */
package app.util;

public class CommandDispatcher {
    /**
     * The execType of tasks started from the cloud.
     */
    public static int cloudExecType = 1;
    private static final CommandDispatcher instance = new CommandDispatcher();

    public static CommandDispatcher getInstance() {
        return instance;
    }

    /**
     * Logs the end of a cloud-started task's run; other runs need nothing.
     */
    public void finishTask(TaskEntity.CloudTask task) {
        if (task != null && task.getExecType() == cloudExecType) {
            AppLog.log("i", "云控任务结束: " + task.getTaskId());
        }
    }
}
