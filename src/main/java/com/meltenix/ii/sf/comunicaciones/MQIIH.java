/*
 * Holds the fields of an 84-byte IIH header and converts them to and from their byte form. All
 * readFrom overloads end in the DataInputStream version. It checks that at least 84 bytes remain,
 * that the block starts with "IIH " and that its length field is 84, then reads every field in
 * order and leaves the stream just past the header. The byte-array and String forms then return
 * whatever follows the header. writeTo emits the same fields in the same order, so a header that
 * is read and written again keeps its layout.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.ibm.mq.MQException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;

public class MQIIH {

	public final static String STRUCT_ID = "IIH ";
	/**
	 * Byte size of the encoded header: the 4-byte id and four ints make 20, then format 8, flags
	 * 4, four 8-character fields 32, the instance id 16 and four single characters 4, so
	 * 20+8+4+32+16+4 = 84.
	 */
	public final static int LONGITUD = 84;

	private int version = 1;
	private int structLength = MQIIH.LONGITUD;
	private int encoding = 0;
	private int codedCharSetId = 0;
	/**
	 * Each string field defaults to exactly 8 characters. writeTo emits one byte per character, so
	 * any other length shifts every later field and the output is no longer 84 bytes.
	 */
	private String format = "        ";
	private int flags = 0;
	private String lTermOverride = "        ";
	private String mFSMapName = "        ";
	private String replyToFormat = "        ";
	private String authenticator = "        ";
	/**
	 * Must stay 16 bytes long for the same reason. The getter and setter hand over this array
	 * itself, so a caller's later changes to it show up here.
	 */
	private byte[] tranInstanceId = new byte[16];
	private char tranState = ' ';
	private char commitMode = '0';
	private char securityScope = 'C';
	private char reserved = ' ';

	public String getAuthenticator() {
		return authenticator;
	}

	private int getCodedCharSetId() {
		return codedCharSetId;
	}

	public char getCommitMode() {
		return commitMode;
	}

	private int getEncoding() {
		return encoding;
	}

	private int getFlags() {
		return flags;
	}

	public String getFormat() {
		return format;
	}

	public String getLTermOverride() {
		return lTermOverride;
	}

	public String getMFSMapName() {
		return mFSMapName;
	}

	public String getReplyToFormat() {
		return replyToFormat;
	}

	private char getReserved() {
		return reserved;
	}

	public char getSecurityScope() {
		return securityScope;
	}

	public int getStructLength() {
		return structLength;
	}

	public byte[] getTranInstanceId() {
		return tranInstanceId;
	}

	public char getTranState() {
		return tranState;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Parses the header from the front of the array and returns a new array with the bytes after
	 * it; for example, 100 input bytes give a 16-byte remainder.
	 */
	public final byte[] readFrom(byte[] data) throws java.io.IOException, MQException {
		ByteArrayInputStream bAIS = new ByteArrayInputStream(data);
		java.io.DataInputStream dIS = new java.io.DataInputStream(bAIS);
		readFrom(dIS);
		byte[] resto = new byte[dIS.available()];
		dIS.readFully(resto);
		return resto;
	}

	/**
	 * Fails with an MQException of reason 2195 when fewer than 84 bytes are available, when the id
	 * does not decode to "IIH ", or when the length field is not 84. Version, encoding and the
	 * other values are kept as read, without checks. Ints are read big-endian, as DataInputStream
	 * does.
	 */
	public final DataInputStream readFrom(java.io.DataInputStream dIS) throws java.io.IOException, MQException {
		byte[] aux = (byte[]) null;
		// Comprobamos la longitud.
		if (dIS.available() < LONGITUD)
			throw new MQException(2, 2195, "" + MQIIH.LONGITUD);
		// (MQCHAR4) StrucId:
		aux = new byte[4];
		dIS.read(aux, 0, 4);
		if (!stringFromBytes(aux).equals((MQIIH.STRUCT_ID)))
			throw new MQException(2, 2195, stringFromBytes(aux));
		// (MQLONG) Version:
		setVersion(dIS.readInt());
		// (MQLONG) StrucLength:
		int auxInt = dIS.readInt();
		if (auxInt != LONGITUD)
			throw new MQException(2, 2195, "" + MQIIH.LONGITUD);
		// (MQLONG) Encoding:
		setEncoding(dIS.readInt());
		// (MQLONG) CodedCharSetId:
		setCodedCharSetId(dIS.readInt());
		// (MQCHAR8) Format:
		aux = new byte[8];
		dIS.read(aux, 0, 8);
		setFormat(stringFromBytes(aux));
		// (MQLONG) Flags:
		setFlags(dIS.readInt());
		// (MQCHAR8) LTermOverride:
		aux = new byte[8];
		dIS.read(aux, 0, 8);
		setLTermOverride(stringFromBytes(aux));
		// (MQCHAR8) MFSMapName:
		aux = new byte[8];
		dIS.read(aux, 0, 8);
		setMFSMapName(stringFromBytes(aux));
		// (MQCHAR8) ReplyToFormat:
		aux = new byte[8];
		dIS.read(aux, 0, 8);
		setReplyToFormat(stringFromBytes(aux));
		// (MQCHAR8) Authenticator:
		aux = new byte[8];
		dIS.read(aux, 0, 8);
		setAuthenticator(stringFromBytes(aux));
		// (MQBYTE16) TransactionInstanceId:
		aux = new byte[16];
		dIS.read(aux, 0, 16);
		setTranInstanceId(aux);
		// (MQCHAR) TransactionState:
		setTranState((char) dIS.readByte());
		// (MQCHAR) CommitMode:
		setCommitMode((char) dIS.readByte());
		// (MQCHAR) SecurityScope:
		setSecurityScope((char) dIS.readByte());
		// (MQCHAR) Reserved:
		setReserved((char) dIS.readByte());
		// Devolvemos el resto.
		return dIS;
	}

	/**
	 * Keeps only the low 8 bits of each of the first 84 characters to form the bytes, then parses
	 * them and returns the text from position 84 on. The byte remainder from readFrom(byte[]) is
	 * dropped, since exactly 84 bytes are passed.
	 */
	public final String readFrom(String data) throws java.io.IOException, MQException {
		if (data.length() < LONGITUD)
			throw new MQException(2, 2195, "" + MQIIH.LONGITUD);
		byte[] temp = new byte[MQIIH.LONGITUD];
		for (int i = 0; i < MQIIH.LONGITUD; ++i)
			temp[i] = (byte) data.charAt(i);
		readFrom(temp);
		return data.substring(MQIIH.LONGITUD);
	}

	private void setAuthenticator(String newAuthenticator) {
		authenticator = newAuthenticator;
	}

	private void setCodedCharSetId(int newCodedCharSetId) {
		codedCharSetId = newCodedCharSetId;
	}

	public void setCommitMode(char newCommitMode) {
		commitMode = newCommitMode;
	}

	private void setEncoding(int newEncoding) {
		encoding = newEncoding;
	}

	private void setFlags(int newFlags) {
		flags = newFlags;
	}

	public void setFormat(String newFormat) {
		format = newFormat;
	}

	public void setLTermOverride(String newLTermOverride) {
		lTermOverride = newLTermOverride;
	}

	public void setMFSMapName(String newMFSMapName) {
		mFSMapName = newMFSMapName;
	}

	public void setReplyToFormat(String newReplyToFormat) {
		replyToFormat = newReplyToFormat;
	}

	private void setReserved(char newReserved) {
		reserved = newReserved;
	}

	public void setSecurityScope(char newSecurityScope) {
		securityScope = newSecurityScope;
	}

	private void setStructLength(int newStructLength) {
		structLength = newStructLength;
	}

	public void setTranInstanceId(byte[] newTranInstanceId) {
		tranInstanceId = newTranInstanceId;
	}

	public void setTranState(char newTranState) {
		tranState = newTranState;
	}

	private void setVersion(int newVersion) {
		version = newVersion;
	}

	protected final int sizeOfMQIIH() {
		// Returns 324 for version 1 and 364 for any other version; neither is the LONGITUD used
		// when reading or writing.
		if (version != 1)
			return 364;
		else
			return 324;
	}

	protected String stringFromBytes(byte[] bytes) {
		String s;
		try {
			// Decodes with the charset named "819". If the runtime rejects that name, it falls
			// back to the platform default charset, which may decode the bytes differently.
			s = new String(bytes, "819");
		} catch (UnsupportedEncodingException ex) {
			s = new String(bytes);
		}
		return s;
	}

	/**
	 * Writes the header into a fresh in-memory buffer and returns its bytes, which number 84 only
	 * while the string and id fields keep their sizes.
	 */
	public final byte[] writeTo() throws java.io.IOException, MQException {
		ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
		DataOutputStream dOS = new DataOutputStream(bAOS);
		writeTo(dOS);
		return bAOS.toByteArray();
	}

	public final DataOutputStream writeTo(DataOutputStream dataOutputStream) throws java.io.IOException, MQException {
		// Buffer de salida a nivel de campo.
		dataOutputStream.writeBytes(MQIIH.STRUCT_ID);
		dataOutputStream.writeInt(version);
		// readFrom checks the incoming length but never stores it, so this writes the value set at
		// construction, 84.
		dataOutputStream.writeInt(this.getStructLength());
		dataOutputStream.writeInt(this.getEncoding());
		dataOutputStream.writeInt(this.getCodedCharSetId());
		dataOutputStream.writeBytes(this.getFormat());
		dataOutputStream.writeInt(this.getFlags());
		dataOutputStream.writeBytes(this.getLTermOverride());
		dataOutputStream.writeBytes(this.getMFSMapName());
		dataOutputStream.writeBytes(this.getReplyToFormat());
		dataOutputStream.writeBytes(this.getAuthenticator());
		dataOutputStream.write(this.getTranInstanceId());
		dataOutputStream.writeByte(this.getTranState());
		dataOutputStream.writeByte(this.getCommitMode());
		dataOutputStream.writeByte(this.getSecurityScope());
		dataOutputStream.writeByte(this.getReserved());
		// Devolvemos la respuesta.
		return dataOutputStream;
	}
}
