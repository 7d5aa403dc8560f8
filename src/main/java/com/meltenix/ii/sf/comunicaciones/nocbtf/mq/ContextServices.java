package com.meltenix.ii.sf.comunicaciones.nocbtf.mq;

import com.meltenix.ii.sf.comunicaciones.nocbtf.configuration.ConfigurationDocument;
import com.meltenix.ii.sf.comunicaciones.nocbtf.configuration.NodeGroup;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Clase que controla los servicios configurados para la comunicación.
 * 
 */

public final class ContextServices {

        /**
         * Contexto de los servicios configurados
         */

        private static ContextServices _CONTEXT_SERVICES = null;

        /**
         * Los servicios configurados
         */
        private HashMap _SERVICES = null;

        /**
         * Los grupos configurados
         */
        private HashMap _GROUPS = null;

        private static boolean _INITIALIZED = false;

        /**
         * Constructora
         */
        ContextServices() {
        }

        /**
         * Each element must be a NodeGroup, or the cast throws ClassCastException. The initialized
         * flag is set only after every group is processed. If one createPool call throws, the flag
         * is not set, and a context not yet initialized is destroyed, so groups registered before
         * it are dropped.
         */
        public void addConfiguration(Enumeration aEnumeration) throws Exception {
                Enumeration aEnum = aEnumeration;
                NodeGroup aElement = null;

                try {
                        while (aEnum.hasMoreElements()) {
                                aElement = (NodeGroup) aEnum.nextElement();
                                // createPool registers through the static getContext(), not through this
                                // instance. The two are the same object only when this is the singleton.
                                this.createPool(aElement);
                        }
                } catch (Exception aExc) {
                        // A context already initialized (a repeated init) is left as it was.
                        if (!ContextServices._INITIALIZED) {
                                ContextServices.getContext().destroy();
                        }
                        throw aExc;
                }

                // isValidGroup reads this flag to decide whether the configuration must be loaded
                // again.
                ContextServices._INITIALIZED = true;
        }

        /**
         * Asocia un servicio al contexto.
         * 
         * @param aServiceComm
         *                El servicio a asociar.
         * @throws java.lang.Exception
         */
        public void addServiceConnection(MQServicePoolNoCBTF aServiceComm)
                        throws Exception {
                if (aServiceComm == null) {
                        throw new Exception(
                                        "El servicio no puede ser instanciado. Error: null");
                }

                // Services are keyed by their name. A second service with the same name is
                // rejected rather than overwriting the first.
                Set aSet = getServices().keySet();
                String aNameService = aServiceComm.getName();
                if ((!aSet.isEmpty()) && (aSet.contains(aNameService))) {
                        throw new Exception("El servicio '"
                                        + aNameService
                                        + "' no puede ser instanciado "
                                        + "porque otro servicio con el mismo alias existe.");
                }
                // Asocio el servicio al contexto: HashMap(aNameService,
                // aServiceComm)
                getServices().put(aNameService, aServiceComm);
        }

        /**
         * Inicializa el contexto con los grupos de la configuración.
         * 
         * @return El contexto
         * @throws java.lang.Exception
         */
        private static synchronized ContextServices createContextServices()
                        throws Exception {
                if (ContextServices._INITIALIZED) {
                        return ContextServices._CONTEXT_SERVICES;
                }
                // Any failure while loading the configuration is rethrown unchanged, so
                // _INITIALIZED stays false.
                try {
                        getContext().addConfiguration(
                                        ConfigurationDocument.getConfiguration()
                                                        .elements());
                } catch (Exception aExc) {
                        throw aExc;
                }

                // getContext() above has already created the singleton, so this is never null
                // here.
                return ContextServices._CONTEXT_SERVICES;
        }

