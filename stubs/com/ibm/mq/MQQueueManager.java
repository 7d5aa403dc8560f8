// Stand-in for IBM MQ classes for Java com.ibm.mq.MQQueueManager (no queue manager can be had here): a client connection,
// over a socket, to the queue manager named, served by com.ibm.mq.server.QueueManagerServer at the host and port given
// by the properties table ("hostname", "port", "channel") or, failing that, by MQEnvironment.
package com.ibm.mq;

import com.ibm.mq.server.Protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

public class MQQueueManager {

	public String name;
	private Socket socket;
	private volatile boolean connected;
	private final ReentrantLock lock = new ReentrantLock();

	public MQQueueManager(String queueManagerName) throws MQException {
		this(queueManagerName, new Hashtable());
	}

	public MQQueueManager(String queueManagerName, Hashtable properties) throws MQException {
		// Only hostname, port and channel are read from the properties table; other keys the real
		// client takes, such as userID and password, are ignored here.
		String host = properties.get("hostname") != null ? (String) properties.get("hostname") : MQEnvironment.hostname;
		int port = properties.get("port") != null ? ((Integer) properties.get("port")).intValue() : MQEnvironment.port;
		String channel = properties.get("channel") != null ? (String) properties.get("channel") : MQEnvironment.channel;
		if (host == null || host.trim().length() == 0)
			// Without a host the real client would bind to a local queue manager; there is none here.
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_Q_MGR_NOT_AVAILABLE, this);
		try {
			socket = new Socket(host.trim(), port);
			socket.setTcpNoDelay(true);
		} catch (IOException e) {
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_Q_MGR_NOT_AVAILABLE, this);
		}
		connected = true;
		Protocol.Frame f = new Protocol.Frame();
		try {
			f.writeInt(Protocol.CONNECT);
			Protocol.writeString(f, queueManagerName == null ? "" : queueManagerName.trim());
			Protocol.writeString(f, channel);
			Protocol.writeString(f, System.getProperty("user.name"));
			Protocol.writeString(f, applicationName());
			name = call(f).readUTF();
		} catch (IOException e) {
			throw broken();
		} catch (MQException e) {
			close();
			throw e;
		}
	}

	public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
		return accessQueue(queueName, openOptions, null, null, null);
	}

	/** Opens a queue of this queue manager; the other names (remote manager, dynamic name, alternate user) are not used. */
	public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName, String dynamicQueueName,
			String alternateUserId) throws MQException {
		Protocol.Frame f = new Protocol.Frame();
		try {
			f.writeInt(Protocol.OPEN);
			Protocol.writeString(f, queueName == null ? "" : queueName.trim());
			f.writeInt(openOptions);
			return new MQQueue(this, call(f).readInt(), queueName, openOptions);
		} catch (IOException e) {
			throw broken();
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/** Ends the connection; a call another thread has in progress (a get that waits) is cut off with 2009. */
	public void disconnect() throws MQException {
		if (!connected)
			return;
		if (!lock.tryLock()) {
			close();
			return;
		}
		try {
			Protocol.Frame f = new Protocol.Frame();
			f.writeInt(Protocol.DISCONNECT);
			request(f);
		} catch (IOException e) {
			throw broken();
		} finally {
			lock.unlock();
			close();
		}
	}

	public void close() {
		connected = false;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/** Sends a request and returns its reply past the reason code; a reason other than 0 is thrown. */
	DataInputStream call(Protocol.Frame request) throws MQException, IOException {
		lock.lock();
		try {
			return request(request);
		} finally {
			lock.unlock();
		}
	}

	private DataInputStream request(Protocol.Frame request) throws MQException, IOException {
		if (!connected)
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_HCONN_ERROR, this);
		DataInputStream reply;
		try {
			request.send(socket.getOutputStream());
			reply = Protocol.receive(socket.getInputStream());
		} catch (IOException e) {
			throw broken();
		}
		int reason = reply.readInt();
		if (reason != 0)
			throw new MQException(MQC.MQCC_FAILED, reason, this);
		return reply;
	}

	/** Put application name: the program's main class, at most 28 characters. */
	private static String applicationName() {
		String s = System.getProperty("sun.java.command", "java").trim().split(" ")[0];
		s = s.substring(s.lastIndexOf('.') + 1);
		return s.length() > 28 ? s.substring(0, 28) : s;
	}

	private MQException broken() {
		close();
		return new MQException(MQC.MQCC_FAILED, MQException.MQRC_CONNECTION_BROKEN, this);
	}

	public String toString() {
		return name;
	}
}
