package so.core.transaction;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import so.core.ValueObject;
import so.exception.BadInputParameterOperPwdException;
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
 * Description:	Esta operación cambiará la password del operador. <br>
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

public class ChgOperPwdUser extends SOTransaction {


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
	public ChgOperPwdUser() throws SecurityForbidenOpException,
										   SecurityUnknownApplicationException,
										   SecurityInitialitationException,
										   SecurityGenericException,
										   SecurityAppIDNotFoundException,MaxOperationsLimit {
		super("op10");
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
		// Steps run in this order: failure counter against maxerrors (-10), old password (-8),
		// password policy (-18, -19), then the write (0). Naming errors give -11 once the
		// PolicyData lookup has succeeded, or -12 if that lookup fails.
		try {
			/*Cadenas que contienen el nombre completo del objeto y las passwords del
			operador de forma independiente*/
			String dn = new StringBuffer("cn=operation1,cn=")
				.append(VObj_input.getString("alias")).append(",").append(VObj_input.getString("bank")).toString();
			String alias = VObj_input.getString("alias") ;
			String oldPwdOper = VObj_input.getString("oldpasswordoper");
			String newPwdOper = VObj_input.getString("newpasswordoper");
			String bank_completo=VObj_input.getString("bank");
			String max_Errors=VObj_input.getString("maxerrors");
			String resultado=null;
			int numeroIntentos = 0;

			/*Array de ModificationItem donde se almacenan los valores a cambiar:
			password operador y el contador de errores del PersonalTitle*/

			ModificationItem[] modificacionpwd = new ModificationItem[2];
			// Used only on the wrong-password path, where the counter is the sole attribute
			// written.
			ModificationItem[] modificacionnopwd = new ModificationItem[1];

			//Objetos de control para el método search de la clase DirContext
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			SearchControls sc2 = new SearchControls();
			sc2.setSearchScope(SearchControls.OBJECT_SCOPE);

			try {
				// The result is discarded. The lookup only fails with NamingException (-12) when
				// the PolicyData entry does not exist.
				getMyContext().search( new StringBuffer("cn=PolicyData,secAuthority=Default,cn=")
					  .append(alias).append(",").append(bank_completo).toString(),"objectclass=*",sc2);

 				try {
					resultado=(String) getMyContext().getAttributes(new StringBuffer("cn=operation1,cn=")
						.append(alias).append(",").append(bank_completo).toString()).get("personalTitle").get(0);
					// A non-numeric personalTitle or maxerrors throws NumberFormatException, which
					// the outer catch turns into LDAPLogicException. validateInput checks
					// maxerrors only for null and blank.
					numeroIntentos=Integer.parseInt(resultado);
					// The test is inclusive. With maxerrors "3", counters 0 to 3 still get a
					// password check, so four wrong attempts raise the counter to 4 and the next
					// call returns -10.
					if (numeroIntentos <= Integer.parseInt(max_Errors)) {
						if (this.validateUser(dn,oldPwdOper)) { /*Se comprueba si la
						password introducida existe para el operador*/
							boolean userOk = false;

							log(71,
																 new StringBuffer(" Revisando validez de contraseñas. ")
																.append(isActivatePolicyPwd()).toString() ,
									  3);

							if (isActivatePolicyPwd()) {
								//nueva PASSWORD EXISTE? (true = sí)
								if (this.validateUser(dn, newPwdOper)) {
 									VObj_input.putString("RESULT", "-18");
								} else {
									//PASSWORD EXISTE (PARA OTRO USUARIO)?
 									String userDN = new StringBuffer("cn=").append(VObj_input.getString("alias"))
										.append(",").append(VObj_input.getString("bank")).toString();

									if (this.validateUser(userDN, newPwdOper)) {
										VObj_input.putString("RESULT", "-19");
									} else {
										userOk = true;
									}
								}
							} else {
								userOk = true;
							}

							if (userOk) {
								/*Se carga el primer objeto ModificationItem con la nueva password del operador,
								y el segundo con el contador de intentos del operador a cero*/
								modificacionpwd[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
												  new BasicAttribute("userpassword",newPwdOper));
								// The counter goes back to "0" only on a successful change. Policy
								// rejections (-18, -19) leave it unchanged.
								modificacionpwd[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
												  new BasicAttribute("personalTitle", new String("0")));


								//CODIGO DE REPLICA IDS ***************
								if (getSecMan().getLdapHost().equalsIgnoreCase("R")) {
									//FORZAMOS ESCRITURA EN MASTER
									this.buildMyContext(VObj_input, "M");
								} else {
									// In both branches the write runs on a context obtained after
									// the validateUser checks.
									resetContext();
								}
								//**************
								//Se modifica el Pwd en el server LDAP.
								getMyContext().modifyAttributes( new StringBuffer("cn=operation1,cn=")
								  .append(alias).append(",").append(bank_completo).toString(), modificacionpwd );
								//Devolvemos OK
								VObj_input.putString("RESULT", "0");
							}
						} else {/*PWD ERRONEA - Ampliar el número actual de intentos en el PersonalTitle*/

								/*Se prepara el objeto ModificationItem con el contador del número de intentos
								fallidos anterior, al que se sumará uno para guardarlo*/

		   						modificacionnopwd[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
												  new BasicAttribute("personalTitle", Integer.toString(numeroIntentos+1)));

							        // The stored count is the value read above plus one, e.g. "2"
							        // becomes "3". This write always goes through resetContext,
							        // whatever the host setting.
							        resetContext();
								//Se modifica el contador fallos de password en el server LDAP.
		   						getMyContext().modifyAttributes(new StringBuffer("cn=operation1,cn=")
								  .append(alias).append(",").append(bank_completo).toString(), modificacionnopwd);
								// The counter is raised before -8 is returned, so every wrong old
								// password counts toward the limit.
								VObj_input.putString("RESULT", "-8");
						}

					} else { /*Se ha superado el nº max de intentos*/
					    		// Once over the limit, neither password is checked and nothing is
					    		// written.
					    		VObj_input.putString("RESULT", "-10");
					}
				} catch (NamingException ne) {
 					// This catch also covers the modify calls, so a failed write reports -11.
 					log(71,  new StringBuffer("- Error controlado: -11 =").append(ne.toString()).toString(), 3);
 					VObj_input.putString("RESULT", "-11");
				}

			} catch (NamingException ne) {
 				log(71,  new StringBuffer("- Error controlado: -12 =").append(ne.toString()).toString(), 3);
				VObj_input.putString("RESULT", "-12");
			}

			return VObj_input ;
		} catch (Exception e) {
			// Unlike ChgOperPwdNoCheckUser, this path logs nothing before rethrowing.
			throw new LDAPLogicException((e.getMessage()==null)?"Error en lógica de operación":e.getMessage()) ;
		}
	}

