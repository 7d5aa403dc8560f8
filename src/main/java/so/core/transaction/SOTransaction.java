/*
 * Runs one directory operation as a template: the constructor numbers the instance, loads the
 * shared configuration once, reserves a slot in a class-wide concurrency counter and resolves the
 * application code through SecurityMan. execute() then settles which LDAP id to use and checks the
 * input with the subclass's validateInput. It builds two LDAP contexts and validates the caller's
 * ambito. It runs the subclass's ldapLogic, turns each failure into a negative RESULT code, closes
 * both contexts and releases the slot. Subclasses reach the open contexts through getMyContext(),
 * getContextSecAuth(), resetContext() and validateUser() while ldapLogic runs.
 */
package so.core.transaction;

import com.ibm.ejs.util.Uuid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

import so.core.IDGenerator;
import so.core.JNDIManager;
import so.core.ValueObject;
import so.core.logs.LogMan;
import so.core.security.SecurityMan;
import so.exception.BadInputParameterOperPwdException;
import so.exception.BadInputParameterPwdException;
import so.exception.BadInputParametersException;
import so.exception.ConfigurationErrorException;
import so.exception.LDAPConnectionException;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenAmbitoException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownAmbitoException;
import so.exception.SecurityUnknownApplicationException;


public abstract class SOTransaction {

	protected ValueObject VObj;

	/**
	 * Both contexts are set by buildMyContext or resetContext and closed in execute's finally
	 * block; myContext serves entry reads and validateUser binds, contextSecAuth serves searches
	 * such as the cn=Users lookup in SearchUser.
	 */
	private LdapContext myContext;
	private LdapContext contextSecAuth;
	private String ldapUsrDn = null;

	private String ldapPwd = null;

	private SecurityMan securityManager;
	private LogMan log;

	private String apcod = "1";
	/**
	 * Class-wide counter that gives each instance its operationNumber, which is handed to LogMan.
	 */
	private static long operationCounter = 0;
	private long operationNumber;

	private static IDGenerator idg = null;

	/**
	 * Number of instances holding a slot, counted from checkMaxOperations until
	 * resetActiveOperations; shared by every subclass and changed only under the
	 * SOTransaction.class lock.
	 */
	private static int activeOperations = 0;

	/**
	 * Replaced by the MaxOperations property on the first configuration load; an unparsable value
	 * leaves 30.
	 */
	private static int maxOperations = 30;

	/**
	 * Null until the first loadProperties call, after which every instance shares the same loaded
	 * set.
	 */
	private static Properties configProperties = null;

	private String defaultLdap = "ldap1";
	/**
	 * Null until setLdapToAttack or configLdap2Attack fills it; passed as the id to every
	 * JNDIManager context lookup.
	 */
	private String ldap2Attack = null;

	private static String grupoBaja = null;

	private static boolean bajaFisica = false;

	/**
	 * Only holds until the first load, which overwrites it with LdapSchemaVersion or "5.1".
	 */
	private static String ldapSchema = "3.8";
	
	private static boolean activatePolicyPwd = false;
	
