/*
 * Wraps a client connection to an IBM MQ queue manager with one queue for sending and one for
 * receiving. init must run first: it stores the wait and expiry times, connects, and opens
 * whichever queues are named. putMsg and purgeMsg then use the write queue, and getMsg uses the
 * read queue. close releases everything in reverse order of opening.
 */
package com.meltenix.ii.sf.aos;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.util.Hashtable;

public class MQConn {

    private MQQueueManager qMgr = null;

    private MQQueue queueWrite = null;

    private MQQueue queueRead = null;

    /**
     * Wait interval for gets, in the units MQ uses; init overwrites it, and -1 has a special
     * meaning in each get method.
     */
    private int timeOut = 100000;

    /**
     * Expiry stamped on each sent message; -1 leaves the message's default expiry.
     */
    private int timeExpired = 100000;

    /**
     * Each resource is closed in its own try, so a failure on one queue still lets the other queue
     * and the connection be released; errors are printed, not rethrown.
     */
    public void close() throws MQException {
        try {
            if (queueRead != null) {
                if (queueRead.isOpen())
                    queueRead.close();
            }
        } catch (Exception mqe) {
            System.out.println("Excepcion cerrando la cola de lectura: "
                    + mqe);
            mqe.printStackTrace();
        }

        try {
            if (queueWrite != null) {
                if (queueWrite.isOpen())
                    queueWrite.close();
            }
        } catch (Exception mqe) {
            System.out.println("Excepcion cerrando la cola de escritura: "
                    + mqe);
            mqe.printStackTrace();
        }

        try {
            if (qMgr != null) {
                if (qMgr.isConnected())
                    qMgr.disconnect();
            }

        } catch (Exception mqe) {
            System.out.println("Excepcion cerrando el queuemanager: "
                    + mqe);
            mqe.printStackTrace();
        }
    }

    public MQMessage getMsg() throws MQException, java.io.IOException {
        return getMsg(null);
    }

    /**
     * With a non-null mid, matching by message id takes only the message carrying that id; a
     * timeOut of -1 becomes an unlimited wait.
     */
    public MQMessage getMsg(byte[] mid) throws MQException {
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        // MQGMO_WAIT
        gmo.options = 1;

        if (timeOut != -1) {
            gmo.waitInterval = timeOut;
        }
        else
            // MQWI_UNLIMITED
            gmo.waitInterval = -1;

        // MQMO_MATCH_MSG_ID
        gmo.matchOptions = 1;

        MQMessage msg = new MQMessage();
        if (mid != null) {
            msg.messageId = mid;
        }

        // Throws MQException if no message arrives within the wait interval, and fails if init was
        // given a null read queue name.
        queueRead.get(msg, gmo);

        return msg;
    }

    public void init(String host, int port, String channel, String mQManager,
            String qWrite, String qRead, int tOut, int tExp) throws MQException {

        timeOut = tOut;
        timeExpired = tExp;

        Hashtable env = new Hashtable();
        env.put("hostname", host);
        env.put("port", new Integer(port));
        env.put("channel", channel);

        qMgr = new MQQueueManager(mQManager, env);
        // A null queue name leaves the matching field null, so later calls that use that queue
        // fail.
        if (qWrite != null) {
            // MQOO_OUTPUT | MQOO_INPUT_SHARED
            int openOptionsWrite = 18;
            queueWrite = qMgr.accessQueue(qWrite, openOptionsWrite, null, null,
                    null);
        }

        if (qRead != null) {
            // MQOO_OUTPUT | MQOO_INPUT_AS_Q_DEF
            int openOptionsRead = 17;
            queueRead = qMgr.accessQueue(qRead, openOptionsRead, null, null,
                    null);
        }
    }

    /**
     * Builds "X'" followed by two uppercase hex digits per byte: -1 is sign-extended to "ffffffff"
     * and cut to "FF", while 5 gives "5", padded to "05".
     */
    private String pasarAHexadecimal(byte[] mid) {
        String deVuelta = "X'";
        for (int i = 0; i < mid.length; i++) {
            if (Integer.toHexString(mid[i]).length() > 1)
                deVuelta += Integer.toHexString(mid[i]).substring(
                        Integer.toHexString(mid[i]).length() - 2).toUpperCase();
            else
                deVuelta += '0'
                        + Integer.toHexString(mid[i]).substring(
                                Integer.toHexString(mid[i]).length() - 1)
                                .toUpperCase();
        }

        return deVuelta;
    }

    public MQMessage purgeMsg(byte[] mid) throws MQException {
        MQMessage msg = new MQMessage();

        if (mid != null) {
            msg.messageId = mid;
        }

        MQGetMessageOptions pmo = new MQGetMessageOptions();
        // MQGMO_WAIT
        pmo.options = 1;

        // Unlike getMsg, a timeOut of -1 leaves the options' default wait interval instead of an
        // unlimited one.
        if (timeOut != -1) {
            pmo.waitInterval = timeOut;
        }
        // Reads from the write queue, which init opened for input as well as output.
        queueWrite.get(msg, pmo);

        return msg;

    }

    public byte[] putMsg(byte[] msgContent) throws MQException,
            java.io.IOException {
        return putMsg(msgContent, null);
    }

    public byte[] putMsg(byte[] msgContent, byte[] messageID)
            throws MQException, java.io.IOException {

        MQMessage msg = new MQMessage();

        if (messageID != null) {
            msg.messageId = messageID;
        }

        msg.write(msgContent);

        if (timeExpired != -1) {
            msg.expiry = timeExpired;
        }

        MQPutMessageOptions pmo = new MQPutMessageOptions();

        queueWrite.put(msg, pmo);

        // When messageID is null, the queue manager assigns an id on put, so the returned array is
        // that new id.
        return msg.messageId;
    }

}
