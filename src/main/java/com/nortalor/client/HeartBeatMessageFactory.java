/*
 * Answers false to both checks and null for both messages, so no message is recognised as a
 * heartbeat request or response and none is produced.
 */
package com.nortalor.client;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

public class HeartBeatMessageFactory implements KeepAliveMessageFactory {
    public boolean isRequest(IoSession ioSession, Object object) {
        return false;
    }

    public boolean isResponse(IoSession ioSession, Object object) {
        return false;
    }

    @Override
    public Object getRequest(IoSession ioSession) {
        return null;
    }

    @Override
    public Object getResponse(IoSession ioSession, Object object) {
        return null;
    }
}