        /**
         * Crea el pool de conexiones de un grupo.
         * 
         * @param aGroup
         *                El grupo configurado.
         * @throws java.lang.Exception
         */
        private void createPool(NodeGroup aGroup) throws Exception {

                /** * Nombre del grupo ** */
                String aGroupName = null;
                /** * Identificador del servicio ** */
                String aId = null;
                /** * Nombre del servicio ** */
                String aServiceConnection = null;
                /** * Menor tamano del pool ** */
                int aMinSize = 0;
                /** * Mayor tamano del pool ** */
                int aMaxSize = 0;
                /** * Tiempo maximo de inactividad del servicio ** */
                int aMaxIdleTime = 0;
                /** * Tiempo maximo de uso del servicio ** */
                int aMaxUsgTime = 0;

                // A null group is rejected before any of its parameters are read.
                if (aGroup == null) {
                        throw new Exception(
                                        "Error en la creación del Pool de conexiones: NodeGroup = null");
                }
                try {
                        // Obtengo los parametros relativos al servicio configurado
                        // por el cliente

                        aGroupName = aGroup.getGroupName();

                        aId = aGroup.getPoolConnections().getId();

                        aServiceConnection = aGroup.getPoolConnections()
                                        .getServiceConnection();

                        // Sizes and times come from configuration strings. A null or non-numeric
                        // value makes parseInt throw NumberFormatException, which aborts the group
                        // before any pool is built.
                        aMaxSize = Integer.parseInt(aGroup.getPoolConnections()
                                        .getMaxSize());
                        aMinSize = Integer.parseInt(aGroup.getPoolConnections()
                                        .getMinSize());

                        aMaxIdleTime = Integer.parseInt(aGroup
                                        .getPoolConnections().getMaxIdleTime());

                        aMaxUsgTime = Integer.parseInt(aGroup.getPoolConnections()
                                        .getMaxUsageTime());

                        // The pool is built and its connections are created before the service is
                        // registered. If registration then fails because the name is a duplicate,
                        // the connections already created are left out of every map.
                        MQServicePoolNoCBTF aService = new MQServicePoolNoCBTF(
                                        aId, aServiceConnection, aMaxSize, aMinSize,
                                        aMaxIdleTime, aMaxUsgTime);

                        // Crea la lista de conexiones del servicio
                        aService.getPool().createConnection(aGroup);

                        ContextServices.getContext().addServiceConnection(aService);

                        ContextServices.getContext();
                        // Groups are keyed by group name, separately from services. A repeated
                        // group name replaces the earlier entry without an error.
                        ContextServices.getGroups().put(aGroupName, aGroup);

                } catch (Exception aExc) {
                        throw aExc;
                }

        }

        /**
         * Expires every connection of every pool, then drops both maps and clears the initialized
         * flag. Each block swallows its own errors, so the group cleanup and the flag reset always
         * run.
         */
        public void destroy() {

                try {
                        // Obtengo el Pool de conexiones
                        Set aSet = _SERVICES.keySet();
                        Iterator aIterator = aSet.iterator();
                        MQServicePoolNoCBTF aSrv = null;
                        HashMap aConnts = null;

                        Object aKeyPool = null;

                        while (aIterator.hasNext()) {
                                aKeyPool = aIterator.next();
                                aSrv = (MQServicePoolNoCBTF) this._SERVICES
                                                .get(aKeyPool);
                                aConnts = aSrv.getPool().getConnections();
                                Set aSetConnts = aConnts.keySet();
                                Iterator aItConnts = aSetConnts.iterator();
                                MQConnection aConn = null;
                                while (aItConnts.hasNext()) {
                                        aConn = (MQConnection) aConnts.get(aItConnts
                                                        .next());
                                        try {
                                                aSrv.getPool().expire(aConn);
                                        } catch (Exception e) {
                                        }
                                        aConn = null;
                                }
                                aSrv = null;
                                aConnts = null;
                                aSetConnts = null;
                                aItConnts = null;

                                // Putting null on an existing key does not change the map's
                                // structure, so the iterator stays valid.
                                this._SERVICES.put(aKeyPool, null);

                        }

                        aSet = null;
                        // With the field null, the next getServices() call creates a fresh empty
                        // map.
                        this._SERVICES = null;

                } catch (Exception e) {
                }

                try {
                        // Obtengo los Grupos de conexiones
                        Set aSetGroups = _GROUPS.keySet();
                        Iterator aItGroups = aSetGroups.iterator();
                        Object aKeyGroups = null;
                        NodeGroup aNode = null;

                        // Each group value is replaced by null before the whole map is released.
                        while (aItGroups.hasNext()) {
                                aKeyGroups = aItGroups.next();
                                aNode = (NodeGroup) this._GROUPS.get(aKeyGroups);
                                this._GROUPS.put(aKeyGroups, null);

                        }

                        aSetGroups = null;
                        aItGroups = null;
                        aKeyGroups = null;
                        aNode = null;
                        this._GROUPS = null;
                } catch (Exception e) {
                }

                // Clearing the flag makes the next isValidGroup call reload the configuration.
                ContextServices._INITIALIZED = false;
        }

