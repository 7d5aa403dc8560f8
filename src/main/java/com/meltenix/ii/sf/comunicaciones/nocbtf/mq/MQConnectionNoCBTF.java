/*
 * Sends a text request over IBM MQ and returns the reply text. Each send builds a new request with
 * formatMsgToSend, writes the string into it, points the reply at the remote queue manager and
 * queue, and puts it on the send queue. The reply is fetched from the retrieve queue into a
 * template from formatMsgToReceive. Queues, options and status come from the MQConnection
 * superclass, and every send rewrites the shared get options. The timed send always waits for a
 * reply; the untimed one waits only when the "AplicacionColombia" setting is "yes".
 */
package com.meltenix.ii.sf.comunicaciones.nocbtf.mq;

import com.ibm.dse.base.Settings;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

public class MQConnectionNoCBTF extends MQConnection {

    /**
     * Status value that marks a connection as unusable: the pool expires such a connection on
     * borrow, fails it in validate and calls reset() on it in create.
     */
    public static final String RESET = "RESET";
    private String _NAME = null;

    MQConnectionNoCBTF(String aId, 
                String aQMgrName, 
                String aSendToQ, 
                String aRemoteQMgrName, 
                String aRemoteReplyToQ, 
                String aReplyToQ, 
                String aHostName, 
                String aChannel, 
                int aPort, 
                int aSendToQOpenOptions, 
                int aPutMessageOptions) throws Exception {
        super(aId, 
                aQMgrName, 
                aSendToQ, 
                aRemoteQMgrName, 
                aRemoteReplyToQ, 
                aReplyToQ, 
                aHostName, 
                aChannel, 
                aPort, 
                aSendToQOpenOptions, 
                aPutMessageOptions);
        initialize();
    }
   
    /**
     * Builds an empty reply template with both ids cleared, string format, native encoding and the
     * queue manager's character set; callers set the id to match on before the get.
     */
    private MQMessage formatMsgToReceive() 
    throws Exception {

        MQMessage aMsgReceive = new MQMessage();
        byte[] aResponse = (byte[])null;
        try {
            try {
                aMsgReceive.clearMessage();
            } catch (Exception e) {}

            aMsgReceive.correlationId = MQC.MQCI_NONE;
			aMsgReceive.messageId = MQC.MQMI_NONE;
            aMsgReceive.report = MQC.MQRO_NONE;
            aMsgReceive.feedback = MQC.MQFB_NONE;
            aMsgReceive.encoding = MQC.MQENC_NATIVE;
            aMsgReceive.characterSet = MQC.MQCCSI_Q_MGR;
            // "MQSTR   " is the string format name, padded with spaces to the eight characters the
            // format field holds.
            aMsgReceive.format = "MQSTR   ";
            aMsgReceive.persistence = MQC.MQPER_PERSISTENT;
            aMsgReceive.priority = MQC.MQPRI_PRIORITY_AS_Q_DEF;

            return aMsgReceive;
        }
        catch(Exception aExc) {
            throw new Exception("Error al formatear el mensaje de respuesta. " +
                "En: '" + this.getClass().getName() + ".formatMsgToReceive()'. " +
                "Error: " + aExc);
        }
    }

    /**
     * Builds a persistent request (MQMT_REQUEST) with no ids, so the queue manager assigns a new
     * message id on put; the caller adds the body and the reply-to names.
     */
    private MQMessage formatMsgToSend() 
    throws Exception {
           
        MQMessage aSendMsg = new MQMessage();       
        try {
            try {
                aSendMsg.clearMessage();
            }catch (Exception e) {}            
            aSendMsg.correlationId = MQC.MQCI_NONE;
			aSendMsg.messageId = MQC.MQMI_NONE;
			aSendMsg.messageType = MQC.MQMT_REQUEST;
			aSendMsg.report = MQC.MQRO_NONE;
			aSendMsg.feedback = MQC.MQFB_NONE;
			aSendMsg.encoding = MQC.MQENC_NATIVE;
			aSendMsg.characterSet = MQC.MQCCSI_Q_MGR;
			aSendMsg.format = "MQSTR   ";
			aSendMsg.persistence = MQC.MQPER_PERSISTENT;		
			aSendMsg.priority = MQC.MQPRI_PRIORITY_AS_Q_DEF;
			aSendMsg.format = "MQSTR   ";

			return aSendMsg;           
        }
         catch(Exception aExc) {
            throw new Exception("Error al formatear el mensaje de envío. " +
                "En: '" + this.getClass().getName() + ".formatMsgToSend()'. " +
                "Error: " + aExc);
        }
    } 
    
