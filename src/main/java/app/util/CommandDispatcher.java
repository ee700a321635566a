/*
 * Keeps the bookkeeping of cloud tasks: the execType that marks a cloud-started run, its start from
 * a task the server hands out, and the end of such a run.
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
     * Runs a task the server handed out: with the task set on ScriptEngineManager, the stored
     * script starts as AppController.executeScript starts it, and the run reports its start and
     * end. A running script is left alone and the task is not taken.
     */
    public boolean startTask(String taskId) {
        if (ScriptEnvManager.getInstance().isReady()) {
            AppLog.log("w", "有脚本正在运行,云控任务未执行: " + taskId);
            return false;
        }
        ScriptEngineManager.getInstance().setCallback(new TaskEntity.CloudTask(taskId, cloudExecType));
        if (AppController.getInstance().executeScript(false)) {
            return true;
        }
        ScriptEngineManager.getInstance().setCallback(null);
        return false;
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
