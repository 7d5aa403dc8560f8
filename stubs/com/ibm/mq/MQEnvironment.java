// Stand-in for IBM MQ classes for Java com.ibm.mq.MQEnvironment (no queue manager can be had here): the process-wide
// client-channel settings an MQQueueManager uses when its properties table does not give them.
package com.ibm.mq;

public class MQEnvironment {
	public static String hostname = null;
	public static int port = 1414;
	public static String channel = "";
}
