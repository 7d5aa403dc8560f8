/*
 * Keeps the MQ connections of one named service and plugs them into ObjectPool through its create,
 * expire and validate hooks. createConnection builds a connection from a NodeGroup's settings, and
 * addConnection records it by id in two maps: an active map and a master map of every defined
 * connection. create gives the pool the connection whose id equals the service name, and restores
 * it from the master map after expire has dropped it from the active one. A connection in RESET
 * status is expired and refused on borrow, and validate rejects it.
 */
package com.meltenix.ii.sf.comunicaciones.nocbtf.mq;

import com.meltenix.ii.sf.comunicaciones.ObjectPool;
import com.meltenix.ii.sf.comunicaciones.nocbtf.configuration.NodeGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class MQPoolNoCBTF extends ObjectPool {

    /**
     * create looks up connections by this key, so it must equal a registered connection id.
     */
    private String _SERVICE_NAME = null;
    /**
     * Active connections by id; expire removes entries here.
     */
    private HashMap _CONNECTIONS = null;
    /**
     * Every connection ever added, by id; no code here removes from it, so create can restore an
     * expired connection.
     */
    private HashMap _CONNECTIONS_DEFINED = null; 

    MQPoolNoCBTF(String mqService, int minSize, int maxSize, 
            int maxIdleTime, int maxUsageTime) {
        super(minSize, maxSize, maxIdleTime, maxUsageTime);
        this.setServiceName(mqService);
    }

    /**
     * Rejects null and any id already in either map. Both checks run before either put, so a
     * rejected add leaves both maps unchanged; because the master map keeps ids after expire, each
     * id can be added only once.
     */
    public void addConnection(MQConnection aConnection) throws Exception {
        if (aConnection == null) {
            throw new Exception("La conexión no puede ser instanciada. " + 
                "Error: null");
        }
        Set aSetUsed = this.getConnections().keySet();
        Set aSetDefined = this.getConnectionsDefined().keySet();
        
        String aIdConnection = aConnection.getId();
        
        if (!aSetUsed.isEmpty() && aSetUsed.contains(aIdConnection)) {
            throw new Exception("La conexión '" + aIdConnection + "' no puede " + 
                "ser añadida al contexto " +
                "porque otra conexión con el mismo alias existe.");  
        }

        if (!aSetDefined.isEmpty() && aSetDefined.contains(aIdConnection)) {
            throw new Exception("La conexión '" + aIdConnection + "' no puede " + 
                "ser añadida al contexto maestro " +
                "porque otra conexión con el mismo alias existe.");  
        }
  
        this.getConnections().put(aIdConnection, aConnection);
        this.getConnectionsDefined().put(aIdConnection, aConnection);
    }
  
    /**
     * Checks a connection out of the base pool; one in RESET status is expired, which closes it
     * and drops it from the active map, and the borrow fails.
     */
    protected MQConnectionNoCBTF borrowConnection() throws Exception {

        MQConnectionNoCBTF conexionmq = 
            (MQConnectionNoCBTF)super.checkOut();

        if (conexionmq.getStatus() == MQConnectionNoCBTF.RESET) {
            this.expire(conexionmq);
            throw new Exception("Error al enviar el mensaje, " + 
                "no hay conexión con el Gestor.");
        }
        return conexionmq;
    }

    /**
     * Same as borrowConnection, but passes the timeout to the base pool's checkOut.
     */
    protected MQConnectionNoCBTF borrowConnection(long timeout) 
        throws Exception {

        MQConnectionNoCBTF conexionmq = 
            (MQConnectionNoCBTF)super.checkOut(timeout);
        if (conexionmq.getStatus() == MQConnectionNoCBTF.RESET) {
            this.expire(conexionmq);
            throw new Exception("Error al enviar el mensaje, no hay " + 
                "conexión con el Gestor.");
        }
            
        return conexionmq;
    }
  
    /**
     * Pool factory hook: instead of building a new object it returns the connection registered
     * under the service name, so the pool lends out that same instance.
     */
    protected Object create() throws Exception {

        MQConnectionNoCBTF aMQConn = null;
        MQConnectionNoCBTF aMQConnUsed = null;        
  
        for (int max_esperas = 0; this.getServiceName() == null && max_esperas < 10; max_esperas++) 
        {            
        }
          
        try {
            aMQConn = (MQConnectionNoCBTF)this.getConnection(this.getServiceName());

            // After expire the id is missing from the active map. Example: expire drops "SVC1",
            // the next create finds null here, reads "SVC1" from the master map and puts it back
            // as active.
            if (aMQConn == null) {
                aMQConnUsed = (MQConnectionNoCBTF)this.getConnectionsDefined()
                    .get(this.getServiceName());
                if (aMQConnUsed == null) {
                    throw new Exception("Error al Obtener conexión reutilizada: "
                        + "La conexión '"+this.getServiceName()+"' es nula");
                }
                
                aMQConn = aMQConnUsed;
                this.getConnections().put(this.getServiceName(), aMQConn);                
            }
        } 
        catch(Exception e) {
            throw new Exception("Error al crear la conexión '" + 
                this.getServiceName() + "', para el Pool de MQ. Error: " + e);
        }
        
        // Runs outside the try, so a failure in reset propagates without the create-error wrapper.
        if (aMQConn.getStatus() == MQConnectionNoCBTF.RESET) aMQConn.reset();
         
        return aMQConn;
    }
  
    /**
     * Reads the group's connection settings, parses port and both option fields as ints, then
     * builds and registers the connection. A non-numeric field, a constructor failure or a
     * duplicate id all surface as one wrapped exception.
     */
    void createConnection(NodeGroup aGroup) throws Exception {  

        String aId = null;
        String aQMgrName = null;
        String aSendToQ = null;
        String aRemoteQMgrName = null;
        String aRemoteReplyToQ = null;
        String aReplyToQ = null;
        String aHostName = null;
        String aChannel = null;
        int aPort = 0;
        int aSendToQOpenOptions = 0;
        int aPutMessageOptions = 0;

        if (aGroup == null) {
            throw new Exception("Error en la creación de la conexión: " +
                "NodeGroup = null");
        }
  
        try {
            
            aId = aGroup.getMQConnection().getId();
            aQMgrName = aGroup.getMQConnection().getQmgrName();
            aSendToQ = aGroup.getMQConnection().getSendToQ();
            aRemoteQMgrName = aGroup.getMQConnection().getRemoteQmgrName();
            aRemoteReplyToQ = aGroup.getMQConnection().getRemoteReplyToQ();
            aReplyToQ = aGroup.getMQConnection().getReplyToQ();
            aHostName = aGroup.getMQConnection().getHostName();
            aChannel = aGroup.getMQConnection().getChannel();
            aPort = Integer.parseInt(aGroup.getMQConnection().getPort());
            aSendToQOpenOptions = Integer.parseInt(
                        aGroup.getMQConnection().getSendToQOpenOptions());
            aPutMessageOptions = Integer.parseInt(
                        aGroup.getMQConnection().getPutMessageOptions());
                                            
            MQConnectionNoCBTF aConnection = 
                new MQConnectionNoCBTF(aId, 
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

            this.addConnection(aConnection);
           
        } catch (Exception aExc) {
            throw new Exception("Error en la creación de la conexión. " +
                "Error: " + aExc);
        }
    }
  
    /**
     * Clears only the service name; both maps and their connections stay as they are.
     */
    void destroy() {
        try {
            this._SERVICE_NAME = null;
        } catch (Exception e) {}
    }
  
    /**
     * Expiry hook: logs the connection's settings, closes it, then removes it from the active map
     * only. Each step has its own catch, so a failure in one does not skip the next; failures are
     * printed, not thrown.
     */
    protected void expire(Object aObj) {
  
        MQConnectionNoCBTF aConnection = (MQConnectionNoCBTF)aObj;
        StringBuffer strBuff = new StringBuffer();
  
        if (aConnection != null) {
            try {
                // "hh" is the 12-hour clock, and the pattern has no AM/PM marker.
                strBuff.append("[" + (new SimpleDateFormat("hh:mm:ss")).format(
                                new Date()) + "] ");
                strBuff.append("Cerrando conexión en: ");
                strBuff.append(" MqServiceName=\"" + this.getServiceName() + "\"");
                strBuff.append(" Status=\"" + aConnection.getStatus() + "\"");
                strBuff.append(" ManagerName=\"" + aConnection.getQMgrName() + 
                    "\"");
                strBuff.append(" RemoteManagerName=\"" + 
                    aConnection.getRemoteQMgrName() + "\"");
                strBuff.append(" SendToQName=\"" + aConnection.getSendToQ() + 
                    "\"");
	            strBuff.append(" ReplyToQName=\"" + aConnection.getReplyToQ() + 
                    "\"");
	            
                System.out.println(strBuff.toString());
                
            } catch(Throwable aTh) {
                System.out.println("Error al obtener información de la conexión " +
                    "de MQ al cerrar. Error: " + aTh.toString());
            }

            try {
                aConnection.closeConnection();
            } catch(Throwable t) {
                System.out.println("Error en '" + aConnection.getClass().getName() + 
                    ".closeConnection()'. Error: " + t.toString());
            }

            try {
                this.removeConnection(aConnection);
            } catch (Throwable t) {
                System.out.println("Error en '" + aConnection.getClass().getName() + 
                    ".closeConnection()'. Error: " + t.toString());
            }
        }
    }
  
    public Object getConnection(String aConnectionName) {
        return this.getConnections().get(aConnectionName);    
    }

    /**
     * Created on first use, so callers never get a null map.
     */
    public HashMap getConnections() {
        if (this._CONNECTIONS == null) 
            this._CONNECTIONS = new HashMap(1);
        return this._CONNECTIONS;
    }

    public HashMap getConnectionsDefined() {
        if (this._CONNECTIONS_DEFINED == null) 
            this._CONNECTIONS_DEFINED = new HashMap(1);
        return this._CONNECTIONS_DEFINED;
    }
    
    public String getServiceName() {
        return this._SERVICE_NAME;
    }
  
    /**
     * Removes only from the active map, by id. A null or blank id is refused, and that refusal is
     * itself caught and rethrown with the extraction message.
     */
    public void removeConnection(MQConnection aConnection) 
        throws Exception {

        String aIdConnection = null;
        
        if (aConnection == null) {
            throw new Exception("Error al eliminar la conexión. " +
                "Connection: null");
        }

        try {
            aIdConnection = aConnection.getId();
            
            if (aIdConnection == null || aIdConnection.trim().length() == 0) {
                throw new Exception("Error al eliminar la conexión. La conexión " +
                    "no posee un identificador válido. Id: " + aIdConnection);
            }
  
            this.getConnections().remove(aIdConnection);
      
        } catch(Exception aExc) {
            throw new Exception("Error al extraer la conexión '" + 
                aIdConnection + "' del contexto. Error: " + aExc);
        }
    }

    public void returnConnection(MQConnection aMQConn) throws Exception {
        super.checkIn(aMQConn);
    }

    protected void setServiceName(String aServiceName) {
        this._SERVICE_NAME = aServiceName;
    }

    protected void terminate() {

        super.terminate();
    }

    /**
     * Valid means not null and a status other than RESET.
     */
    protected boolean validate(Object aConnection) {

        MQConnectionNoCBTF connection = (MQConnectionNoCBTF) aConnection;
        if (connection != null && !connection.getStatus()
                .equals(MQConnectionNoCBTF.RESET))
        {
            return true;
        } else {
            return false;
        }
    }
}
