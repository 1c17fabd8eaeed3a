/*
 * No pool or queue: each call makes its own thread, so tasks can run at the same time and in any
 * order.
 */
package com.valvivio.gsdk.utils;

public class Dispatcher {
    /**
     * Runs the task on a new background thread.
     */
    public static void runAsync(Runnable task) {
        new Thread(task).start();
    }
}
