/*
 * Holds SdkTask objects in the order they were added and runs each once when process is called.
 */
package net.pelnetia.SDK.task;

import java.util.ArrayList;
import java.util.List;

/**
 * The AdWall calls made before the ad server gave permission, run in order once it has.
 */
public class TaskQueue {
    private static final TaskQueue instance = new TaskQueue();
    private final List<SdkTask> tasks = new ArrayList<SdkTask>();

    public static TaskQueue getInstance() {
        return instance;
    }

    public synchronized void add(final SdkTask task) {
        tasks.add(task);
    }

    public void process() {
        final List<SdkTask> due;
        // Copy and clear under the lock, then run unlocked, so tasks added meanwhile wait for the
        // next process call.
        synchronized (this) {
            due = new ArrayList<SdkTask>(tasks);
            tasks.clear();
        }
        for (final SdkTask task : due) {
            task.run();
        }
    }
}
