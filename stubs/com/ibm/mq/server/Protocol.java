// Part of the stand-in for IBM MQ (no queue manager can be had here): the wire format, of the stand-in's own, between the
// com.ibm.mq client classes and QueueManagerServer. Each frame is a 4-byte length and a payload; a request starts with
// its operation code, a reply with its MQ reason code (0 = done).
package com.ibm.mq.server;

import com.ibm.mq.MQMD;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class Protocol {
	public static final int CONNECT = 1, OPEN = 2, CLOSE = 3, PUT = 4, GET = 5, DISCONNECT = 6;

	private Protocol() {
	}

	/** A payload being built; send it with {@link #send}. */
	public static class Frame extends DataOutputStream {
		public Frame() {
			super(new ByteArrayOutputStream());
		}

		public void send(OutputStream out) throws IOException {
			byte[] b = ((ByteArrayOutputStream) this.out).toByteArray();
			byte[] frame = new byte[4 + b.length];
			frame[0] = (byte) (b.length >>> 24);
			frame[1] = (byte) (b.length >>> 16);
			frame[2] = (byte) (b.length >>> 8);
			frame[3] = (byte) b.length;
			System.arraycopy(b, 0, frame, 4, b.length);
			out.write(frame);
			out.flush();
		}
	}

	public static DataInputStream receive(InputStream in) throws IOException {
		DataInputStream d = new DataInputStream(in);
		byte[] b = new byte[d.readInt()];
		d.readFully(b);
		return new DataInputStream(new java.io.ByteArrayInputStream(b));
	}

	public static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeUTF(s == null ? "" : s);
	}

	public static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b == null ? -1 : b.length);
		if (b != null)
			out.write(b);
	}

	public static byte[] readBytes(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	public static void writeDescriptor(DataOutputStream out, MQMD md) throws IOException {
		out.writeInt(md.report);
		out.writeInt(md.messageType);
		out.writeInt(md.expiry);
		out.writeInt(md.feedback);
		out.writeInt(md.encoding);
		out.writeInt(md.characterSet);
		writeString(out, md.format);
		out.writeInt(md.priority);
		out.writeInt(md.persistence);
		writeBytes(out, md.messageId);
		writeBytes(out, md.correlationId);
		writeString(out, md.replyToQueueName);
		writeString(out, md.replyToQueueManagerName);
		writeString(out, md.userId);
		writeBytes(out, md.accountingToken);
		writeString(out, md.applicationIdData);
		out.writeInt(md.putApplicationType);
		writeString(out, md.putApplicationName);
		out.writeLong(md.putDateTime == null ? Long.MIN_VALUE : md.putDateTime.getTimeInMillis());
		out.writeInt(md.messageSequenceNumber);
	}

	public static void readDescriptor(DataInputStream in, MQMD md) throws IOException {
		md.report = in.readInt();
		md.messageType = in.readInt();
		md.expiry = in.readInt();
		md.feedback = in.readInt();
		md.encoding = in.readInt();
		md.characterSet = in.readInt();
		md.format = in.readUTF();
		md.priority = in.readInt();
		md.persistence = in.readInt();
		md.messageId = readBytes(in);
		md.correlationId = readBytes(in);
		md.replyToQueueName = in.readUTF();
		md.replyToQueueManagerName = in.readUTF();
		md.userId = in.readUTF();
		md.accountingToken = readBytes(in);
		md.applicationIdData = in.readUTF();
		md.putApplicationType = in.readInt();
		md.putApplicationName = in.readUTF();
		long t = in.readLong();
		md.putDateTime = null;
		if (t != Long.MIN_VALUE) {
			md.putDateTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			md.putDateTime.setTimeInMillis(t);
		}
		md.messageSequenceNumber = in.readInt();
	}
}
