package com.nortalor;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A receipt printer on a loopback port for the tests: the bytes of each connection that
 * sends any, read as GBK.
 */
public class FakePrinter implements Closeable {

    private final ServerSocket server;
    private final BlockingQueue<String> tickets = new LinkedBlockingQueue<String>();

    public FakePrinter(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = server.accept()) {
                        byte[] bytes = socket.getInputStream().readAllBytes();
                        if (bytes.length > 0) {
                            tickets.add(new String(bytes, "GBK"));
                        }
                    }
                }
            } catch (IOException closed) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The next connection's text, or null when none comes within the given seconds. */
    public String next(int seconds) throws InterruptedException {
        return tickets.poll(seconds, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