    public String getName() {
        return this._NAME;
    }
   
    public String getStatus() {
        return super.getStatus();
    }
    
    /**
     * Untimed send: returns the reply text when "AplicacionColombia" reads "yes" in any case,
     * otherwise "". It never sets waitInterval, so the wait uses whatever value the shared get
     * options already hold.
     */
    public Object send(Object aObjSend) throws Exception {

        MQMessage aSendMsg = null;
        MQMessage aReceiveMsg = null;
        byte[] aMsgId = (byte[])null;  
        byte[] aCorrelationId = (byte[])null;  
        byte[] aResponseMQ = (byte[])null;        
        String aResponse=null;
        // Called outside the try, so a formatting failure propagates with its own message instead
        // of the send-error wrapper.
        aSendMsg = this.formatMsgToSend();
        try {
            // A non-String argument fails this cast and is reported as a send error by the catch
            // below.
            aSendMsg.writeString((String)aObjSend);
  
            aSendMsg.replyToQueueManagerName = this.getRemoteQMgrName();
            aSendMsg.replyToQueueName = this.getRemoteReplyToQ();
  
            // After put, the message carries the id the queue manager assigned, which is read back
            // below.
            this.getMQQueueSend().put(aSendMsg, this.getPutMsgOptions());

            // The ids are kept only when the setting is "yes"; a missing or unreadable setting is
            // ignored and leaves aMsgId null.
            try {
                if (((String)Settings.getSettings().getValueAt("AplicacionColombia")).
                    equalsIgnoreCase("yes"))
                {
                    aMsgId = aSendMsg.messageId;
                    aCorrelationId = aSendMsg.correlationId;
                }  
            } catch (Throwable th) {}
        } 
        catch(Exception aExc) {
            throw new Exception("Error al enviar el mensaje. " +
                "En: '" + this.getClass().getName() + ".send()'. " +
                "Error: " + aExc);
        }
        // The empty Throwable handler at the end of this block catches anything raised inside it,
        // including the wrapped receive errors thrown below, so the method then returns "".
        try {
            if (((String)Settings.getSettings().getValueAt("AplicacionColombia")).
                equalsIgnoreCase("yes"))
            {
                aReceiveMsg = this.formatMsgToReceive();
            try {
     
                aReceiveMsg.messageId = aMsgId;
                // These assignments overwrite the shared get options: wait for a message and
                // select it by the correlation id set on the template.
                this.getGetMsgOptions().options = MQC.MQGMO_WAIT;
                this.getGetMsgOptions().matchOptions = MQC.MQMO_MATCH_CORREL_ID;
                this.getMQQueueRetrieve().get(aReceiveMsg, this.getGetMsgOptions());
               
                // The buffer is sized to the whole reply, and new String decodes it with the
                // platform default charset.
                aResponseMQ = new byte[aReceiveMsg.getMessageLength()];
                aReceiveMsg.readFully(aResponseMQ);              
                aResponse = new String(aResponseMQ);
               
                return aResponse;
            } 
            catch (MQException aExcI) {
                if (aExcI.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE) {
                    throw new Exception("Se ha superado el tiempo de espera en " +
                        "la recepción del mensaje de respuesta. " +
                        "En: '" + this.getClass().getName() + ".send()'. " +
                        "Error: " + aExcI);
                }
                else {
                    throw new Exception("Error en la recepción del mensaje de respuesta." +
                        " En: '" + this.getClass().getName() + ".send()'. " +
                        "Error: " + aExcI);
                }
            } 
            catch(Exception aExcII) {
                throw new Exception("Error genérico en la recepción del mensaje de respuesta." +
                    " En: '" + this.getClass().getName() + ".send()'. " +
                    "Error: " + aExcII);
            }       
            }
        } catch (Throwable th) {}
        // Reached when the setting is not "yes", when it cannot be read, or when the receive block
        // above fails.
        return "";
    }

