// Stand-in for IBM MQ classes for Java com.ibm.mq.MQGetMessageOptions (no queue manager can be had here).
package com.ibm.mq;

public class MQGetMessageOptions {
	public int options = MQC.MQGMO_NO_WAIT;
	/** Milliseconds to wait with MQGMO_WAIT; -1 waits without limit. */
	public int waitInterval = 0;
	public int matchOptions = MQC.MQMO_MATCH_MSG_ID | MQC.MQMO_MATCH_CORREL_ID;
}
