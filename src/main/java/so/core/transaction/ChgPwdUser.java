package so.core.transaction;

import java.util.GregorianCalendar;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import so.core.ValueObject;
import so.exception.BadInputParameterPwdException;
import so.exception.BadInputParametersException;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

/**
 * Title:  SO Development <br>
 * Description:  Esta operación cambiará la password del usuario<br>
 * Clase pública en la cual tendrá que implementarse la lógica del proceso que
 * queramos realizar con la operación. Este lógica debe estar incluida en el método
 * ldapLogic. <br><br>
 * Se deberán implementar las validaciones necesarias para los parámetros de entrada
 * para la operación, que vendrán definidos en el objeto ValueObject "VObj_InputData",
 * al pasar al objeto los valores se verificará automáticamente que cumplen unas
 * legalidades mínimas (caso de null, blancos, etc.).
 * En el caso de que por cualquier motivo quiera anular el acceso sino cumple alguna
 * condición, deberá throw "BadInputParametersException".
 */

public class ChgPwdUser extends SOTransaction {

	/**
	 * Constructor default
	 *
	 * @exception SecurityInitialitationException Se produce cuando se ha producido un error de inicializacion de la librería
	 * @exception SecurityUnknownApplicationException Se produce cuando se ha enviado una APP que no es conocida
	 * @exception SecurityForbidenOpException Se produce cuando se ha enviado una operación que no es conocida
	 * @exception SecurityGenericException Se produce cuando se ha capturado una excepción no contemplada
	 * @exception SecurityAppIDNotFoundException Se produce cuando no se encuentra INI file que relaciona la aplicación con su ID.
	 * @exception MaxOperationsLimit Limite de operaciones en paralelo en el Security
	 */
	public ChgPwdUser() throws SecurityForbidenOpException,
										   SecurityUnknownApplicationException,
										   SecurityInitialitationException,
										   SecurityGenericException,
										   SecurityAppIDNotFoundException,MaxOperationsLimit {
		super("op12");
	}

