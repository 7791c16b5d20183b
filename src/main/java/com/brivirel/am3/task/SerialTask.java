/*
 * Callable that blocks until its ticket reaches the head of its TaskQueue, runs execute, and
 * always releases the ticket, even if execute throws, so later tasks can proceed.
 */
package com.brivirel.am3.task;

import java.util.concurrent.Callable;

public abstract class SerialTask<T> implements Callable<T> {

    private TaskQueue.Ticket ticket;

    public SerialTask(TaskQueue.Ticket ticket) {
        this.ticket = ticket;
    }

    @Override
    public T call() {
        ticket.waitTurn();
        try {
            return execute();
        } finally {
            ticket.release();
        }
    }

    public abstract T execute();

}
