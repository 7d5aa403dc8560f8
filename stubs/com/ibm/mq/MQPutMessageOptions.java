// Stand-in for IBM MQ classes for Java com.ibm.mq.MQPutMessageOptions (no queue manager can be had here).
package com.ibm.mq;

public class MQPutMessageOptions {
	public int options = 0;
}
