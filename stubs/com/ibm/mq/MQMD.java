// Stand-in for IBM MQ classes for Java com.ibm.mq.MQMD (no queue manager can be had here): the message descriptor
// fields the project's code sets or reads, with MQ's defaults.
package com.ibm.mq;

import java.util.GregorianCalendar;

public class MQMD {
	public int report = MQC.MQRO_NONE;
	public int messageType = MQC.MQMT_DATAGRAM;
	/** Lifetime in tenths of a second, or MQEI_UNLIMITED. */
	public int expiry = MQC.MQEI_UNLIMITED;
	public int feedback = MQC.MQFB_NONE;
	public int encoding = MQC.MQENC_NATIVE;
	public int characterSet = MQC.MQCCSI_Q_MGR;
	public String format = MQC.MQFMT_NONE;
	public int priority = MQC.MQPRI_PRIORITY_AS_Q_DEF;
	public int persistence = MQC.MQPER_PERSISTENCE_AS_Q_DEF;
	public byte[] messageId = new byte[24];
	public byte[] correlationId = new byte[24];
	public String replyToQueueName = "";
	public String replyToQueueManagerName = "";
	public String userId = "";
	public byte[] accountingToken = new byte[32];
	public String applicationIdData = "";
	public int putApplicationType = 0;
	public String putApplicationName = "";
	public GregorianCalendar putDateTime = null;
	public int messageSequenceNumber = 1;

	public int getVersion() {
		return 2;
	}
}