	public SOTransaction(String asubjectOp)
		throws
			SecurityForbidenOpException,
			SecurityUnknownApplicationException,
			SecurityInitialitationException,
			SecurityGenericException,
			SecurityAppIDNotFoundException,
			MaxOperationsLimit {

			marcaOperacion();

			log = new LogMan(operationNumber);

			// Records whether checkMaxOperations has incremented the counter, so the generic catch
			// below gives back only a slot that was really taken.
			boolean slotTaken = false;
			try {
				loadProperties();

				checkMaxOperations();
				slotTaken = true;

				log.log("opid=" + asubjectOp, 3, "CommonLog", 1);

				securityManager = new SecurityMan(log);
				apcod = securityManager.identifyApplication(asubjectOp);
				log(2, "opid=" + asubjectOp + "apcod=" + apcod, 3);
			} catch (MaxOperationsLimit mole) {
				log.log(
						"Error: máximo número de operaciones simultáneas alcanzado->" + maxOperations,
						3,
						"CommonLog",
						0);
				throw mole;
			} catch (SecurityForbidenOpException sfoe) {
				// Security failures come after the slot was taken, so each of these branches
				// releases it before rethrowing.
				resetActiveOperations();
				log(22, 3);
				throw sfoe;
			} catch (SecurityUnknownApplicationException suae) {
				resetActiveOperations();
				log.log(suae.toString(), 3, "CommonLog", 23);
				throw suae;
			} catch (SecurityInitialitationException sie) {
				resetActiveOperations();
				log.log(sie.toString(), 3, "CommonLog", 16);
				throw sie;
			} catch (SecurityGenericException sge) {
				resetActiveOperations();
				log.log(sge.toString(), 3, "CommonLog", 24);
				throw sge;
			} catch (SecurityAppIDNotFoundException sanfe) {
				resetActiveOperations();
				log.log(sanfe.toString(), 3, "CommonLog", 25);
				throw sanfe;
			} catch (IOException ioe) {
				log.log(ioe.toString(), 3, "CommonLog", 25);
				throw new RuntimeException(ioe);
			} catch (Throwable thr) {
				// Covers failures such as a missing configuration resource, where props.load(null)
				// throws NullPointerException before any slot is taken.
				if (slotTaken)
					resetActiveOperations();
				ByteArrayOutputStream byteAos = new ByteArrayOutputStream();
				PrintWriter pw = new PrintWriter(byteAos);
				thr.printStackTrace(pw);
				pw.close();
				String ExecStack = new String(byteAos.toByteArray());
				log.log(ExecStack, 3, "CommonLog", 0);
				if (thr instanceof RuntimeException)
					throw (RuntimeException) thr;
				if (thr instanceof Error)
					throw (Error) thr;
				throw new RuntimeException(thr);
			}

	}

	/**
	 * Chooses replica contexts when SecurityMan's LDAP host is "R" in any case, and master
	 * contexts otherwise, including when it is null. LdapContext.newInstance(null) gives a fresh
	 * context instance with no request controls.
	 */
	private void buildMyContext(ValueObject vob)
		throws
			so.exception.ConfigurationErrorException,
			so.exception.LDAPConnectionException {

			try {

				String ldapMR = securityManager.getLdapHost();
				if (ldapMR == null)
					ldapMR = "ninguno";

				if (ldapMR.equalsIgnoreCase("R")) {

					log(0, "Atacando la Réplica de: " + ldap2Attack, 0);
					myContext = JNDIManager.buildJndiManager(log).getR1Context(ldap2Attack).newInstance(null);
					contextSecAuth = JNDIManager.buildJndiManager(log).getR2Context(ldap2Attack).newInstance(null);
				} else {
					log(0, "Atacando el Master de: " + ldap2Attack, 0);
					myContext = JNDIManager.buildJndiManager(log).getM1Context(ldap2Attack).newInstance(null);
					contextSecAuth = JNDIManager.buildJndiManager(log).getM2Context(ldap2Attack).newInstance(null);

				}

			} catch (IOException ioe) {
				log(16, 3);
				throw new so.exception.ConfigurationErrorException(ioe.getMessage());
			} catch (NamingException ne) {
				log(17, 3);
				throw new so.exception.LDAPConnectionException(ne.getMessage());
			}
	}

	/**
	 * Same as the private variant, but the caller picks master or replica directly; any ldapType
	 * other than "R" selects master, and a null ldapType throws NullPointerException.
	 */
	public void buildMyContext(ValueObject vob, String ldapType)
		throws
			ConfigurationErrorException,
			LDAPConnectionException {

		try {


			if (ldapType.equalsIgnoreCase("R")) {

				log(0, "Atacando la Réplica de: " + ldap2Attack, 0);
				myContext = JNDIManager.buildJndiManager(log).getR1Context(ldap2Attack).newInstance(null);
				contextSecAuth = JNDIManager.buildJndiManager(log).getR2Context(ldap2Attack).newInstance(null);

			} else {
				log(0, "Atacando el Master de: " + ldap2Attack, 0);
				myContext = JNDIManager.buildJndiManager(log).getM1Context(ldap2Attack).newInstance(null);
				contextSecAuth = JNDIManager.buildJndiManager(log).getM2Context(ldap2Attack).newInstance(null);

			}

		} catch (IOException ioe) {
			log(16, 3);
			throw new ConfigurationErrorException(ioe.getMessage());
		} catch (NamingException ne) {
			log(17, 3);
			throw new LDAPConnectionException(ne.getMessage());
		}

	}


