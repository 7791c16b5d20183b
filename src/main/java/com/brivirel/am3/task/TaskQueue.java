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
            synchronized (this) {
                Ticket first;
                synchronized (tickets) {
                    first = tickets.peek();
                }
                if (first != this) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void release() {
            synchronized (tickets) {
                if (tickets.peek() == this) {
                    tickets.poll();
                    Ticket next = tickets.peek();
                    if (next != null) {
                        synchronized (next) {
                            next.notify();
                        }
                    }
                }
            }
        }

    }

}
