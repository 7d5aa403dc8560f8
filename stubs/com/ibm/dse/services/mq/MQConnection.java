// Stand-in for IBM WSBCC com.ibm.dse.services.mq.MQConnection (the real framework can't be had): written from the project's callers.
package com.ibm.dse.services.mq;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.Handler;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.Trace;
import com.ibm.dse.services.comms.CommonCommunicationsService;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A connection to an MQ queue manager, as a service. Definition attributes:
 * <pre>
 * &lt;mqConnection id="mqHost" QMgrName="QM1" hostName="127.0.0.1" port="1414" channel="SYSTEM.DEF.SVRCONN"
 *    sendToQ="HOST.PETICION" replyToQ="HOST.RESPUESTA"/&gt;
 * </pre>
 * The connection is established when the service is built (status "OPEN"; "RESET" when it is not
 * connected). send puts a message on sendToQ and answers its message id; receive(id, ms) gets from
 * replyToQ the reply whose correlation id is that id. While handlers are registered (addHandler),
 * a listening thread gets every message arriving on replyToQ and fires the data-received event
 * (parameters "message": the MQMessage, "QUEUE": replyToQ) to them; opened/closed/error events
 * are fired as the connection changes.
 */
public class MQConnection extends Service implements CommonCommunicationsService {
	private String queueManagerName;
	private String hostName;
	/** 0: the MQ default port 1414 */
	private int port;
	private String channel;
	private String sendToQName;
	private String replyToQName;

	/** "OPEN" while connected; null before the first connection */
	private volatile String status;
	private MQQueueManager qMgr;
	private MQQueue sendQueue;
	private MQQueue replyQueue;
	private int handlerCount;
	private volatile Thread listener;
	private MQQueueManager listenerQMgr;

	public MQConnection() {
	}