	/**
	 * Test and increment sit under one lock so two threads cannot both pass at the limit. The lock
	 * is on the class, as the counter is static.
	 */
	private synchronized void checkMaxOperations() throws MaxOperationsLimit {
		synchronized (SOTransaction.class) {
		if (activeOperations >= maxOperations) {
			throw new MaxOperationsLimit("Número máximo de operaciones en paralelo alcanzado para la aplicación");
		}
		activeOperations++;
		}
	}
	/**
	 * A value set through setLdapToAttack wins, then a trimmed DefaultLdapID property, then
	 * "ldap1". Example: no setter call and DefaultLdapID=" ldap3 " gives "ldap3";
	 * setLdapToAttack("ldap2") keeps "ldap2" whatever the property says.
	 */
	private void configLdap2Attack() {

		String propsDefaultLdap = configProperties.getProperty("DefaultLdapID");

		if (propsDefaultLdap != null)
			propsDefaultLdap = propsDefaultLdap.trim();

		if (propsDefaultLdap == null && ldap2Attack == null) {
			ldap2Attack = defaultLdap;
		} else if (propsDefaultLdap != null && ldap2Attack == null) {
			ldap2Attack = propsDefaultLdap;
		} else if ((propsDefaultLdap == null && ldap2Attack != null)
			|| (propsDefaultLdap != null)) {
		}
		log.log(
				"MultiLDAP->LDAP a utilizar:" + ldap2Attack,
				3,
				"CommonLog",
				0);

	}

	/**
	 * Returns a ValueObject whose RESULT is the subclass's value on success or a negative code:
	 * -15, -16 or -5 for bad input, -1 for ambito or security errors, -7 for connection, -6 for
	 * configuration, -4 for logic, -3 for anything else.
	 */
	public final ValueObject execute(ValueObject VObject) {


		ValueObject voret = new ValueObject();

		log(3, 3);

		long init_time = System.currentTimeMillis();

		try {

			configLdap2Attack();

			log(4, 3);
			logVObject(VObject);

			// Bad input returns before any context is built, so this path releases the slot itself
			// and skips the close in the finally block.
			validateInput(VObject);
			log(4, "- Los datos son validos", 3);
		} catch (BadInputParametersException bipe) {
			if (bipe instanceof BadInputParameterPwdException) {
				voret.putString("RESULT", "-15");
				log(40, bipe.toString(), 3);
			} else {
				if (bipe instanceof BadInputParameterOperPwdException) {
					voret.putString("RESULT", "-16");
					log(41, bipe.toString(), 3);

				} else {
					voret.putString("RESULT", "-5");
					log(8, bipe.toString(), 3);
				}
			}

			resetActiveOperations();
			log(15, voret.getString("RESULT"), 3);

			return voret;
		}

		try {
			try {
				log(5, 3);
				// Must come before ambito validation and ldapLogic, which both read the contexts
				// it opens.
				buildMyContext(VObject);

				log(5, "- Contexto construido", 3);

				log(6, 3);
				this.securityManager.validaAmbito(VObject.getString("SUBJECTAMBITO"),
				getMyContext(), ldap2Attack, VObject.getString("bank"));
				log(6, "- Ambito validado", 3);

				log(7, 3);
				// voret is replaced by whatever ldapLogic returns, so the subclass decides the
				// RESULT of a successful run.
				voret = ldapLogic(VObject);
				log(7, "- Logica completada", 3);

				long end_time = System.currentTimeMillis();
				log(0, "- TIEMPO TOTAL DE EJECUCION: " +  (end_time-init_time) + " ms.", 3);
				
			
			} catch (SecurityForbidenAmbitoException fldap) {
				voret.putString("RESULT", "-1");
				log(0, fldap.toString(), 3);
			} catch (LDAPConnectionException le) {
				voret.putString("RESULT", "-7");
				log(9, le.toString(), 3);
			} catch (ConfigurationErrorException ce) {
				voret.putString("RESULT", "-6");
				log(10, ce.toString(), 3);
			} catch (LDAPLogicException ldle) {
				if ((Object) ldle instanceof CommunicationException) {
					log(
							72,
							"- Se ha detectado falla en la comunicacion con LDAP:" + ldle.toString(),
							3);
				}
				voret.putString("RESULT", "-4");
				log(11, ldle.toString(), 3);
			} catch (SecurityUnknownAmbitoException uae) {
				voret.putString("RESULT", "-1");
				log(12, uae.toString(), 3);
			} catch (SecurityGenericException ge) {
				voret.putString("RESULT", "-1");
				log.log(ge.toString(),
						3,
						"CommonLog",
						14);
			}
			catch(Throwable thr) {
				log(72, "- Error no controlado: " + thr.toString() + " " + thr.getMessage(), 3);
				if(thr instanceof CommunicationException) {
					log(72, "- Se ha detectado falla en la comunicacion con LDAP", 3);
				}
				voret.putString("RESULT", "-3");

				ByteArrayOutputStream byteAos = new ByteArrayOutputStream();
				PrintWriter pw = new PrintWriter(byteAos);
				thr.printStackTrace(pw);
				pw.close();
				String ExecStack = new String(byteAos.toByteArray());
				log(0, "Excepción durante la ejecución: " + ExecStack, 3);
			}

		} catch (Throwable thr2) {

		}
		finally {
			// If building failed, the context is still null and close() throws
			// NullPointerException, which this catch only logs.
			try {
				myContext.close();
			} catch(Exception e) {
				 log(0, "Error al cerrar el contexto primario", 3);
			}
			try {
				contextSecAuth.close();
			} catch(Exception e) {
				log(0, "Error al cerrar el contexto secundario", 3);
			}
		}

		log(0,"Reseteando el numero de operaciones activas ->" + activeOperations, 3);

		// Releases the slot taken in the constructor once execute has finished.
		resetActiveOperations();

		log(15, voret.getString("RESULT"), 3);

		return (voret);

	}

