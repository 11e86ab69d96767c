/*
 * Runnable whose run method only writes a fixed line to standard output.
 */
package com.nortalor.thread;

public class DoSmallCheckTicketThread implements Runnable {
    @Override
    public void run() {
        System.out.println("Thread15");
    }
}
