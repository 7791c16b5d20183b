/*
 * Serial task whose ticket is taken from TaskQueues.queue at construction.
 */
package com.brivirel.am3.task;

import com.brivirel.am3.util.TaskQueues;

public abstract class DefaultTask<T> extends SerialTask<T> {

    public DefaultTask() {
        super(TaskQueues.queue.get());
    }

}
