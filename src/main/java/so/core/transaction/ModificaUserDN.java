/*
 * Renames a user entry and then updates every reference to the old DN. It first checks, on the
 * master, that the old DN exists and the new one does not, then renames the entry. After that it
 * updates in turn the user's own attributes, the secAuthority=Default child, matching entries
 * under cn=Users, and member values of groups under bank. If a NamingException occurs after the
 * rename, the rename stays in place and RESULT changes from 0 to -10.
 */
package so.core.transaction;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

import so.core.ValueObject;
import so.exception.BadInputParametersException;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

/**
 * Cambia el cn de un usuario (cnantiguo -> cnnuevo) conservando sus datos: renombra la entrada
 * (con secAuthority=Default, cn=operation1... debajo) y actualiza uid/sn, principalName y
 * secDomainId, el secdn de cn=Users y la pertenencia a los grupos.
 * RESULT: 0 cambiado, -10 no existe cnantiguo o el cambio queda incompleto, -8 ya existe cnnuevo.
 */
public class ModificaUserDN extends SOTransaction {

	public ModificaUserDN() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super("op42");
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		try {
			String cnNuevo = VObj_input.getString("cnnuevo");
			String bank = VObj_input.getString("bank");
			// Both names are RDN-escaped and share bank as parent, so the rename keeps the entry
			// in the same branch.
			String dnAntiguo = new StringBuffer("cn=").append(Rdn.escapeValue(VObj_input.getString("cnantiguo"))).append(",").append(bank).toString();
			String dnNuevo = new StringBuffer("cn=").append(Rdn.escapeValue(cnNuevo)).append(",").append(bank).toString();

			// All reads and writes here must hit the master, so a replica-bound context is
			// replaced first.
			if (getSecMan().getLdapHost().equalsIgnoreCase("R"))
				buildMyContext(VObj_input, "M");
			else
				resetContext();
			try {
				getMyContext().getAttributes(dnAntiguo);
			} catch (NamingException ne) {
				VObj_input.putString("RESULT", "-10");
				return VObj_input;
			}
			// A successful read means the target name is taken; a NamingException is the expected
			// path.
			try {
				getMyContext().getAttributes(dnNuevo);
				VObj_input.putString("RESULT", "-8");
				return VObj_input;
			} catch (NamingException ne) {
				// cnnuevo libre
			}
			// The later steps address children under dnNuevo, so they rely on those children
			// having moved with the entry.
			getMyContext().rename(dnAntiguo, dnNuevo);
			// Set before the follow-up updates so that a failure there can overwrite it with -10.
			VObj_input.putString("RESULT", "0");

			try {
				ModificationItem[] modificacion = new ModificationItem[2];
				modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("uid", cnNuevo));
				modificacion[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("sn", cnNuevo));
				getMyContext().modifyAttributes(dnNuevo, modificacion);

				// With schema 5.1 the same array also carries secDomainId, so cnNuevo ana gives
				// Default%ana; otherwise a one-slot array carries principalName alone.
				if (getLdapSchema().compareToIgnoreCase("5.1") == 0) {
					modificacion[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secDomainId", new StringBuffer("Default%").append(cnNuevo).toString()));
				} else {
					modificacion = new ModificationItem[1];
				}
				modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("principalName", cnNuevo));
				getMyContext().modifyAttributes(new StringBuffer("secAuthority=Default,").append(dnNuevo).toString(), modificacion);

				SearchControls sc = new SearchControls();
				sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
				sc.setReturningAttributes(new String[] {"secuuid"});
				// The old DN is passed as a filter argument, which JNDI escapes, rather than being
				// spliced into the filter text.
				NamingEnumeration enumeration = getContextSecAuth().search("cn=Users", "secdn={0}", new Object[] {dnAntiguo}, sc);
				modificacion = new ModificationItem[1];
				modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secdn", dnNuevo));
				while (enumeration.hasMore()) {
					SearchResult sr = (SearchResult) enumeration.next();
					// Each match is addressed by its secuuid, escaped as an RDN value, under
					// cn=Users.
					getContextSecAuth().modifyAttributes(new StringBuffer("secuuid=").append(Rdn.escapeValue(sr.getAttributes().get("secuuid").get())).append(",cn=Users").toString(), modificacion);
				}

				sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
				sc.setReturningAttributes(new String[] {"cn"});
				// Searches the whole subtree under bank for groups that still list the old DN as a
				// member.
				enumeration = getMyContext().search(bank, "member={0}", new Object[] {dnAntiguo}, sc);
				modificacion = new ModificationItem[2];
				// The removal and the addition go in a single modify request per group.
				modificacion[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("member", dnAntiguo));
				modificacion[1] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", dnNuevo));
				while (enumeration.hasMore()) {
					SearchResult sr = (SearchResult) enumeration.next();
					getMyContext().modifyAttributes(sr.getNameInNamespace(), modificacion);
				}
			} catch (NamingException ne) {
				log(71, new StringBuffer("- Error al completar el cambio de DN: ").append(ne.toString()).toString(), 3);
				VObj_input.putString("RESULT", "-10");
			}
		}
		catch (Exception e) {
			log(72, new StringBuffer("- Error NO controlado: -4 =").append(e.toString()).toString(), 3);
			throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
		}
		return VObj_input;
	}

	/**
	 * cnantiguo, cnnuevo and bank must all be non-null and non-blank.
	 */
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String cnAntiguo = InputObject.getString("cnantiguo");
		String cnNuevo = InputObject.getString("cnnuevo");
		String bank = InputObject.getString("bank");
		if ((cnAntiguo == null) || (cnNuevo == null) || (bank == null) || cnAntiguo.trim().equals("") || cnNuevo.trim().equals("") || bank.trim().equals(""))
			throw new BadInputParametersException();
	}
}
