// Stand-in for IBM MQ classes for Java com.ibm.mq.MQException (no queue manager can be had here): completion and reason
// code of a failed MQ call, with the reason codes the project's code and the stand-in's queue manager use.
package com.ibm.mq;

public class MQException extends Exception {
	public static final int MQRC_CONNECTION_BROKEN = 2009;
	public static final int MQRC_EXPIRY_ERROR = 2013;
	public static final int MQRC_HCONN_ERROR = 2018;
	public static final int MQRC_HOBJ_ERROR = 2019;
	public static final int MQRC_NO_MSG_AVAILABLE = 2033;
	public static final int MQRC_NOT_OPEN_FOR_INPUT = 2037;
	public static final int MQRC_NOT_OPEN_FOR_OUTPUT = 2039;
	public static final int MQRC_Q_MGR_NAME_ERROR = 2058;
	public static final int MQRC_Q_MGR_NOT_AVAILABLE = 2059;
	public static final int MQRC_UNKNOWN_OBJECT_NAME = 2085;

	public int completionCode;
	public int reasonCode;
	public Object exceptionSource;

	public MQException(int completionCode, int reasonCode, Object source) {
		super("MQJE001: Completion Code '" + completionCode + "', Reason '" + reasonCode + "'.");
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
		this.exceptionSource = source;
	}
}
