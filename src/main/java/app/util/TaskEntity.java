/*
 * Tasks that the cloud server hands to the device.
 */
package app.util;

public class TaskEntity {

    /**
     * One cloud task: its id and how it was asked to run.
     */
    public static class CloudTask {
        private final String taskId;
        private final int execType;

        public CloudTask(String taskId, int execType) {
            this.taskId = taskId;
            this.execType = execType;
        }

        public String getTaskId() {
            return taskId;
        }

        public int getExecType() {
            return execType;
        }
    }
}
