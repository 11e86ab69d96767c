/*
 * Encodes each outgoing message as a frame of a 4-byte int holding the byte length of its UTF-8
 * text, followed by that text, and prints the message to standard output first.
 */
package com.nortalor.client;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class FrameEncoder  implements ProtocolEncoder{

	private static final Charset charset = Charset.forName("UTF-8");
	
	@Override
	public void encode(IoSession ioSession, Object message,
			ProtocolEncoderOutput protocolEncoderOutput) throws Exception {
		System.out.println(message);
		IoBuffer buff = IoBuffer.allocate(100).setAutoExpand(true);
		// Length-prefixed frame: byte length of the UTF-8 payload, then the payload
		buff.putInt(message.toString().getBytes(charset).length);
		buff.putString(message.toString(), charset.newEncoder());
		// Flipping sets the limit to the bytes written and rewinds to 0, so the write sends the
		// whole frame, e.g. 6 bytes for "hi".
		buff.flip();
		protocolEncoderOutput.write(buff);
	}

	@Override
	public void dispose(IoSession ioSession) throws Exception {
		
	}

}
