// Stand-in for IBM MQ classes for Java com.ibm.mq.MQMessage (no queue manager can be had here): a descriptor plus a data
// buffer with a cursor; strings are written in the message's character set, integers in its encoding.
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MQMessage extends MQMD {

	/** Character set a queue manager of the stand-in runs in; MQCCSI_Q_MGR (0) stands for it. */
	static final int CCSID_Q_MGR = 819;

	private byte[] buffer = new byte[0];
	private int length = 0;
	private int cursor = 0;
	private int totalLength = -1;

	/** Writes the bytes at the cursor, overwriting or extending the data. */
	public void write(byte[] b) throws IOException {
		if (cursor + b.length > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max(cursor + b.length, buffer.length * 2));
		System.arraycopy(b, 0, buffer, cursor, b.length);
		cursor += b.length;
		length = Math.max(length, cursor);
	}

	public void writeString(String s) throws IOException {
		write(s.getBytes(charset(characterSet)));
	}

	/** Two-byte integer, byte order taken from the integer part of encoding. */
	public void writeInt2(int v) throws IOException {
		if ((encoding & 0x0F) == MQC.MQENC_INTEGER_REVERSED)
			write(new byte[] { (byte) v, (byte) (v >> 8) });
		else
			write(new byte[] { (byte) (v >> 8), (byte) v });
	}

	public void readFully(byte[] b) throws IOException {
		if (b.length > length - cursor)
			throw new EOFException("MQMessage: " + b.length + " bytes asked, " + (length - cursor) + " left");
		System.arraycopy(buffer, cursor, b, 0, b.length);
		cursor += b.length;
	}

	/** The next n bytes as text in the message's character set. */
	public String readStringOfByteLength(int n) throws IOException {
		byte[] b = new byte[n];
		readFully(b);
		return new String(b, charset(characterSet));
	}

	public void seek(int pos) throws EOFException {
		if (pos < 0 || pos > length)
			throw new EOFException("MQMessage: position " + pos + " outside 0.." + length);
		cursor = pos;
	}

	/** Bytes left to read from the cursor. */
	public int getDataLength() {
		return length - cursor;
	}

	public int getMessageLength() {
		return length;
	}

	/** Length of the message as it was on the queue; for a message not got from a queue, its own length. */
	public int getTotalMessageLength() {
		return totalLength < 0 ? length : totalLength;
	}

	/** Empties the data; the descriptor is kept. */
	public void clearMessage() throws IOException {
		length = 0;
		cursor = 0;
	}

	byte[] data() {
		return Arrays.copyOf(buffer, length);
	}

	void received(byte[] data) {
		buffer = data;
		length = data.length;
		cursor = 0;
		totalLength = data.length;
	}

	static Charset charset(int ccsid) throws IOException {
		switch (ccsid) {
		case 0:
			return charset(CCSID_Q_MGR);
		case 819:
			return StandardCharsets.ISO_8859_1;
		case 1208:
			return StandardCharsets.UTF_8;
		case 1200:
			return StandardCharsets.UTF_16BE;
		case 367:
			return StandardCharsets.US_ASCII;
		}
		String[] nombres = { "IBM" + ccsid, "Cp" + ccsid, "x-IBM" + ccsid };
		for (int i = 0; i < nombres.length; i++)
			if (Charset.isSupported(nombres[i]))
				return Charset.forName(nombres[i]);
		throw new java.io.UnsupportedEncodingException("CCSID " + ccsid);
	}
}