	public LdapContext getContextSecAuth() {
		return contextSecAuth;
	}

	private String getGrupoBaja() {
		return grupoBaja;
	}

	protected String getLdapSchema() {
		return ldapSchema;
	}

	public LdapContext getMyContext()  {
		return myContext;
	}

	/**
	 * Rebuilds both contexts on every call, replacing the ones currently held.
	 */
	public LdapContext getMyContext(String ldapType) throws LDAPConnectionException, ConfigurationErrorException{

			buildMyContext(this.VObj, ldapType);
			return myContext;
	}


	public SecurityMan getSecMan() {
		return securityManager;
	}

	protected String getUUID() throws IOException {

		String uuid = new Uuid().toString();
		log(0, "- Java ID generado para el hilo: " + uuid, 3);
		return (uuid);
	}

	protected int graspCaducidadPwd(String PolicyDGroup) {

		return (securityManager.getCaducidad4Pwd(PolicyDGroup));
	}
	
	public boolean isActivatePolicyPwd() {
		return activatePolicyPwd;
	}
	
	private boolean isBajaFisica() {
		return bajaFisica;
	}
	protected abstract ValueObject ldapLogic(ValueObject vObj) throws LDAPLogicException;

	/**
	 * Reads the classpath resource /mops.cfg only once per class loader, under the class lock so
	 * concurrent constructors cannot load it twice. The static settings are filled from it, with
	 * defaults where a property is absent.
	 */
	protected synchronized void loadProperties() throws IOException {
		synchronized (SOTransaction.class) {
		if (configProperties == null) {
			Properties props = new Properties();
			InputStream is = SOTransaction.class.getResourceAsStream("/mops.cfg");
			props.load(is);
			is.close();
			configProperties = props;

			String amaxOps = configProperties.getProperty("MaxOperations");

			if (amaxOps != null) {
				try {
					maxOperations = Integer.parseInt(amaxOps.trim());
				} catch (NumberFormatException nfe) {}
			}			
			
			setBajaFisica(Boolean.valueOf(configProperties.getProperty("BajaFisica", "false")).booleanValue());
			setGrupoBaja(configProperties.getProperty("GrupoBaja", "BBVANET_BAJAS").trim());
			setLdapSchema(configProperties.getProperty("LdapSchemaVersion", "5.1").trim());
			setActivatePolicyPwd(Boolean.valueOf(configProperties.getProperty("ActivatePolicyPwd", "false")).booleanValue());
			
			log.log("BajaFisica = " + isBajaFisica(), 3, "CommonLog", 1);
			log.log("GrupoBaja = " + getGrupoBaja(), 3, "CommonLog", 1);
			log.log("LdapSchemaVersion = " + getLdapSchema(), 3, "CommonLog", 1);
			log.log("ActivatePolicyPwd = " + isActivatePolicyPwd(), 3, "CommonLog", 1);
		}
		}
	}