	/**
	 * Validación de la entrada. Cuando se realiza el set de los valores de entrada con
	 * "putString" se hacen una serie de comprobaciones de legalidad para evitar entradas "Null",
	 * pero las comprobaciones de lógica de negocio deben hacerse aquí.
	 *
	 *
	 * @param InputObject Parámetros de entrada de la operación
	 * @exception BadInputParametersException Excepcion producida al validar los parametros de entrada
	 */
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");
		String oldPwdOper = InputObject.getString("oldpasswordoper");
		String newPwdOper = InputObject.getString("newpasswordoper");
		String bank = InputObject.getString("bank");
		String maxerrors = InputObject.getString("maxerrors");



	  // Here maxerrors is required as well, but only as non-null and non-blank; it is not checked
	  // to be numeric.
	  if ((alias == null) || (oldPwdOper == null) || (newPwdOper == null) || (bank == null) || (maxerrors == null) ) {
			throw new BadInputParametersException();
		} else if ((alias.trim().equals("")) || (newPwdOper.trim().equals("")) ||
				(bank.trim().equals("")) || (oldPwdOper.trim().equals("")) || (maxerrors.trim().equals(""))) {	// test blancos
			throw new BadInputParametersException();
		} else if (alias.trim().equalsIgnoreCase(newPwdOper.trim())) {
			throw new BadInputParameterOperPwdException();
		}
	}


}