	/**
	 * Implementación de la lógica de negocio de la operación.
	 * Para ello se utilizan las funciones de la clase "SOTransaction", que enmascaran
	 * toda el API de Java-LDAP para ofrecer entornos más sencillos de trabajo.
	 * El principal interes es el objeto creado, "myContext", que encapsula el acceso en sí
	 * al servidor LDAP.
	 *
	 * @param VObj_input Parámetros de entrada de la operación
	 * @return ValueObject Contiene los resultados obtenidos de la operación.
	 * @exception LDAPLogicException Excepcion producida por el desarrollador
	 */
	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		// This operation works on the user entry "cn=alias,bank", not its operation1 child. There
		// is no failure counter limit. RESULT ends as 0, -8, -17, -19 or -10.
		try {
		/*Cadenas que contienen el nombre completo del objeto y las passwords del
		usuario de forma independiente*/
			String dn = new StringBuffer("cn=").append(VObj_input.getString("alias"))
				.append(",").append(VObj_input.getString("bank")).toString();
			String alias=VObj_input.getString("alias");
			String oldPwd = VObj_input.getString("oldpassword");
			String newPwd = VObj_input.getString("newpassword");
			String bank_completo=VObj_input.getString("bank");

			/*Array de ModificationItem donde se almacenan los valores a cambiar:
			fecha del último cambio de password*/
			ModificationItem[] modificacion = new ModificationItem[1];

			ModificationItem[] modificacionop = new ModificationItem[2];

			//Objetos de control para el método search de la clase DirContext
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			SearchControls sc2 = new SearchControls();
			sc2.setSearchScope(SearchControls.OBJECT_SCOPE);

			try {

				// The search only fails with NamingException (-10) when the user entry is missing;
				// the enumeration is never read.
				NamingEnumeration enumeration = this.getMyContext().search(new StringBuffer("cn=").append(alias).append(",")
					.append(bank_completo).toString(),"objectclass=*",sc2);

				// A wrong old password gives -8 without writing anything. No counter is raised
				// here.
				if (this.validateUser(dn,oldPwd)) { /*Se comprueba si la
				password introducida existe para el usuario*/
					boolean userOk = false;

					log(71,	 new StringBuffer(" Revisando validez de contraseñas. ")
																.append(isActivatePolicyPwd()).toString() ,
							  3);

					if (isActivatePolicyPwd()) {
						//nueva PASSWORD EXISTE? (true = sí)
						if (this.validateUser(dn, newPwd)) {
 							VObj_input.putString("RESULT", "-17");
						} else {
							//PASSWORD EXISTE (PARA EL OPERADOR)?
 							String operDN = new StringBuffer("cn=operation1,cn=").append(VObj_input.getString("alias"))
								.append(",").append(VObj_input.getString("bank")).toString();

							// operDN is the operation1 child of dn. A new password that already
							// validates there is rejected with -19.
							if (this.validateUser(operDN, newPwd)) {
								VObj_input.putString("RESULT", "-19");
							} else {
								userOk = true;
							}
						}
					} else {
						userOk = true;
					}

					if (userOk) {
						// The context is reset after the validateUser checks and before the three
						// writes below.
						resetContext();

 						/*Se obtiene la fecha actual para guardarla como última vez que se
 						cambió la password*/

						//Obtener fecha de hoy...
						GregorianCalendar calendario = new GregorianCalendar();

						// Each field is prefixed with "00" and cut to a fixed width. A year of 4
						// digits gives "00" plus the year, keeping the last 4 characters.
						String anyo=(new StringBuffer("00").append(calendario.get(GregorianCalendar.YEAR))).toString();
						anyo=anyo.substring(anyo.length()-4);

						// MONTH is zero-based, hence +1. Index 2 gives "003", which becomes "03".
						String mes=(new StringBuffer("00").append((calendario.get(GregorianCalendar.MONTH))+1)).toString();
						mes=mes.substring(mes.length()-2);

						String dia=(new StringBuffer("00").append(calendario.get(GregorianCalendar.DAY_OF_MONTH))).toString();
						dia=dia.substring(dia.length()-2);

						String hora=(new StringBuffer("00").append(calendario.get(GregorianCalendar.HOUR_OF_DAY))).toString();
						hora=hora.substring(hora.length()-2);

						String minuto=(new StringBuffer("00").append(calendario.get(GregorianCalendar.MINUTE))).toString();
						minuto=minuto.substring(minuto.length()-2);

						String segundo=(new StringBuffer("00").append(calendario.get(GregorianCalendar.SECOND))).toString();
						segundo=segundo.substring(segundo.length()-2);

						// The result is yyyyMMddHHmmss followed by "Z", always 15 characters.
						String fecha=new StringBuffer().append(anyo).append(mes).append(dia)
							.append(hora).append(minuto).append(segundo)
							.append("Z").toString();


						/*Se almacena en la posición 0 del array de atributos el nuevo valor para
						la password de usuario*/
						modificacionop[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute("userpassword",newPwd));
						modificacionop[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute("personalTitle",new String("0")));
						// This write and the two below are separate calls. If a later one fails,
						// the earlier changes stay in place and RESULT is -10.
						getMyContext().modifyAttributes(new StringBuffer("cn=").append(alias).append(",").append(bank_completo).toString(),modificacionop);

						// Each search runs before its modify, so a missing entry fails there with
						// NamingException and no write is attempted.
						enumeration = this.getMyContext().search(new StringBuffer("secAuthority=Default,cn=").append(alias).append(",").append(bank_completo).toString(),"objectclass=*",sc2);

						// Reusing the array is possible because the modifyAttributes call above
						// has already returned.
						modificacionop[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute("secAcctValid","true"));
						modificacionop[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute("secpwdlastchanged",fecha));
						getMyContext().modifyAttributes(new StringBuffer("secAuthority=Default,cn=").append(alias).append(",").append(bank_completo).toString(),modificacionop);

						enumeration = this.getMyContext().search( new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(alias).append(",").append(bank_completo).toString(),"objectclass=*",sc2);

						/*Guardamos la fecha del último cambio*/
						modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute("secpwdlastchanged",fecha));
						// The PolicyData entry gets the same timestamp as the secAuthority entry.
						getMyContext().modifyAttributes(new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(alias).append(",").append(bank_completo).toString(),modificacion);

						VObj_input.putString("RESULT", "0");
					}
				} else {
					VObj_input.putString("RESULT", "-8");
				}
			} catch (NamingException ne) {
				// Any naming error in the block ends here, including one raised after some writes
				// have been made.
				log(71,
					  new StringBuffer("- Error controlado: -10 =").append(ne.toString()).toString(),
					  3);
				VObj_input.putString("RESULT", "-10");
			}
			return VObj_input ;
		} catch (Exception e) {
			throw new LDAPLogicException((e.getMessage()==null)?"Error en lógica de operación":e.getMessage()) ;
		}
	}

	/**
	 * Validación de la entrada. Cuando se realiza el set de los valores de entrada con
	 * "putString" se hacen una serie de comprobaciones de legalidad para evitar entradas "Null",
	 * pero las comprobaciones de lógica de negocio deben hacerse aquí.
	 *
	 * @param InputObject Parámetros de entrada de la operación
	 * @exception BadInputParametersException Excepcion producida al validar los parametros de entrada
	 */
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {

		String alias = InputObject.getString("alias");
		String oldPwd = InputObject.getString("oldpassword");
		String newPwd = InputObject.getString("newpassword");
		String bank = InputObject.getString("bank");

		// The null test must come first; the trim calls below would throw on a null value.
		if ((alias == null) || (oldPwd == null) || (newPwd == null) || (bank == null)) {
			throw new BadInputParametersException();
		} else if ((alias.trim().equals("")) || (newPwd.trim().equals("")) ||
				(bank.trim().equals("")) || (oldPwd.trim().equals("")) ) {	// test blancos
			throw new BadInputParametersException();
		} else if (alias.trim().equalsIgnoreCase(newPwd.trim())) {
			throw new BadInputParameterPwdException();
		}

	}

}