	public MQConnection(String aName) throws IOException {
		super(aName);
	}

	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		super.initializeFrom(aTag);
		queueManagerName = aTag.getAttrValue("QMgrName");
		hostName = aTag.getAttrValue("hostName");
		channel = aTag.getAttrValue("channel");
		sendToQName = aTag.getAttrValue("sendToQ");
		replyToQName = aTag.getAttrValue("replyToQ");
		String p = aTag.getAttrValue("port");
		try {
			if (p != null && p.trim().length() > 0)
				port = Integer.parseInt(p.trim());
		} catch (NumberFormatException e) {
			throw new DSEInvalidArgumentException(DSEException.critical, "port", "Port " + p + " of MQ connection " + getName());
		}
		try {
			establishConnection();
		} catch (MQException e) {
			Trace.trace(getClass().getName(), 8, "", "MQ connection " + getName() + " not established: " + e);
		}
		return this;
	}

	private MQQueueManager connect() throws MQException {
		Hashtable env = new Hashtable();
		if (hostName != null)
			env.put("hostname", hostName);
		env.put("port", Integer.valueOf(port == 0 ? 1414 : port));
		if (channel != null)
			env.put("channel", channel);
		return new MQQueueManager(queueManagerName, env);
	}

	/** Connects to the queue manager and opens the queues (again, if it was connected). */
	public synchronized void establishConnection() throws MQException {
		closeConnection();
		try {
			qMgr = connect();
			if (sendToQName != null && sendToQName.length() > 0)
				sendQueue = qMgr.accessQueue(sendToQName, MQC.MQOO_OUTPUT);
			if (replyToQName != null && replyToQName.length() > 0)
				replyQueue = qMgr.accessQueue(replyToQName, MQC.MQOO_INPUT_SHARED);
		} catch (MQException e) {
			closeConnection();
			throw e;
		}
		status = "OPEN";
		signalEvent(getCcOpenedEventName(), null);
		if (handlerCount > 0)
			startListening();
	}

	/** Stops listening, closes the queues and disconnects. */
	public synchronized void closeConnection() {
		stopListening();
		boolean wasOpen = "OPEN".equals(status);
		status = "RESET";
		try {
			if (sendQueue != null)
				sendQueue.close();
			if (replyQueue != null)
				replyQueue.close();
		} catch (MQException e) {
			Trace.trace(getClass().getName(), 32, "", "Closing the queues of " + getName() + ": " + e);
		}
		try {
			if (qMgr != null)
				qMgr.disconnect();
		} catch (MQException e) {
			Trace.trace(getClass().getName(), 32, "", "Disconnecting " + getName() + ": " + e);
		}
		sendQueue = null;
		replyQueue = null;
		qMgr = null;
		if (wasOpen)
			signalEvent(getCcClosedEventName(), null);
	}

	/** Closes the connection; the handlers stay registered for a later establishConnection. */
	public void terminate() {
		closeConnection();
	}

	/**
	 * Puts aMessage on sendToQ (its reply-to queue, when empty, is replyToQ); answers the message
	 * id. A failure is fired as an error event and thrown (a broken connection is then "RESET").
	 */
	public byte[] send(MQMessage aMessage) throws MQException {
		try {
			if (aMessage.replyToQueueName == null || aMessage.replyToQueueName.trim().length() == 0)
				aMessage.replyToQueueName = replyToQName == null ? "" : replyToQName;
			if (aMessage.replyToQueueManagerName == null || aMessage.replyToQueueManagerName.trim().length() == 0)
				aMessage.replyToQueueManagerName = queueManagerName == null ? "" : queueManagerName;
			MQQueue q = sendQueue;
			if (q == null)
				throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_HOBJ_ERROR, this);
			q.put(aMessage, new MQPutMessageOptions());
			return aMessage.messageId;
		} catch (MQException e) {
			Trace.trace(getClass().getName(), 8, "", "Sending through " + getName() + ": " + e);
			if (e.reasonCode == MQException.MQRC_CONNECTION_BROKEN || e.reasonCode == MQException.MQRC_HCONN_ERROR
					|| e.reasonCode == MQException.MQRC_HOBJ_ERROR)
				status = "RESET";
			Hashtable p = new Hashtable();
			p.put("exception", e);
			signalEvent(getCcErrorReceivedEventName(), p);
			throw e;
		}
	}

	/** The reply (an MQMessage) on replyToQ whose correlation id is aMessageId, waiting at most aTimeout ms, without limit when negative (2033 when none came). */
	public Object receive(byte[] aMessageId, long aTimeout) throws MQException {
		MQQueue q = replyQueue;
		if (q == null)
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_HOBJ_ERROR, this);
		MQMessage m = new MQMessage();
		m.correlationId = aMessageId;
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		gmo.options = MQC.MQGMO_WAIT;
		gmo.waitInterval = aTimeout < 0 ? MQC.MQWI_UNLIMITED : (int) Math.min(Integer.MAX_VALUE, aTimeout);
		gmo.matchOptions = MQC.MQMO_MATCH_CORREL_ID;
		q.get(m, gmo);
		return m;
	}

	public void addHandler(Handler aHandler, String anEventName) throws DSEInvalidArgumentException {
		super.addHandler(aHandler, anEventName);
		synchronized (this) {
			handlerCount++;
			if ("OPEN".equals(status))
				startListening();
		}
	}

	private synchronized void startListening() {
		if (listener != null || replyToQName == null || replyToQName.length() == 0)
			return;
		final MQQueue q;
		try {
			listenerQMgr = connect();
			q = listenerQMgr.accessQueue(replyToQName, MQC.MQOO_INPUT_SHARED);
		} catch (MQException e) {
			Trace.trace(getClass().getName(), 8, "", "Listener of " + getName() + " not started: " + e);
			return;
		}
		listener = new Thread("MQConnection " + getName()) {
			public void run() {
				listen(this, q);
			}
		};
		listener.setDaemon(true);
		listener.start();
	}

	private void listen(Thread self, MQQueue q) {
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		gmo.options = MQC.MQGMO_WAIT;
		gmo.waitInterval = 1000;
		gmo.matchOptions = 0;
		while (listener == self) {
			MQMessage m = new MQMessage();
			try {
				q.get(m, gmo);
			} catch (MQException e) {
				if (e.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE)
					continue;
				if (listener == self) {
					Hashtable p = new Hashtable();
					p.put("exception", e);
					p.put("QUEUE", replyToQName);
					signalEvent(getCcErrorReceivedEventName(), p);
					listener = null;
				}
				return;
			}
			Hashtable p = new Hashtable();
			p.put("message", m);
			p.put("QUEUE", replyToQName);
			try {
				signalEvent(getCcDataReceivedEventName(), p);
			} catch (RuntimeException e) {
				Trace.trace(getClass().getName(), 8, "", "Handling a message of " + getName() + ": " + e);
			}
		}
	}

	private synchronized void stopListening() {
		Thread t = listener;
		listener = null;
		if (listenerQMgr != null) {
			try {
				listenerQMgr.disconnect();
			} catch (MQException e) {
				// already broken
			}
			listenerQMgr = null;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** "OPEN" while connected, "RESET" otherwise. */
	public String getStatus() {
		return status == null ? "RESET" : status;
	}

	public String getQueueManagerName() {
		return queueManagerName;
	}

	public String getSendToQName() {
		return sendToQName;
	}

	public String getReplyToQName() {
		return replyToQName;
	}

	public String getCcDataReceivedEventName() {
		return "ccDataReceived";
	}

	public String getCcErrorReceivedEventName() {
		return "ccErrorReceived";
	}

	public String getCcOpenedEventName() {
		return "ccOpened";
	}

	public String getCcClosedEventName() {
		return "ccClosed";
	}
}
