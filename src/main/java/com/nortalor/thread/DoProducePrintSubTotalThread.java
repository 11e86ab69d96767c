/*
 * Runnable whose run method returns at once without doing anything.
 */
package com.nortalor.thread;

public class DoProducePrintSubTotalThread implements Runnable {
    @Override
    public void run() {
    }
}
