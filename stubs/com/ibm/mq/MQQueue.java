// Stand-in for IBM MQ classes for Java com.ibm.mq.MQQueue (no queue manager can be had here): a queue opened through an
// MQQueueManager; put and get go to the queue manager over its connection.
package com.ibm.mq;

import com.ibm.mq.server.Protocol;

import java.io.DataInputStream;
import java.io.IOException;

public class MQQueue {

	public String name;
	public int openOptions;
	private final MQQueueManager qMgr;
	private final int handle;
	private boolean open = true;

	MQQueue(MQQueueManager qMgr, int handle, String name, int openOptions) {
		this.qMgr = qMgr;
		this.handle = handle;
		this.name = name;
		this.openOptions = openOptions;
	}

	/** Puts the message; its descriptor comes back as the queue manager stored it (message id, context...). */
	public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException {
		Protocol.Frame f = frame(Protocol.PUT);
		try {
			f.writeInt(pmo.options);
			Protocol.writeDescriptor(f, message);
			Protocol.writeBytes(f, message.data());
			DataInputStream reply = qMgr.call(f);
			Protocol.readDescriptor(reply, message);
		} catch (IOException e) {
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_CONNECTION_BROKEN, this);
		}
	}

	public void get(MQMessage message) throws MQException {
		get(message, new MQGetMessageOptions());
	}

	/**
	 * Gets the first message (by priority, then arrival) whose message id / correlation id equal the message's own where
	 * gmo.matchOptions asks (a field left all zeros matches any); fails with 2033 when none comes in the wait interval.
	 */
	public void get(MQMessage message, MQGetMessageOptions gmo) throws MQException {
		Protocol.Frame f = frame(Protocol.GET);
		try {
			f.writeInt(gmo.options);
			f.writeInt(gmo.waitInterval);
			f.writeInt(gmo.matchOptions);
			Protocol.writeBytes(f, message.messageId);
			Protocol.writeBytes(f, message.correlationId);
			DataInputStream reply = qMgr.call(f);
			Protocol.readDescriptor(reply, message);
			message.received(Protocol.readBytes(reply));
		} catch (IOException e) {
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_CONNECTION_BROKEN, this);
		}
	}

	public boolean isOpen() {
		return open && qMgr.isConnected();
	}

	public void close() throws MQException {
		if (!open)
			return;
		Protocol.Frame f = frame(Protocol.CLOSE);
		open = false;
		try {
			qMgr.call(f);
		} catch (IOException e) {
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_CONNECTION_BROKEN, this);
		}
	}

	private Protocol.Frame frame(int operation) throws MQException {
		if (!open)
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_HOBJ_ERROR, this);
		Protocol.Frame f = new Protocol.Frame();
		try {
			f.writeInt(operation);
			f.writeInt(handle);
		} catch (IOException e) {
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_CONNECTION_BROKEN, this);
		}
		return f;
	}

	public String toString() {
		return name;
	}
}
