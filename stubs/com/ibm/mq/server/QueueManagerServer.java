// Part of the stand-in for IBM MQ (no queue manager can be had here): a small queue manager that holds named local
// queues per queue manager in memory and serves the com.ibm.mq client classes on a TCP port (Protocol).
// Start:  java -cp target/classes com.ibm.mq.server.QueueManagerServer [host:]port QMGR:QUEUE[,QUEUE...] [QMGR:...]
// e.g.    java -cp target/classes com.ibm.mq.server.QueueManagerServer 127.0.0.1:1414 QM1:COLA.ENVIO,COLA.RESPUESTA
// Messages live as long as the process (persistence is recorded in the descriptor but nothing is written to disk).
package com.ibm.mq.server;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMD;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class QueueManagerServer {

	/** Queue manager name -> queue name -> messages in arrival order. */
	private final Map<String, Map<String, LinkedList<Stored>>> managers = new LinkedHashMap<>();
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	private final String host;
	private final int requestedPort;
	private ServerSocket server;
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 1000);

	private static class Stored {
		MQMD md;
		byte[] data;
		long putTime;
	}

	/** port 0 takes a free port (see getPort after start). */
	public QueueManagerServer(String host, int port) {
		this.host = host;
		this.requestedPort = port;
	}

	/** Defines a queue manager (the first defined is the default one) with its local queues. */
	public synchronized void defineQueueManager(String name, String[] queues) {
		Map<String, LinkedList<Stored>> m = managers.computeIfAbsent(name, k -> new LinkedHashMap<>());
		for (int i = 0; i < queues.length; i++)
			m.putIfAbsent(queues[i], new LinkedList<Stored>());
	}

	public void start() throws IOException {
		// A queue manager started again on the same port finds it free while the last one's connections are in TIME_WAIT.
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), requestedPort), 50);
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					s.setTcpNoDelay(true);
					clients.add(s);
					Thread c = new Thread(() -> serve(s), "MQ stand-in connection " + s.getPort());
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "MQ stand-in listener " + server.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		for (Socket s : clients)
			s.close();
	}

	/** One client connection: requests are served in order until it disconnects. */
	private void serve(Socket socket) {
		String qmgr = null;
		String user = "";
		String application = "";
		Map<Integer, Object[]> handles = new HashMap<>();
		int nextHandle = 1;
		try {
			PushbackInputStream from = new PushbackInputStream(socket.getInputStream());
			while (true) {
				DataInputStream in = Protocol.receive(from);
				int op = in.readInt();
				Protocol.Frame out = new Protocol.Frame();
				if (op == Protocol.CONNECT) {
					String name = in.readUTF();
					in.readUTF(); // channel: any server-connection channel is accepted
					user = in.readUTF();
					application = in.readUTF();
					synchronized (this) {
						if (name.length() == 0 && !managers.isEmpty())
							name = managers.keySet().iterator().next();
						qmgr = managers.containsKey(name) ? name : null;
					}
					if (qmgr == null)
						out.writeInt(MQException.MQRC_Q_MGR_NAME_ERROR);
					else {
						out.writeInt(0);
						out.writeUTF(qmgr);
					}
				} else if (qmgr == null) {
					out.writeInt(MQException.MQRC_HCONN_ERROR);
				} else if (op == Protocol.OPEN) {
					String name = in.readUTF();
					int options = in.readInt();
					LinkedList<Stored> q;
					synchronized (this) {
						q = managers.get(qmgr).get(name);
					}
					if (q == null)
						out.writeInt(MQException.MQRC_UNKNOWN_OBJECT_NAME);
					else {
						// MQOO_INPUT_EXCLUSIVE keeps no other handle out here, unlike a real queue
						// manager, which answers a second exclusive open with MQRC_OBJECT_IN_USE.
						handles.put(nextHandle, new Object[] { q, options });
						out.writeInt(0);
						out.writeInt(nextHandle++);
					}
				} else if (op == Protocol.DISCONNECT) {
					out.writeInt(0);
					out.send(socket.getOutputStream());
					break;
				} else {
					Object[] h = handles.get(in.readInt());
					if (h == null)
						out.writeInt(MQException.MQRC_HOBJ_ERROR);
					else if (op == Protocol.CLOSE) {
						handles.values().remove(h);
						out.writeInt(0);
					} else if (op == Protocol.PUT)
						put((LinkedList<Stored>) h[0], (Integer) h[1], in, out, qmgr, user, application);
					else if (op == Protocol.GET)
						get((LinkedList<Stored>) h[0], (Integer) h[1], in, out, socket, from);
				}
				out.send(socket.getOutputStream());
			}
		} catch (EOFException e) {
			// client went away
		} catch (IOException e) {
			// connection lost or server stopped
		} finally {
			clients.remove(socket);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void put(LinkedList<Stored> q, int openOptions, DataInputStream in, Protocol.Frame out, String qmgr,
			String user, String application) throws IOException {
		int options = in.readInt();
		Stored s = new Stored();
		s.md = new MQMD();
		Protocol.readDescriptor(in, s.md);
		s.data = Protocol.readBytes(in);
		MQMD md = s.md;
		if ((openOptions & MQC.MQOO_OUTPUT) == 0) {
			out.writeInt(MQException.MQRC_NOT_OPEN_FOR_OUTPUT);
			return;
		}
		if (md.expiry == 0 || md.expiry < MQC.MQEI_UNLIMITED) {
			out.writeInt(MQException.MQRC_EXPIRY_ERROR);
			return;
		}
		md.messageId = (options & MQC.MQPMO_NEW_MSG_ID) != 0 || isNone(md.messageId) ? newId(qmgr) : fixed(md.messageId, 24);
		md.correlationId = (options & MQC.MQPMO_NEW_CORREL_ID) != 0 ? newId(qmgr) : fixed(md.correlationId, 24);
		// Queue defaults: priority 0, not persistent; the queue manager's character set is 819.
		if (md.priority == MQC.MQPRI_PRIORITY_AS_Q_DEF)
			md.priority = 0;
		if (md.persistence == MQC.MQPER_PERSISTENCE_AS_Q_DEF)
			md.persistence = MQC.MQPER_NOT_PERSISTENT;
		if (md.characterSet == MQC.MQCCSI_Q_MGR)
			md.characterSet = 819;
		if (md.replyToQueueName.trim().length() > 0 && md.replyToQueueManagerName.trim().length() == 0)
			md.replyToQueueManagerName = qmgr;
		// Context: generated by the queue manager unless the put options say the application sets it.
		if ((options & MQC.MQPMO_NO_CONTEXT) != 0) {
			md.userId = "";
			md.accountingToken = new byte[32];
			md.applicationIdData = "";
			md.putApplicationType = 0;
			md.putApplicationName = "";
			md.putDateTime = null;
		} else if ((options & MQC.MQPMO_SET_ALL_CONTEXT) == 0) {
			md.putApplicationType = MQC.MQAT_JAVA;
			md.putApplicationName = application;
			md.putDateTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			if ((options & MQC.MQPMO_SET_IDENTITY_CONTEXT) == 0) {
				md.userId = user.length() > 12 ? user.substring(0, 12) : user;
				md.accountingToken = new byte[32];
				md.applicationIdData = "";
			}
		}
		s.putTime = System.currentTimeMillis();
		synchronized (q) {
			// No queue depth or message length limit is applied, so a put here never fails with
			// MQRC_Q_FULL as it can on a real queue manager.
			q.add(s);
			q.notifyAll();
		}
		out.writeInt(0);
		Protocol.writeDescriptor(out, md);
	}

	private void get(LinkedList<Stored> q, int openOptions, DataInputStream in, Protocol.Frame out, Socket socket,
			PushbackInputStream from) throws IOException {
		// Of the get options only MQGMO_WAIT is read; browse, syncpoint and the rest have no
		// effect here, unlike on a real queue manager.
		int options = in.readInt();
		int wait = in.readInt();
		// Only the message id and correlation id are matched; other match options, such as
		// MQMO_MATCH_GROUP_ID, are ignored here.
		int match = in.readInt();
		byte[] messageId = Protocol.readBytes(in);
		byte[] correlationId = Protocol.readBytes(in);
		if ((openOptions & (MQC.MQOO_INPUT_AS_Q_DEF | MQC.MQOO_INPUT_SHARED | MQC.MQOO_INPUT_EXCLUSIVE)) == 0) {
			out.writeInt(MQException.MQRC_NOT_OPEN_FOR_INPUT);
			return;
		}
		long now = System.currentTimeMillis();
		long deadline = (options & MQC.MQGMO_WAIT) == 0 ? now : wait < 0 ? Long.MAX_VALUE : now + wait;
		Stored found = null;
		synchronized (q) {
			while (found == null) {
				now = System.currentTimeMillis();
				for (Iterator<Stored> it = q.iterator(); it.hasNext();) {
					Stored s = it.next();
					if (s.md.expiry > 0 && now - s.putTime >= s.md.expiry * 100L) {
						it.remove(); // expired: discarded when met
						continue;
					}
					if ((match & MQC.MQMO_MATCH_MSG_ID) != 0 && !isNone(messageId)
							&& !Arrays.equals(fixed(messageId, 24), s.md.messageId))
						continue;
					if ((match & MQC.MQMO_MATCH_CORREL_ID) != 0 && !isNone(correlationId)
							&& !Arrays.equals(fixed(correlationId, 24), s.md.correlationId))
						continue;
					if (found == null || s.md.priority > found.md.priority)
						found = s;
				}
				if (found != null)
					q.remove(found);
				else if (deadline - now <= 0) {
					out.writeInt(MQException.MQRC_NO_MSG_AVAILABLE);
					return;
				} else {
					try {
						q.wait(Math.min(deadline - now, 500));
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
					// A client that went away while waiting must not take a message with it.
					if (gone(socket, from))
						throw new EOFException();
				}
			}
		}
		// The expiry handed back is what is left of the lifetime.
		if (found.md.expiry > 0)
			found.md.expiry = (int) Math.max(1, found.md.expiry - (now - found.putTime) / 100);
		out.writeInt(0);
		Protocol.writeDescriptor(out, found.md);
		Protocol.writeBytes(out, found.data);
	}

	/** While a get waits the client sends nothing, so anything readable on its socket means it has closed. */
	private static boolean gone(Socket socket, PushbackInputStream from) {
		try {
			socket.setSoTimeout(1);
			int b = from.read();
			if (b < 0)
				return true;
			from.unread(b);
		} catch (SocketTimeoutException e) {
			// still there
		} catch (IOException e) {
			return true;
		} finally {
			try {
				socket.setSoTimeout(0);
			} catch (IOException e) {
			}
		}
		return false;
	}

	private static boolean isNone(byte[] id) {
		if (id != null)
			for (int i = 0; i < id.length; i++)
				if (id[i] != 0)
					return false;
		return true;
	}

	private static byte[] fixed(byte[] b, int n) {
		return b == null ? new byte[n] : Arrays.copyOf(b, n);
	}

	/** "AMQ " + queue manager name (12 bytes) + an 8-byte counter. */
	private static byte[] newId(String qmgr) {
		byte[] id = new byte[24];
		Arrays.fill(id, 0, 16, (byte) ' ');
		System.arraycopy("AMQ ".getBytes(StandardCharsets.US_ASCII), 0, id, 0, 4);
		byte[] n = qmgr.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(n, 0, id, 4, Math.min(12, n.length));
		long c = ids.incrementAndGet();
		for (int i = 0; i < 8; i++)
			id[23 - i] = (byte) (c >>> (8 * i));
		return id;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: QueueManagerServer [host:]port QMGR:QUEUE[,QUEUE...] [QMGR:QUEUE...]");
			System.exit(2);
		}
		int colon = args[0].lastIndexOf(':');
		QueueManagerServer s = new QueueManagerServer(colon < 0 ? "127.0.0.1" : args[0].substring(0, colon),
				Integer.parseInt(args[0].substring(colon + 1)));
		for (int i = 1; i < args.length; i++) {
			int c = args[i].indexOf(':');
			s.defineQueueManager(args[i].substring(0, c), args[i].substring(c + 1).split(","));
		}
		s.start();
		System.out.println("Queue manager stand-in listening on " + s.server.getInetAddress().getHostAddress() + ":"
				+ s.getPort() + " " + s.managers);
		Thread.currentThread().join();
	}
}