        /**
         * Obtiene el contexto de los servicios
         * 
         * @return El contexto
         * @throws java.lang.Exception
         */
        public static ContextServices getContext() throws Exception {
                // The singleton is created lazily on first use.
                if (ContextServices._CONTEXT_SERVICES == null) {
                        ContextServices._CONTEXT_SERVICES = new ContextServices();
                }
                return ContextServices._CONTEXT_SERVICES;
        }

        /**
         * Devuelve un objeto Group a partir del nombre de un grupo de servicios
         * 
         * @param aGroupName
         * @return Un objeto Group
         * @throws java.lang.Exception
         */
        public static Object getGroup(String aGroupName) throws Exception {
                return getGroups().get(aGroupName);
        }

        /**
         * Devuelve un HashMap con los grupos configurados
         * 
         * @return Un HashMap de Grupos de servicios configurados
         * @throws java.lang.Exception
         */
        public static HashMap getGroups() throws Exception {
                // The map is created on first use with a capacity of 1 and grows as groups are
                // added.
                if (ContextServices.getContext()._GROUPS == null) {
                        ContextServices.getContext()._GROUPS = new HashMap(1);
                }

                return ContextServices.getContext()._GROUPS;
        }

        /**
         * Devuelve un objeto Service a partir del nombre de un servicio
         * 
         * @param aServiceName
         * @return Un objeto Service
         * @throws java.lang.Exception
         */
        public static Object getService(String aServiceName) throws Exception {
                return ContextServices.getServices().get(aServiceName);
        }

        /**
         * Devuelve un HashMap con los servicios configurados
         * 
         * @return Un HashMap de Servicios configurados
         * @throws java.lang.Exception
         */
        public static HashMap getServices() throws Exception {
                // The map is created on first use, so getServices() never returns null.
                if (ContextServices.getContext()._SERVICES == null) {
                        ContextServices.getContext()._SERVICES = new HashMap(1);
                }
                return ContextServices.getContext()._SERVICES;
        }

        protected static boolean isInitialized() throws Exception {
                // This call makes sure the singleton exists before the flag is read.
                ContextServices.getContext();
                return ContextServices._INITIALIZED;
        }

        /**
         * Especifica si existe el grupo de servicios dentro del contexto de los
         * servicios. Si el nombre del grupo no es válido, el contexto de los
         * servicios no se inicializa y el grupo no se procesa.
         * 
         * @param aGroupName
         *                Nombre del grupo de servicios. No puede ser null ni
         *                vacío.
         * @return TRUE si existe el grupo; En cualquier otro caso FALSE.
         * @throws java.lang.Exception
         */
        public static boolean isValidGroup(String aGroupName) throws Exception {
                // Null or blank names return false without loading the configuration.
                if ((aGroupName == null) || (aGroupName.trim().length() == 0)) {
                        return false;
                }
                // The configuration is loaded on the first valid lookup, or again after destroy().
                if (!ContextServices.isInitialized()) {
                        ContextServices.createContextServices();
                }

                // A group counts as present only if it maps to a non-null value, so groups nulled
                // by destroy() are reported as absent.
                if (getGroups().get(aGroupName) != null) {
                        return true;
                }
                return false;
        }
}
