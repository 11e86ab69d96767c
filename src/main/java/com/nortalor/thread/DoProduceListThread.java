/*
 * Runnable whose run method returns at once without doing anything.
 */
package com.nortalor.thread;

public class DoProduceListThread implements Runnable {
    @Override
    public void run() {

    }
}
