/*
 * Process-wide TaskQueue instances; tasks on the same queue run strictly one after another.
 */
package com.brivirel.am3.util;

import com.brivirel.am3.task.TaskQueue;

public class TaskQueues {

    public static final TaskQueue queue = new TaskQueue();
    public static final TaskQueue selection = new TaskQueue();
    public static final TaskQueue DATABASE = new TaskQueue();

}
