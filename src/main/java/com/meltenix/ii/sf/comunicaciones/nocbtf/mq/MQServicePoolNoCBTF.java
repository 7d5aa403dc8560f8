/*
 * Wraps one MQPoolNoCBTF under a service id: the constructor builds the pool, and borrow, return,
 * remove and terminate pass straight to it; toString prints its settings.
 */
package com.meltenix.ii.sf.comunicaciones.nocbtf.mq;

public class MQServicePoolNoCBTF {

    private MQPoolNoCBTF _POOL_CONNECTIONS = null;
    private String _NAME_SERVICE = null; 

    /**
     * Leaves the pool null, so setPool must run before any delegating method.
     */
    MQServicePoolNoCBTF() {}

    /**
     * aConnection becomes the pool's service name, the id of the connection create will lend out.
     * aMaxSize comes before aMinSize here, while the pool takes the minimum first, so the call
     * swaps them.
     */
    public MQServicePoolNoCBTF(String aId, 
            String aConnection, 
            int aMaxSize, 
            int aMinSize, 
            int aMaxIdleTime, 
            int aMaxUsgTime) {

        this.setPool(new MQPoolNoCBTF(aConnection, aMinSize, aMaxSize, 
            aMaxIdleTime, aMaxUsgTime));
        this.setName(aId);
    }
  
    public MQConnectionNoCBTF borrowConnection() throws Exception {
        return this.getPool().borrowConnection();
    }
  
    public MQConnectionNoCBTF borrowConnection(long aTimeOut) throws Exception {
        return this.getPool().borrowConnection(aTimeOut);
    }
 
    public String getName() {
        return this._NAME_SERVICE;
    }
  
    public MQPoolNoCBTF getPool() {
        return this._POOL_CONNECTIONS;
    }
  
    public void remove(MQConnection aConnection) {
        this.getPool().remove(aConnection);
    }

    public void returnConnection(MQConnection aConnection) throws Exception {
        this.getPool().returnConnection(aConnection);
    }
 
    private void setName(String aNameService) {
        this._NAME_SERVICE = aNameService;
    }
  
    protected void setPool(MQPoolNoCBTF aPool) {
        this._POOL_CONNECTIONS = aPool;
    }
  
    public void terminate() throws Exception {
        this.getPool().terminate();
    }
   
    /**
     * Renders the id and pool limits as one tag-like line, such as < id serviceConnection="..."
     * minSize="..." >.
     */
    public String toString() {

        StringBuffer returnString = new StringBuffer();
        returnString.append("< " + this.getName());
        returnString.append(" serviceConnection=\"" + this.getPool().
            getServiceName() + "\"");
        returnString.append(" minSize=\"" + this.getPool().getMinSize() + "\"");
        returnString.append(" maxSize=\"" + this.getPool().getMaxSize() + "\"");
        returnString.append(" maxIdleTime=\"" + this.getPool().getMaxIdleTime() 
            + "\"");
        returnString.append(" maxUsageTime=\"" + 
            this.getPool().getMaxUsingTime() + "\"");
        returnString.append(" >");
        
        return returnString.toString();
    }
}
