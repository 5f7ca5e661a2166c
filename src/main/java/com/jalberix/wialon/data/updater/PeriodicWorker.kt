package com.jalberix.wialon.data.updater

import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/*
 * Helper class for task execution at some time periods.
 */
class PeriodicWorker {

    private val timer = Timer()

    private val tasks = linkedMapOf<String, TimerTask>()

    /*
     * Asynchronously performs passed task at the beginning
     * and then with the period time.
     *
     * Returns unique task ID, which can be used to stop the task.
     */
    fun start(task: TimerTask, period: Long): String {
        val taskUuid = UUID.randomUUID().toString()
        // The task is registered before scheduling so its id is known to cancel even if the first
        // run starts at once.
        tasks[taskUuid] = task
        // Delay zero runs the task immediately, then repeats at a fixed rate of period
        // milliseconds. All tasks share one timer thread.
        timer.scheduleAtFixedRate(task, 0, period)
        return taskUuid
    }

    fun cancel(uuid: String) {
        // An unknown or already cancelled id is ignored.
        if (tasks.containsKey(uuid)) {
            val task = tasks[uuid]
            tasks.remove(uuid)
            task?.cancel()
        }
    }
}