	/**
	 * Swallows logging failures by printing their stack trace; the three-argument overload below
	 * lets them propagate.
	 */
	public void log(int indice, int level) {
		try {
			log.log(level, apcod, indice);
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}

	}

	public void log(int indice, String msg, int level) {
		log.log(msg, level, apcod, indice);
	}

	public void logThrowable(Throwable thr) {

		ByteArrayOutputStream byteAos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(byteAos);
		thr.printStackTrace(pw);
		pw.close();
		String aExecStack = new String(byteAos.toByteArray());
		log(0, aExecStack, 0);
	}

	/**
	 * Logs every input key at level 2 except keys containing "password"; the match is
	 * case-sensitive, so "Password" is logged.
	 */
	private void logVObject(ValueObject Vobject) {

		Enumeration en = Vobject.getKeys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();

			if (key.indexOf("password") == -1)
				log(26, key + "-" + Vobject.getByKey(key), 2);

		}
	}

	private synchronized void marcaOperacion() {
		operationCounter++;
		this.operationNumber = operationCounter;
	}

	/**
	 * Under the same class lock as the increment in checkMaxOperations().
	 */
	public void resetActiveOperations() {
		synchronized (SOTransaction.class) {
			activeOperations--;
		}

	}

	/**
	 * Reopens both contexts, choosing master or replica by SecurityMan's host value exactly as the
	 * private buildMyContext does.
	 */
	protected void resetContext() throws IOException, NamingException {

		log(18, 3);

		String ldapToAttack = securityManager.getLdapHost();
		if (ldapToAttack == null)
			ldapToAttack = "ninguno";

		if (ldapToAttack.equalsIgnoreCase("R")) {
			myContext = JNDIManager.buildJndiManager(this.log).getR1Context(this.ldap2Attack).newInstance(null);
			contextSecAuth = JNDIManager.buildJndiManager(this.log).getR2Context(this.ldap2Attack).newInstance(null);
		} else {
			myContext = JNDIManager.buildJndiManager(this.log).getM1Context(this.ldap2Attack).newInstance(null);
			contextSecAuth = JNDIManager.buildJndiManager(this.log).getM2Context(this.ldap2Attack).newInstance(null);
		}
		log(18, " OK", 3);
	}
	
	private void setActivatePolicyPwd(boolean newActivatePolicyPwd) {
		activatePolicyPwd = newActivatePolicyPwd;
	}

	private void setBajaFisica(boolean newBajaFisica) {
		bajaFisica = newBajaFisica;
	}

	private void setGrupoBaja(String newGrupoBaja) {
		grupoBaja = newGrupoBaja;
	}

	private void setLdapSchema(String newLdapSchema) {
		ldapSchema = newLdapSchema;
	}


	public void setLdapToAttack(String LdapID) {
		ldap2Attack = LdapID;
	}

	void setSecMan(SecurityMan newSecMan) {
		securityManager = newSecMan;
	}

	protected abstract void validateInput(ValueObject vObj) throws BadInputParametersException;


	/**
	 * Binds as the given DN by setting principal and credentials on myContext's environment and
	 * reconnecting; a NamingException from the bind returns false. The credentials stay in that
	 * environment, so later calls on myContext use this identity.
	 */
	protected final boolean validateUser(String dname, String password) {

		try {
			
			log(19, "DN=" + dname, 3);
			myContext.addToEnvironment(Context.SECURITY_PRINCIPAL, dname);
			myContext.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
			myContext.reconnect(null);

		} catch (NamingException nee) {

			log(20, "DN=" + dname + " " + nee.toString(), 3);
			return false;
		}
		log(21, "DN=" + dname, 3);
		return true;
	}

}
