// Stand-in for IBM MQ classes for Java com.ibm.mq.MQC (no queue manager can be had here; see com.ibm.mq.server.QueueManagerServer):
// the constants the project's code tests or passes, with the values MQ defines for them.
package com.ibm.mq;

public interface MQC {
	int MQCC_FAILED = 2;

	int MQCCSI_DEFAULT = 0;
	int MQCCSI_Q_MGR = 0;

	byte[] MQMI_NONE = new byte[24];
	byte[] MQCI_NONE = new byte[24];

	int MQEI_UNLIMITED = -1;
	int MQWI_UNLIMITED = -1;

	int MQENC_INTEGER_NORMAL = 1;
	int MQENC_INTEGER_REVERSED = 2;
	int MQENC_DECIMAL_NORMAL = 16;
	int MQENC_FLOAT_IEEE_NORMAL = 256;
	int MQENC_NATIVE = 273;

	int MQFB_NONE = 0;
	int MQRO_NONE = 0;

	String MQFMT_NONE = "        ";
	String MQFMT_STRING = "MQSTR   ";

	int MQMT_REQUEST = 1;
	int MQMT_REPLY = 2;
	int MQMT_DATAGRAM = 8;

	int MQPER_NOT_PERSISTENT = 0;
	int MQPER_PERSISTENT = 1;
	int MQPER_PERSISTENCE_AS_Q_DEF = 2;

	int MQPRI_PRIORITY_AS_Q_DEF = -1;

	int MQOO_INPUT_AS_Q_DEF = 1;
	int MQOO_INPUT_SHARED = 2;
	int MQOO_INPUT_EXCLUSIVE = 4;
	int MQOO_OUTPUT = 16;
	int MQOO_INQUIRE = 32;

	int MQGMO_NO_WAIT = 0;
	int MQGMO_WAIT = 1;

	int MQMO_MATCH_MSG_ID = 1;
	int MQMO_MATCH_CORREL_ID = 2;

	int MQPMO_NEW_MSG_ID = 64;
	int MQPMO_NEW_CORREL_ID = 128;
	int MQPMO_SET_IDENTITY_CONTEXT = 1024;
	int MQPMO_SET_ALL_CONTEXT = 2048;
	int MQPMO_NO_CONTEXT = 16384;

	int MQAT_JAVA = 28;
}
