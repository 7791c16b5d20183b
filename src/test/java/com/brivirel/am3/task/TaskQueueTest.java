/*
 * Checks that a ticket's waitTurn does not return until the ticket acquired before it is released,
 * even when its monitor is notified or its thread is interrupted meanwhile, and that the thread's
 * interrupt status is still set afterwards.
 */
package com.brivirel.am3.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

public class TaskQueueTest {

    @Test
    public void aTicketRunsOnlyAfterTheOneBeforeItIsReleasedThoughWokenOrInterrupted() throws Exception {
        TaskQueue queue = new TaskQueue();
        TaskQueue.Ticket first = queue.acquire();
        TaskQueue.Ticket second = queue.get();
        AtomicBoolean ran = new AtomicBoolean();
        AtomicBoolean keptInterrupt = new AtomicBoolean();
        Thread waiter = new Thread(() -> {
            second.waitTurn();
            ran.set(true);
            keptInterrupt.set(Thread.currentThread().isInterrupted());
        });
        waiter.start();
        Thread.sleep(200);

        // A stray wake-up on the second ticket's monitor, sent while the waiter is already blocked
        // after the 200 ms pause, must not let it through.
        synchronized (second) {
            second.notify();
        }
        waiter.interrupt();
        Thread.sleep(200);
        assertFalse(ran.get());

        first.release();
        // The five-second bound turns a waiter that never wakes into a failed assertion instead of
        // a hung test.
        waiter.join(5000);
        assertTrue(ran.get());
        assertTrue(keptInterrupt.get());
    }
}