    /**
     * Timed send: always waits on the retrieve queue and throws if the reply does not arrive or
     * cannot be read.
     */
    public Object send(Object aObjSend, int aTimeout) throws Exception { 

        MQMessage aSendMsg = null;
        MQMessage aReceiveMsg = null;
        byte[] aMsgId = (byte[])null;  
        byte[] aCorrelationId = (byte[])null; 
        byte[] aResponseMQ = (byte[])null;        
        String aResponse=null;
        aSendMsg = this.formatMsgToSend();
        try {
            aSendMsg.writeString((String)aObjSend);
  
            aSendMsg.replyToQueueManagerName = this.getRemoteQMgrName();
            aSendMsg.replyToQueueName = this.getRemoteReplyToQ();
  
            this.getMQQueueSend().put(aSendMsg, this.getPutMsgOptions());
       
            aMsgId = aSendMsg.messageId;
            aCorrelationId = aSendMsg.correlationId;
        } 
        catch(Exception aExc) {
            throw new Exception("Error al enviar el mensaje. " +
                "En: '" + this.getClass().getName() + ".send()'. " +
                "Error: " + aExc);
        }
   
        aReceiveMsg = this.formatMsgToReceive();
        try {
      
            // Chooses the correlation id the reply must carry: the request's correlation id when
            // the setting is "yes", otherwise the request's message id. An unreadable setting also
            // falls back to the message id.
            try {
                if (((String)Settings.getSettings().getValueAt("AplicacionColombia")).
                    equalsIgnoreCase("yes"))
                {
                    aReceiveMsg.correlationId = aCorrelationId;
                } else {
                    aReceiveMsg.correlationId = aMsgId;
                }
            } catch (Throwable th) {
                aReceiveMsg.correlationId = aMsgId;
            }
     
            this.getGetMsgOptions().options=MQC.MQGMO_WAIT;
            this.getGetMsgOptions().matchOptions=MQC.MQMO_MATCH_CORREL_ID;

            try {
                // waitInterval is in milliseconds, so aTimeout counts hundredths of a second: an
                // aTimeout of 300 gives 3000 ms.
                this.getGetMsgOptions().waitInterval = aTimeout*10;
            } catch (Exception aExc) {               
            }      
            
            this.getMQQueueRetrieve().get(aReceiveMsg, this.getGetMsgOptions());

            aResponseMQ = new byte[aReceiveMsg.getMessageLength()];
            aReceiveMsg.readFully(aResponseMQ);
            aResponse = new String(aResponseMQ);
            
            return aResponse;
        } 
        catch (MQException aExcI) {
  
            // When the wait runs out, MQ reports MQRC_NO_MSG_AVAILABLE, which gets its own timeout
            // message; other reason codes get the general receive error.
            if (aExcI.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE) {
                throw new Exception("Se ha superado el tiempo de espera en " +
                    "la recepción del mensaje de respuesta. " +
                    "En: '" + this.getClass().getName() + ".send()'. " +
                    "Error: " + aExcI);
            }
            else {
                throw new Exception("Error en la recepción del mensaje de respuesta." +
                    " En: '" + this.getClass().getName() + ".send()'. " +
                    "Error: " + aExcI);
            }
        } 
        catch(Exception aExcII) {
            throw new Exception("Error genérico en la recepción del mensaje de respuesta." +
                " En: '" + this.getClass().getName() + ".send()'. " +
                "Error: " + aExcII);
        }
    }
    
    private void setName(String aNameConnection) {
        this._NAME = aNameConnection;
    }
}
