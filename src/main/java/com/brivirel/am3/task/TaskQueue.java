/*
 * FIFO ticket queue that runs work one piece at a time across threads. get appends a ticket in
 * call order, waitTurn blocks until that ticket is at the head, and release removes it and wakes
 * the next one. A ticket that reaches the head and is never released blocks every ticket behind
 * it.
 */
package com.brivirel.am3.task;

import java.util.LinkedList;
import java.util.Queue;

public class TaskQueue {

    private final Queue<Ticket> tickets = new LinkedList<>();

    public Ticket get() {
        synchronized (tickets) {
            Ticket t = new Ticket();
            tickets.add(t);
            return t;
        }
    }

    public Ticket acquire() {
        Ticket t = get();
        t.waitTurn();
        return t;
    }

    public class Ticket {

        public void waitTurn() {
            boolean interrupted = false;
            synchronized (this) {
                Ticket first;
                synchronized (tickets) {
                    first = tickets.peek();
                }
                // Re-checks the head after every wakeup, because wait can return spuriously or on
                // interrupt. An interrupt does not abandon the turn: it is recorded and restored
                // once the turn arrives.
                while (first != this) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                    synchronized (tickets) {
                        first = tickets.peek();
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        public void release() {
            Ticket next = null;
            synchronized (tickets) {
                // A release from a ticket that is not at the head changes nothing and wakes no
                // one.
                if (tickets.peek() == this) {
                    tickets.poll();
                    next = tickets.peek();
                }
            }
            // Notified outside the queue's lock: waitTurn takes the ticket's lock before the queue's.
            if (next != null) {
                synchronized (next) {
                    next.notify();
                }
            }
        }

    }

}
