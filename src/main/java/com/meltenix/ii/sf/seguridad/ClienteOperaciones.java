package com.meltenix.ii.sf.seguridad;

import com.meltenix.ii.sf.servicios.DiarioGenerico;
import com.meltenix.ii.sf.utilsabad.FechaHora;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import so.core.ValueObject;
import so.core.transaction.AddCertificateUser;
import so.core.transaction.AddOperPwdUser;
import so.core.transaction.AddUserAgregador;
import so.core.transaction.AddUserGroup;
import so.core.transaction.AddUserMEMO;
import so.core.transaction.AddUserMovilPin;
import so.core.transaction.BlockOperPwd;
import so.core.transaction.BlockUser;
import so.core.transaction.CheckOperPwdUser;
import so.core.transaction.CheckOperPwdUserReplica;
import so.core.transaction.CheckPasswordUser;
import so.core.transaction.CheckPasswordUserReplica;
import so.core.transaction.CheckPwdUser;
import so.core.transaction.CheckStateOperPwdUser;
import so.core.transaction.CheckStateUser;
import so.core.transaction.CheckUserCommon;
import so.core.transaction.CheckUserMovilPin;
import so.core.transaction.ChgOperPwdNoCheckUser;
import so.core.transaction.ChgOperPwdUser;
import so.core.transaction.ChgPwdNoCheckUser;
import so.core.transaction.ChgPwdUser;
import so.core.transaction.DelCertificateUser;
import so.core.transaction.DelUser;
import so.core.transaction.DelUserFromGroup;
import so.core.transaction.DelUserMEMO;
import so.core.transaction.DeleteCardFromUser;
import so.core.transaction.DeleteUserAgregador;
import so.core.transaction.GetCertificateUser;
import so.core.transaction.GetTipoAutenticacion;
import so.core.transaction.GetUserAgregador;
import so.core.transaction.GetUserMEMO;
import so.core.transaction.InitMdO;
import so.core.transaction.ListUserCards;
import so.core.transaction.ModificaUserDN;
import so.core.transaction.NewCardToUser;
import so.core.transaction.NewUser;
import so.core.transaction.NewUserPwdChg;
import so.core.transaction.NewUserPwdChgExpire;
import so.core.transaction.NewUserPwdExpire;
import so.core.transaction.NewUserSimple;
import so.core.transaction.NewUserSimplePwdChg;
import so.core.transaction.NewUserSimplePwdExpire;
import so.core.transaction.ReactivateUser;
import so.core.transaction.ReactivateUserSimple;
import so.core.transaction.ReactivateUserSimplePwdChg;
import so.core.transaction.SOTransaction;
import so.core.transaction.SearchUser;
import so.core.transaction.SearchUserCard;
import so.core.transaction.SearchUserInGroup;
import so.core.transaction.SetTipoAutenticacion;
import so.core.transaction.UnBlockOperPwd;
import so.core.transaction.UnBlockUser;
import so.core.transaction.mex.ChgCardUser;
import so.core.transaction.mex.DelUserVirtual;

public class ClienteOperaciones{
	
	
	// Runs before the _isIniciado initializer below, which then resets the flag to false
	static{
		// BATCH only needs to be present as a system property; its value is not read.
		if(System.getProperty("BATCH")!=null){
			iniciado();
		}		
	}
	
	private String 		AGREGADOR_PASSWORD 		= null;
	public String[] 	tarjetasUsuario;
	public String usuarioTarjeta;

	private String aplicacion = null;
	private String idSesion = null;
	private String codBancoInt = null;
	private String codProduct = null;
	private String codSubProduct = null;
	private String codBancoPrint = null;
	private String codLogon = null;
	private String canal = null;
	
	public Socket SocketConnect    = null;
	public InputStream is;
	public OutputStream os;
	public DataInputStream dis;
	public DataOutputStream dos;
	public Boolean connected     = new Boolean(false);
	public String Host;
	public int commandTimeout       = 10000;
	public int Port;
	public static String PropCliente;
	private String usuarioMEMO = null;
	private String passwordMEMO = null;
	private String idUsuario = null;
	private String Ldap2Attack = null;
	private String movilPin = null;

	private static boolean _isIniciado = false;
	
/**
 * Inicializa las conexiones MdO (modo BATCH).
 * 
*/	
	private static synchronized void iniciado(){

		if(!_isIniciado){
			System.out.println("Creando conexiones MdO (BATCH)...");
			try {
				new InitMdO();
			}catch(Exception exc){ 
				exc.printStackTrace();
			}
			
			System.out.println("Creando conexiones MdO (BATCH)...ok");
			
			_isIniciado = true;
		}
			
	}
public ClienteOperaciones(){
	super();
}
/**
 * Anhade el certificado de un usuario.
 * 
 * @param DNAutoridadCertif generalmente una constante, "SERIALNUMERAPI"
 * @param DNCertifUsuario el hash estatico ampliado con el cn
 * @param IdAplicacion generalmente el nombre de la aplicacion
 * @param IdUsuario id del usuario
 * @param Alias alias del usuario
 * @param Bank el sufijo para el Mdo
 * @return el valor de vuelta del proceso
 */
public int addCertificateUserAPI(String DNAutoridadCertif, String DNCertifUsuario, String IdAplicacion, String IdUsuario, String Alias, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("dnautoridadcertif",DNAutoridadCertif);
		vo.putString("dncertifusuario",DNCertifUsuario);
		vo.putString("idaplicacion",IdAplicacion);
		vo.putString("idusuario",IdUsuario);
		vo.putString("alias",Alias);
		vo.putString("bank",Bank);
		// An empty SUBJECTAMBITO is sent because no alias is passed to this operation. The value
		// travels with the request and appears in the diary entry.
		vo.putString("SUBJECTAMBITO", "");
		voHash = vo.getHashtableForDiario();
		// The call's inputs are written to the diary as type "0" before the operation runs. They
		// are logged even when the operation later fails.
		this.escribirDiario(voHash, "0");
		AddCertificateUser operation = new AddCertificateUser();
		// executeOperation returns null when the operation throws. The getString call on vret then
		// fails, and the method falls back to -3.
		vret = executeOperation(vo, operation);
		// A RESULT that is missing or not a whole number throws here, and the catch returns -3. So
		// a -3 from this method may be either a result sent by the operation or a local failure.
		// The same holds for every *API method in this class.
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Anhade el pin operativo a un usuario.
 * 
 * @param Alias el alias del usuario.
 * @param OperPassword el pin usuario
 * @param Country el idioma original original
 * @param Bank sufijo para MdO.
 * @param PDGroup el grupo del usuario.
 * @return codigo de devolucion
 */

public int addoperpwdUserAPI(String Alias, String OperPassword, String Country, String Bank, String PDGroup){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("newpasswordoper",OperPassword);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		AddOperPwdUser operation = new AddOperPwdUser();
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Anhade el agregador a un usuario.
 * 
 * @param Alias alias usuario
 * @param PasswordAgregador password agregador
 * @param Bank sufijo
 * @return codigo de resultado
 */
public int addUserAgregadorAPI(String Alias, String PasswordAgregador, String Bank) {
	ValueObject vo;
	ValueObject vret = null;
	Hashtable voHash;

	try {
		vo = new ValueObject();
		vo.putString("alias", Alias);
		vo.putString("passwordagregador", PasswordAgregador);
		vo.putString("bank", Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");

		AddUserAgregador operation = new AddUserAgregador();		
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	} catch (Exception e) {
		e.printStackTrace();
		return -3;
	}
}
/**
 * Incluye a un usuario en un grupo de perfiles.
 * 
 * @param Alias alias usuario
 * @param Grupo grupo donde meterlo
 * @return codigo resultado
 */
public int addUserGroupAPI(String Alias, String Grupo){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("pdgroup",Grupo);
		// The group, not the alias, is used as SUBJECTAMBITO for group-membership operations.
		vo.putString("SUBJECTAMBITO", Grupo);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		AddUserGroup operation = new AddUserGroup();
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();
		return -3;
	}
}
/** 
 * Informa el MEMO de un usuario al Kernel.
 * 
 * @param Alias alias usuario
 * @param UsuarioMEMO usuario MEMO
 * @param PasswordMEMO password MEMO
 * @return codigo de resultado
 */
public int addUserMEMOAPI(String Alias, String UsuarioMEMO, String PasswordMEMO){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("usuariomemo",UsuarioMEMO);
		vo.putString("passwordmemo",PasswordMEMO);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		AddUserMEMO operation = new AddUserMEMO();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();
		return -3;
	}
}
/**
 * Genera PIN MovilPin
 * 
 * @param Alias alias usuario
 * @param Bank sufijo
 * @return codigo resultado
 */
public int addUserMovilPinAPI(String Alias, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		AddUserMovilPin operation = new AddUserMovilPin();
		vret = executeOperation(vo, operation);
		// The generated PIN is kept in movilPin for getMovilPin. The return value carries only the
		// result code.
		setMovilPin(vret.getString("movilpin"));

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Bloquea el pin operativo de un usuario
 * 
 * @param Alias alias usuario
 * @param Country pais
 * @param Bank sufijo
 * @return codigo resultado
 */
public int blockOperPwdAPI(String Alias, String Country, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		BlockOperPwd operation = new BlockOperPwd();
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Bloquea a un usuario.
 * 
 * @param Alias alias usuario
 * @param Country pais
 * @param Bank sufijo
 * @return codigo resultado
 */
public int blockUserAPI(String Alias, String Country, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		BlockUser operation = new BlockUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Comprueba el pin operativo de un usuario.
 * 
 * @param Alias alias usuario
 * @param PasswordOper pin operativo
 * @param Country pais
 * @param Bank sufijo
 * @param max_errors max numero de errores
 * @return codigo resultado
 */
public int checkoperpwdUserAPI(String Alias, String PasswordOper, String Country, String Bank, int max_errors) {
	ValueObject vo;
	ValueObject vret = null;
	Hashtable voHash;

	try {
		vo = new ValueObject();
		vo.putString("alias", Alias);
		vo.putString("passwordoper", PasswordOper);
		vo.putString("bank", Bank);
		// max_errors is sent as a decimal string. For example, 3 becomes "3".
		vo.putString("maxerrors", Integer.toString(max_errors));
		vo.putString("SUBJECTAMBITO", Alias);
		
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		
		CheckOperPwdUser operation = new CheckOperPwdUser();
		vret = executeOperation(vo, operation);
				
		int resultado = (new Integer(vret.getString("RESULT"))).intValue();
		// -3, -7 and -4 are the results that lead to a second attempt through the replica
		// operation. Any other result, including 0, is returned as it came from the first check.
		if(resultado == -3 || resultado == -7 || resultado == -4){
			// The same ValueObject is reused for the replica call. These puts write back the same
			// values, so the replica sees the same keys, including maxerrors.
			vo.putString("alias", Alias);
			vo.putString("passwordoper", PasswordOper);
			vo.putString("bank", Bank);
			vo.putString("maxerrors", Integer.toString(max_errors));
			vo.putString("SUBJECTAMBITO", Alias);			
			
			// The diary is not written again for the replica attempt. Only the first request
			// appears in the log.
			CheckOperPwdUserReplica op_repli = new CheckOperPwdUserReplica();
			
			vret = executeOperation(vo, op_repli);
					
			// The replica's result replaces the first one. A failure in the replica call returns
			// -3, whatever the first check gave.
			resultado = (new Integer(vret.getString("RESULT"))).intValue();
		}
		
		return resultado;
	} catch (Exception e) {
		e.printStackTrace();

		return -3;
	}
}
/**
 * Comprueba la clave de un usuario.
 * 
 * @param Alias alias del usuario
 * @param Password password original
 * @param Country pais original
 * @param Bank sufijo
 * @param max_errors numero maximo de errores
 * @return codigo resultado
 */
public int checkPasswordUserAPI(String Alias, String Password, String Country, String Bank, int max_errors){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;

	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("password",Password);
		vo.putString("bank",Bank);
		vo.putString("maxerrors",Integer.toString(max_errors));
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		CheckPasswordUser operation = new CheckPasswordUser();
		vret = executeOperation(vo, operation);

		int resultado = (new Integer(vret.getString("RESULT"))).intValue();
		
		// This uses the same replica fallback as checkoperpwdUserAPI. -3, -7 and -4 from the first
		// check trigger CheckPasswordUserReplica, and its result is returned instead.
		if(resultado == -3 || resultado == -7 || resultado == -4){	
			vo.putString("alias",Alias);
			vo.putString("password",Password);
			vo.putString("bank",Bank);
			vo.putString("maxerrors",Integer.toString(max_errors));
			vo.putString("SUBJECTAMBITO", Alias);
			CheckPasswordUserReplica op_repli = new CheckPasswordUserReplica();
			vret = executeOperation(vo, op_repli);
					
			resultado = (new Integer(vret.getString("RESULT"))).intValue();
		}
	
		return resultado;
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Comprueba la clave de un usuario.
 * 
 * @param Alias alias usuario
 * @param Password password original
 * @param Country pais original.
 * @param Bank sufijo
 * @return codigo resultado
 */
public int checkpwdUserAPI(String Alias, String Password, String Country, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("password",Password);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		CheckPwdUser operation = new CheckPwdUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Comprueba el estado de un usuario.
 * 
 * @param Alias alias usuario
 * @return codigo resultado
 */
public int checkstateUserAPI(String Alias){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		CheckStateUser operation = new CheckStateUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Comprueba el usuario contra el propio ldap - SO.
 * 
 * @param Alias alias usuario
 * @param Password password original
 * @param Bank sufijo
 * @return codigo retorno
 */
public int checkUserCommon_API(String Alias, String Password, String Bank) {
	ValueObject vo;
	ValueObject vret = null;
	Hashtable voHash;
	try {
		vo = new ValueObject();
		vo.putString("alias", Alias);
		vo.putString("password", Password);
		vo.putString("bank", Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		CheckUserCommon operation = new CheckUserCommon();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	} catch (Exception e) {
		e.printStackTrace();

		return -3;
	}
}
/**
 * Comprueba el attributo MOVILPIN de un usuario.
 * 
 * @param Alias alias usuario
 * @param Bank sufijo
 * @param MovilPin movil Pin
 * @return valor resultado
 */
public int checkUserMovilPinAPI(String Alias, String Bank, String MovilPin){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("bank",Bank);
		vo.putString("movilpin",MovilPin);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		CheckUserMovilPin operation = new CheckUserMovilPin();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Cambia la tarjeta de un usuario
 * 
 * @param OldAlias antiguo alias usuario
 * @param NewAlias nuevo alias usuario
 * @param bank sufijo
 * @param PDGroup grupo del nuevo usuario
 * @param GrupoBaja grupo del antiguo usuario
 * @return codigo resultado
 */
public int chgCardUserAPI(String OldAlias, String NewAlias, String bank, String PDGroup, String GrupoBaja){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("oldalias",OldAlias);
		vo.putString("newalias",NewAlias);
		vo.putString("bank",bank);
		vo.putString("pdgroup",PDGroup);
		vo.putString("grupobaja",GrupoBaja);
		// The old alias is the subject of a card change. Both aliases and both groups are sent to
		// the operation.
		vo.putString("SUBJECTAMBITO", OldAlias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		ChgCardUser operation = new ChgCardUser();
		vret = executeOperation(vo, operation);

 		return(new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();
		return -3;
	}
}
/**
 * Cambia la clave PIN de un usuario sin revisar la anterior.
 * 
 * @param Alias alias usuario
 * @param NewPasswordOper nueva clave
 * @param Country pais anterior
 * @param Bank sufijo
 * @return devolvemos el valor
 */
public int chgoperpwdnocheckUserAPI(String Alias, String NewPasswordOper, String Country, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("newpasswordoper",NewPasswordOper);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		ChgOperPwdNoCheckUser operation = new ChgOperPwdNoCheckUser();
		vret = executeOperation(vo, operation);

		return(new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Cambia la clave PIN de un usuario.
 * 
 * @param Alias alias usr
 * @param OldPasswordOper clave PIN anterior
 * @param NewPasswordOper clave PIN nueva
 * @param Country pais anterior del usuario.
 * @param Bank sufijo para MdO
 * @param max_errors numero maximo de errores
 * @return return value
 */
public int chgoperpwdUserAPI(String Alias, String OldPasswordOper, String NewPasswordOper, String Country, String Bank, int max_errors){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("oldpasswordoper",OldPasswordOper);
		vo.putString("newpasswordoper",NewPasswordOper);
		vo.putString("bank",Bank);
		vo.putString("maxerrors",Integer.toString(max_errors));
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		ChgOperPwdUser operation = new ChgOperPwdUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Cambia la clave de un usuario sin revisar la antigua
 * 
 * @param Alias alias usr
 * @param NewPassword nueva clave
 * @param Country pais anterior
 * @param Bank sufijo MdO
 * @return codigo retorno
 */
public int chgpwdnocheckUserAPI(String Alias, String NewPassword, String Country, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("newpassword",NewPassword);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		ChgPwdNoCheckUser operation = new ChgPwdNoCheckUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Cambia la clave pasada una antigua y una nueva.
 * 
 * @param Alias alias usr
 * @param OldPassword antigua
 * @param NewPassword nueva
 * @param Country pais original
 * @param Bank sufijo
 * @return codigo retorno
 */
public int chgpwdUserAPI(String Alias, String OldPassword, String NewPassword, String Country, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("oldpassword",OldPassword);
		vo.putString("newpassword",NewPassword);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		ChgPwdUser operation = new ChgPwdUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Comprueba el estado del pin operativo del usuario
 * 
 * @param alias alias usuario
 * @param bank sufijo
 * @param max_errors numero maximo de errores
 * @return codigo retorno
 */
public int chkStateOperPwdUserAPI(String alias, String bank, int max_errors) {
	ValueObject vo;
	ValueObject vret = null;
	Hashtable voHash;
	try {
		vo = new ValueObject();
		vo.putString("alias", alias);
		vo.putString("bank", bank);
		vo.putString("SUBJECTAMBITO", alias);
		vo.putString("maxerrors", Integer.toString(max_errors));
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		CheckStateOperPwdUser operation = new CheckStateOperPwdUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	} catch (Exception e) {
		e.printStackTrace();

		return -3;
	}
}
/**
 * Sin efecto; solo registra en el diario la pila de llamadas.
 * 
 * @return siempre true
 */
public boolean closeConnection(){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	// Type "1" marks stack-trace entries, as opposed to the "0" entries holding request data.
	this.escribirDiario(datosOut.toString(), "1");
	return true;
}
/**
 * Borra el certificado de un usuario.
 * 
 * @param DNAutoridadCertif  generalmente una constante, "SERIALNUMERAPI"
 * @param DNCertifUsuario el hash estatico ampliado con el cn
 * @param IdAplicacion generalmente el nombre de la aplicacion
 * @param Bank el sufijo para el MdO
 * @return devolvemos el valor
 */
public int delCertificateUserAPI(String DNAutoridadCertif, String DNCertifUsuario, String IdAplicacion, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("dnautoridadcertif",DNAutoridadCertif);
		vo.putString("dncertifusuario",DNCertifUsuario);
		vo.putString("idaplicacion",IdAplicacion);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO","");
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		DelCertificateUser operation = new DelCertificateUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();
		return -3;
	}
}
/**
 * Borra una tarjeta de usuario
 * 
 * @param Alias alias usuario
 * @param Tarjeta nombre de la tarjeta
 * @return 0 OK, <0 ERRORES
 */
public int deleteCardFromUserAPI(String Alias, String Tarjeta) {
	ValueObject vo;
	ValueObject vret = null;
	Hashtable voHash;

	try {
		vo = new ValueObject();
		vo.putString("alias", Alias);
		vo.putString("tarjeta", Tarjeta);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");	
		DeleteCardFromUser operation = new DeleteCardFromUser();
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	} catch (Exception e) {
		e.printStackTrace();
		return -3;
	}
}
/**
 * Quita el agregador a un usuario.
 *
 * @param Alias alias usuario
 * @param Bank sufijo
 * @return codigo de resultado
 */
public int deleteUserAgregadorAPI(String Alias, String Bank) {
	ValueObject vo;
	ValueObject vret = null;
	Hashtable voHash;

	try {
		vo = new ValueObject();
		vo.putString("alias", Alias);
		vo.putString("bank", Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		DeleteUserAgregador operation = new DeleteUserAgregador();
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	} catch (Exception e) {
		e.printStackTrace();

		return -3;
	}
}
/** 
 * Borra a un usuario
 * 
 * @param Alias alias usr
 * @param Country pais
 * @param Bank sufijo
 * @param PDGroup grupo
 * @return codigo retorno
 */
public int delUserAPI(String Alias, String Country, String Bank, String PDGroup){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("bank",Bank);
		vo.putString("pdgroup",PDGroup);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		DelUser operation = new DelUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Quita del grupo a un usuario
 * 
 * @param Grupo nombre del grupo
 * @param Alias el alias
 * @return codigo resultado
 */
public int delUserFromGroupAPI(String Grupo, String Alias){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("pdgroup",Grupo);
		vo.putString("SUBJECTAMBITO", Grupo);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		DelUserFromGroup operation = new DelUserFromGroup();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Quita el MEMO de un usuario
 * 
 * @param Alias alias usr
 * @return codigo resultado
 */
public int delUserMEMOAPI(String Alias){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		DelUserMEMO operation = new DelUserMEMO();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Quita a un usuario de forma virtual.
 * 
 * @param Alias alias usr
 * @param Country pais
 * @param Bank sufijo
 * @param GrupoBaja nombre del grupo de baja
 * @return codigo resultado
 */
public int delUserVirtualAPI(String Alias, String Country, String Bank, String GrupoBaja){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("bank",Bank);
		vo.putString("grupobaja",GrupoBaja);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		DelUserVirtual operation = new DelUserVirtual();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Escribimos en el diario String
 *
 */
public void escribirDiario(String datosPolicy, String tipo){

	try{
		// Nothing is written unless DiarioGenerico reports the PolicyDirector level. Callers
		// therefore cannot rely on an entry existing.
		if (DiarioGenerico.isNivelPolicyDirector()){
            Hashtable datos = new Hashtable();
            Vector orden = new Vector();
			char c = '#';
			String nop = "";
			
            datos.put("info_capa","P");
            datos.put("tipo_log",tipo);
            datos.put("timestamp",FechaHora.fechahoraactual());
            // Context fields that were never set are logged as empty strings rather than left out.
            // This keeps every column present for the fixed order below.
            if (aplicacion == null){
				datos.put("aplicacion",nop);
			} else {
				datos.put("aplicacion",aplicacion);
			}
			if (idSesion == null){
				datos.put("id_sesion",nop);
			} else {
				datos.put("id_sesion",idSesion);
			}
			if (codLogon == null){
				datos.put("cod_logon",nop);
			} else {
				datos.put("cod_logon",codLogon);
			}
			if (canal == null){
				datos.put("canal",nop);
			} else {
				datos.put("canal",canal);
			}
			if (codBancoInt == null){
				datos.put("cod_bancoint",nop);
			} else {
				datos.put("cod_bancoint",codBancoInt);
			}
			if (codProduct == null){
				datos.put("cod_product",nop);
			} else {
				datos.put("cod_product",codProduct);
			}
			if (codSubProduct == null){
				datos.put("cod_subproduct",nop);
			} else {
				datos.put("cod_subproduct",codSubProduct);
			}
			if (codBancoPrint == null){
				datos.put("cod_bancoprint",nop);
			} else {
				datos.put("cod_bancoprint",codBancoPrint);
			}
			datos.put("datosPolicy",datosPolicy);

			// orden fixes the column order of the written line, with datosPolicy always last. '#'
			// is passed to DiarioGenerico.write together with this order.
			orden.addElement("info_capa");
            orden.addElement("tipo_log");
            orden.addElement("timestamp");
            orden.addElement("aplicacion");
            orden.addElement("id_sesion");
            orden.addElement("cod_logon");
            orden.addElement("canal");
            orden.addElement("cod_bancoint");
            orden.addElement("cod_product");
            orden.addElement("cod_subproduct");
            orden.addElement("cod_bancoprint");
            orden.addElement("datosPolicy");
			
            DiarioGenerico.write(datos,orden,c);
		}
	} catch(Exception e){
		// Diary failures are printed and swallowed, so logging can never make an operation method
		// fail.
		System.out.println("Error al escribir en diario. PolicyDirector. "+e.toString());
	}

}
/**
 * Escribimos en el diario.
 *
 */
public void escribirDiario(Hashtable datosPolicy, String tipo){

	try{
		// This mirrors the String overload, but datosPolicy here is the Hashtable built from the
		// request's ValueObject.
		if (DiarioGenerico.isNivelPolicyDirector()){
			Hashtable datos = new Hashtable();
            Vector orden = new Vector();
            char c = '#';
            String nop = "";

			datos.put("info_capa","P");
            datos.put("tipo_log",tipo);
            datos.put("timestamp",FechaHora.fechahoraactual());
            if (aplicacion == null){
				datos.put("aplicacion",nop);
			} else {
				datos.put("aplicacion",aplicacion);
			}
			if (idSesion == null){
				datos.put("id_sesion",nop);
			} else {
				datos.put("id_sesion",idSesion);
			}
			if (codLogon == null){
				datos.put("cod_logon",nop);
			} else {
				datos.put("cod_logon",codLogon);
			}
			if (canal == null){
				datos.put("canal",nop);
			} else {
				datos.put("canal",canal);
			}
			if (codBancoInt == null){
				datos.put("cod_bancoint",nop);
			} else {
				datos.put("cod_bancoint",codBancoInt);
			}
			if (codProduct == null){
				datos.put("cod_product",nop);
			} else {
				datos.put("cod_product",codProduct);
			}
			if (codSubProduct == null){
				datos.put("cod_subproduct",nop);
			} else {
			 datos.put("cod_subproduct",codSubProduct);
			}
			if (codBancoPrint == null){
				datos.put("cod_bancoprint",nop);
			} else {
				datos.put("cod_bancoprint",codBancoPrint);
			}
			datos.put("datosPolicy",datosPolicy);

			orden.addElement("info_capa");
			orden.addElement("tipo_log");
			orden.addElement("timestamp");
			orden.addElement("aplicacion");
			orden.addElement("id_sesion");
			orden.addElement("cod_logon");
			orden.addElement("canal");
			orden.addElement("cod_bancoint");
			orden.addElement("cod_product");
			orden.addElement("cod_subproduct");
			orden.addElement("cod_bancoprint");
			orden.addElement("datosPolicy");
			
			DiarioGenerico.write(datos,orden,c);
		}
	} catch(Exception e){
		System.out.println("Error al escribir en diario. PolicyDirector. "+e.toString());
	}
}
/**
 * Registra en el diario la pila de llamadas; la linea recibida no se usa.
 * 
 * @param lineaLog linea de log (ignorada)
 */
public void escribirLog(String lineaLog){
	// lineaLog never reaches the diary. Only the current stack is recorded.
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
}
/**
 * Ejecuta la operacion, fijando antes el LDAP a atacar si se ha indicado.
 * 
 * @param datosOperacion datos de entrada de la operacion
 * @param operacion la operacion a lanzar
 * @return resultado de la operacion, o null si falla
 */
private ValueObject executeOperation(ValueObject datosOperacion, SOTransaction operacion){
	try {
		// A null Ldap2Attack leaves the target the operation already has. Once set, the value
		// applies to every later call on this instance.
		if(this.Ldap2Attack!=null)
			operacion.setLdapToAttack(this.Ldap2Attack);
		return operacion.execute(datosOperacion);
	} catch (Exception e) {
		e.printStackTrace();
		// This method never throws to the caller. On failure the caller gets null and must handle
		// it.
		return null;
	}
}
/**
 * Obtiene el certificado de un usuario.
 * 
 * @param DNAutoridadCertif  generalmente una constante, "SERIALNUMERAPI"
 * @param DNCertifUsuario el hash estatico ampliado con el cn
 * @param IdAplicacion generalmente el nombre de la aplicacion
 * @param Bank sufijo para el MdO
 * @return 0 OK, <0 ERRORES
 */
public int getCertificateUserAPI(String DNAutoridadCertif, String DNCertifUsuario, String IdAplicacion, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("dnautoridadcertif",DNAutoridadCertif);
		vo.putString("dncertifusuario",DNCertifUsuario);
		vo.putString("idaplicacion",IdAplicacion);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO","");
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		GetCertificateUser operation = new GetCertificateUser();
		vret = executeOperation(vo, operation);
		// idUsuario is set before RESULT is parsed. The field then reflects this call even if the
		// method goes on to return -3.
		setIdUsuario(vret.getString("idusuario"));
		return (new Integer(vret.getString("RESULT"))).intValue();

	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @return siempre null
 */
public DataInputStream getDis(){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
	return null;
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @return siempre null
 */
public DataOutputStream getDos(){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
	return null;
}
/**
 * Accessor de idUsuario.
 * 
 * @return el valor de idUsuario
 */
public String getIdUsuario(){
	return idUsuario;
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @return siempre null
 */
public InputStream getIs(){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
	return null;
}
/**
 * Accessor de movilPin.
 * 
 * @return el valor
 */
public String getMovilPin(){
	return movilPin;
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @return siempre null
 */
public OutputStream getOs(){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
	return null;
}
/**
 * Accessor de PasswordAgregador.
 * 
 * @return el valor
 */
public final String getPasswordAgregador(){
	return	AGREGADOR_PASSWORD;
}
/**
 * Accessor de PasswordMEMO.
 * 
 * @return el valor
 */	
public String getPasswordMEMO(){
	return passwordMEMO;
}
/**
 * Obtenemos el propCliente.
 * 
 * @return el valor
 */
private static String getPropCliente(){
	return PropCliente;
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @return siempre null
 */
public Socket getSocketConnect(){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
	return null;
}
/**
 * Obtenemos la pila de llamadas actual
 * 
 * @return cadena con el stack
 */
private static String getStack(){
	String ExecStack=null;
	Exception nfe = new Exception();
	ByteArrayOutputStream byteAos=new ByteArrayOutputStream();
	PrintWriter pw =new PrintWriter(byteAos);

	nfe.printStackTrace(pw);
	// The writer is closed before reading the buffer so that buffered characters are flushed into
	// byteAos. Reading first could yield an incomplete trace.
	pw.close();		
	// Bytes are decoded with the platform default charset, the same one PrintWriter used to encode
	// them.
	ExecStack=new String(byteAos.toByteArray());
	return ExecStack;
}
/**
 * Accessor de tarjetasUsuario.
 * 
 * @return el valor
 */	
public String[] getTarjetasUsuario(){
	return tarjetasUsuario;
}
/**
 * Obtiene el tipo de autenticacion del usuario.
 *  
 * @param _Alias alias usr
 * @param _Banco banco
 * @return codigo retorno
 */
public int getTipoAutenticacionAPI(String _Alias, String _Banco){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",_Alias);
		vo.putString("bank",_Banco);
		// Unlike most operations, no SUBJECTAMBITO is put here, so the request and diary entry
		// carry only alias and bank.
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		GetTipoAutenticacion operation = new GetTipoAutenticacion();
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();
		return -3;
	}
}
/**
 * Obtenemos el agregador del usuario.
 * 
 * @param Alias alias usr
 * @param Bank sufijo
 * @return codigo retorno
 */
public int getUserAgregadorAPI(String Alias, String Bank){
	ValueObject vo;
	ValueObject vret = null;
	Hashtable voHash;

	try {
		vo = new ValueObject();
		vo.putString("alias", Alias);
		vo.putString("bank", Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		
		GetUserAgregador operation = new GetUserAgregador();
		vret = executeOperation(vo, operation);
		// The aggregator password is held on this instance and read back through
		// getPasswordAgregador. A later call overwrites it.
		AGREGADOR_PASSWORD = vret.getString("passwordagregador");
		return (new Integer(vret.getString("RESULT"))).intValue();
	} catch (Exception e) {
		e.printStackTrace();
		return -3;
	}
}
/**
 * Obtenemos el MEMO del usuario.
 * 
 * @param Alias alias usr
 * @return codigo retorno
 */
public int getUserMEMOAPI(String Alias){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		GetUserMEMO operation = new GetUserMEMO();
		vret = executeOperation(vo, operation);
		// usuarioMEMO and passwordMEMO are replaced from this response. They keep whatever the
		// operation returned, including a null for an absent key.
		setUsuarioMEMO(vret.getString("usuariomemo"));
		setPasswordMEMO(vret.getString("passwordmemo"));
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Accessor de {@link #usuarioMEMO}.
 * 
 * @return el valor
 */	
public String getUsuarioMEMO(){
	return usuarioMEMO;
}
/**
 * Accessor de {@link #usuarioTarjeta}.
 * 
 * @return el valor
 */	
public String getUsuarioTarjeta(){
	return usuarioTarjeta;
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @return siempre true
 */
public boolean isConnected(){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
	return true;
}
/**
 * Lista las tarjetas de un usuario.
 * 
 * @param Alias alias usr
 * @return codigo retorno
 */
public int listUserCardsAPI(String Alias){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		ListUserCards operation = new ListUserCards();
		vret = executeOperation(vo, operation);
		// The card list is stored before RESULT is parsed, so tarjetasUsuario is updated even when
		// the result itself is an error code.
		setTarjetasUsuario(vret.getString("tarjetasusuario"));
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @return siempre true
 */
public boolean loadConfigAPI(){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
	return true;

}
/**
 * Modifica el DN de un usuario.
 * 
 * @param cnAntiguo Cn original usuario
 * @param cnNuevo nuevo cn usr
 * @param Bank sufijo
 * @return codigo retorno
 */
public int modificaUserDNAPI(String cnAntiguo, String cnNuevo, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		// A DN change has no alias, so SUBJECTAMBITO is empty. The operation works from the two cn
		// values.
		vo.putString("cnantiguo",cnAntiguo);
		vo.putString("cnnuevo",cnNuevo);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO", "");
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		ModificaUserDN operation = new ModificaUserDN();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Le anhade una tarjeta a un usuario.
 * 
 * @param Alias alias de usuario 
 * @param Tarjeta tarjeta
 * @return 0 OK, <0 ERRORES
 */
public int newCardToUserAPI(String Alias, String Tarjeta){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("tarjeta",Tarjeta);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		NewCardToUser operation = new NewCardToUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();
		return -3;
	}


}
/**
 * Crear el Usuario en el Kernel.
 * 
 * @param Alias el alias que tendra el ususer.
 * @param Password la clave original
 * @param OperPassword el pin usuario
 * @param Country el idioma original original
 * @param Bank sufijo para MdO.
 * @param PDGroup el grupo del usuario.
 * @return codigo de devolucion
 */
public int newUserAPI(String Alias, String Password, String OperPassword, String Country, String Bank, String PDGroup){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;

	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("password",Password);
		vo.putString("passwordoper",OperPassword);
		vo.putString("bank",Bank);
		vo.putString("pdgroup",PDGroup);
		// User creation records PDGroup as SUBJECTAMBITO. Country is accepted but not placed in
		// the request.
		vo.putString("SUBJECTAMBITO", PDGroup);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		NewUser operation = new NewUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Crear el Usuario en el Kernel, permite forzar su cambio en el primer acceso.
 * 
 * @param Alias el alias que tendra el ususer.
 * @param Password el password original
 * @param OperPassword el pin usuario
 * @param Country el idioma original original
 * @param Bank sufijo para MdO.
 * @param PDGroup el grupo del usuario.
 * @return codigo retorno
 */
public int newUserPwdChgAPI(String Alias, String Password, String OperPassword, String Country, String Bank, String PDGroup)
{
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;

	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("password",Password);
		vo.putString("passwordoper",OperPassword);
		vo.putString("bank",Bank);
		vo.putString("pdgroup",PDGroup);
		vo.putString("SUBJECTAMBITO", PDGroup);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		NewUserPwdChg operation = new NewUserPwdChg();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Crear el Usuario en el Kernel, permite forzar su cambio en el primer acceso, y programar 
 * su tiempo de duracion.
 * 
 * @param Alias el alias que tendra el ususer.
 * @param Password el password original
 * @param OperPassword el pin usuario
 * @param Country el idioma original original
 * @param Bank sufijo para MdO.
 * @param PDGroup el grupo del usuario.
 * @param PasswordMaxAge la edad maxima del password
 * @return codigo retorno
 */
public int newUserPwdChgExpireAPI(String Alias, String Password, String OperPassword, String Country, String Bank, String PDGroup, int PasswordMaxAge){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("password",Password);
		vo.putString("passwordoper",OperPassword);
		vo.putString("bank",Bank);
		vo.putString("pdgroup",PDGroup);
		// PasswordMaxAge is sent as a decimal string under pwdmaxage. For example, 90 becomes
		// "90".
		vo.putString("pwdmaxage",Integer.toString(PasswordMaxAge));
		vo.putString("SUBJECTAMBITO", PDGroup);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		NewUserPwdChgExpire operation = new NewUserPwdChgExpire();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Crear el Usuario en el Kernel,  programar su tiempo de duracion.
 * 
 * @param Alias el alias que tendra el ususer.
 * @param Password el password original
 * @param OperPassword el pin usuario
 * @param Country el idioma original original
 * @param Bank sufijo para MdO.
 * @param PDGroup el grupo del usuario.
 * @param PasswordMaxAge la edad maxima del password
 * @return codigo retorno
 */
public int newUserPwdExpireAPI(String Alias, String Password, String OperPassword, String Country, String Bank, String PDGroup, int PasswordMaxAge)
{
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("password",Password);
		vo.putString("passwordoper",OperPassword);
		vo.putString("bank",Bank);
		vo.putString("pdgroup",PDGroup);
		vo.putString("pwdmaxage",Integer.toString(PasswordMaxAge));
		vo.putString("SUBJECTAMBITO", PDGroup);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		NewUserPwdExpire operation = new NewUserPwdExpire();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Crear un usuario simple basico en el KErnel
 * @param Alias   el alias (ID) que tendra el ususer.
 * @param Password el password del usuario
 * @param Country el lenguaje del usuario
 * @param Bank el sufijo
 * @param PDGroup el grupo del usuario
 * @return codigo retorno
 */
public int newUserSimpleAPI(String Alias, String Password, String Country, String Bank, String PDGroup)
{
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("password",Password);
		vo.putString("bank",Bank);
		vo.putString("pdgroup",PDGroup);
		vo.putString("SUBJECTAMBITO", PDGroup);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		NewUserSimple operation = new NewUserSimple();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Crear el Usuario en el Kernel, permite forzar su cambio en el primer acceso.
 * 
 * @param Alias el alias que tendra el ususer.
 * @param Password Password del usuario
 * @param Country el lenguaje del usuario
 * @param Bank el sufijo para MdO
 * @param PDGroup El Grupo del perfil de usuario
 * @return valor devuelto
 */
public int newUserSimplePwdChgAPI(String Alias, String Password, String Country, String Bank, String PDGroup)
{
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("password",Password);
		vo.putString("bank",Bank);
		vo.putString("pdgroup",PDGroup);
		vo.putString("SUBJECTAMBITO", PDGroup);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		NewUserSimplePwdChg operation = new NewUserSimplePwdChg();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Crear el Usuario en el Kernel, y programar la caducidad de su password,
 * metodo simple
 * 
 * @param Alias el alias que tendra el ususer.
 * @param Password el password del usuario
 * @param Country el pais - lenguaje original
 * @param Bank el sufijo.
 * @param PDGroup el grupo origina del usuario.
 * @param PasswordMaxAge la edad maxima del password.
 * @return codigo retorno
 */
public int newUserSimplePwdExpireAPI(String Alias, String Password, String Country, String Bank, String PDGroup, int PasswordMaxAge){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("password",Password);
		vo.putString("bank",Bank);
		vo.putString("pdgroup",PDGroup);
		vo.putString("pwdmaxage",Integer.toString(PasswordMaxAge));
		vo.putString("SUBJECTAMBITO", PDGroup);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		NewUserSimplePwdExpire operation = new NewUserSimplePwdExpire();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();
		return -3;
	}
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @return siempre true
 */
public boolean openConnection(){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
	return true;
}
/**
 * Reactiva al usuario.
 * 
 * @param Alias Alias usr
 * @param Password nuevo password
 * @param Operational_Password nuevo pin operativo
 * @param Suffix_Bank sufijo.
 * @return codigo retorno
 */
public int reactivateUserAPI(String Alias, String Password, String Operational_Password, String Suffix_Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		// The new credentials use the newpassword and newpasswordoper keys, the same ones used by
		// the change operations.
		vo.putString("newpassword",Password);
		vo.putString("newpasswordoper",Operational_Password);
		vo.putString("bank",Suffix_Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		ReactivateUser operation = new ReactivateUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Reactiva al usuario.
 * 
 * @param Alias Alias usr
 * @param Password nuevo password
 * @param Suffix_Bank sufijo.
 * @return codigo retorno
 */
public int reactivateUserSimpleAPI(String Alias, String Password, String Suffix_Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("newpassword",Password);
		vo.putString("bank",Suffix_Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		ReactivateUserSimple operation = new ReactivateUserSimple();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Reactiva al usuario.
 * 
 * @param Alias Alias usr
 * @param Password nuevo password
 * @param Suffix_Bank sufijo.
 * @return codigo retorno
 */
public int reactivateUserSimplePwdChgAPI(String Alias, String Password, String Suffix_Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("newpassword",Password);
		vo.putString("bank",Suffix_Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		ReactivateUserSimplePwdChg operation = new ReactivateUserSimplePwdChg();
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}

}
/**
 * Busca al usuario.
 * 
 * @param Alias alias para buscar
 * @return codigo retorno
 */
public int searchUserAPI(String Alias){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		SearchUser operation = new SearchUser();
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Busca un alias con la tarjeta
 * 
 * @param Tarjeta Tarjeta para buscar
 * @return codigo retorno
 */
public int searchUserCardAPI(String Tarjeta)
{
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("tarjeta",Tarjeta);
		vo.putString("SUBJECTAMBITO","");
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		SearchUserCard operation = new SearchUserCard();
		vret = executeOperation(vo, operation);

		// The alias found for the card is exposed through getUsuarioTarjeta, not through the
		// return code.
		setUsuarioTarjeta(vret.getString("alias"));
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/** 
 * Busca a un usuario en un grupo.
 * 
 * @param Grupo Grupo
 * @param Alias Alias para buscar
 * @return codigo retorno
 */
public int searchUserInGroupAPI(String Grupo, String Alias){
	ValueObject vo;
	ValueObject vret = null;
	Hashtable voHash;
	
	try {
		vo = new ValueObject();
		vo.putString("alias", Alias);
		vo.putString("pdgroup", Grupo);
		vo.putString("SUBJECTAMBITO", Grupo);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		
		SearchUserInGroup operation = new SearchUserInGroup();
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	} catch (Exception e) {
		e.printStackTrace();

		return -3;
	}
}
public void setAplicacion(String newAplicacion){
	aplicacion = newAplicacion;
}
public void setCanal(String newCanal){
	canal = newCanal;
}
public void setCodBancoInt(String newCodBancoInt){
	codBancoInt = newCodBancoInt;
}
public void setCodBancoPrint(String newCodBancoPrint){
	codBancoPrint = newCodBancoPrint;
}
public void setCodLogon(String newCodLogon){
	codLogon = newCodLogon;
}
public void setCodProduct(String newCodProduct){
	codProduct = newCodProduct;
}
public void setCodSubProduct(String newCodSubProduct){
	codSubProduct = newCodSubProduct;
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 */
public void setConnected(boolean newConnected){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @param newDis valor ignorado
 */
public void setDis(DataInputStream newDis){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @param newDos valor ignorado
 */
public void setDos(DataOutputStream newDos){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
}
/**
 * Accessor de idUsuario.
 * 
 * @param newIdUsuario el nuevo valor de idUsuario
 */
public void setIdUsuario(String newIdUsuario){
	idUsuario = newIdUsuario;
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @param newIs valor ignorado
 */
public void setIs(InputStream newIs){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
}
/**
 * Accessor. Ponemos un nuevo LDAP atacado.
 * 
 * @param ldap2attack el nuevo LDAP a atacar
 */
public void setLdap2Attack(String ldap2attack) {
	// A null restores the default behaviour of executeOperation for later calls.
	this.Ldap2Attack = ldap2attack;
}
/**
 * Accessor. Ponemos un nuevo movilpin.
 * 
 * @param newMovilPin el nuevo movil pin
 */
public void setMovilPin(String newMovilPin){
	movilPin = newMovilPin;
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @param newOs valor ignorado
 */
public void setOs(OutputStream newOs){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
}
/**
 * Accessor. Ponemos un nuevo passwordMEMO.
 * 
 * @param newPasswordMEMO El nuevo valor
 */
public void setPasswordMEMO(String newPasswordMEMO){
	passwordMEMO = newPasswordMEMO;
}
/**
 * Accessor. PROP
 * 
 * @param newPropCliente EL nuevo valor
 */
public static void setPropCliente(String newPropCliente){
	PropCliente = newPropCliente;
}
/**
 * Sin efecto; registra en el diario la pila de llamadas.
 * 
 * @param newSocketConnect valor ignorado
 */
public void setSocketConnect(Socket newSocketConnect){
	StringBuffer datosOut = new StringBuffer();
	datosOut.append(getStack());
	this.escribirDiario(datosOut.toString(), "1");
}
/**
 * Accessor. ponemos un nuevo array a partir de una cadena separada por espacios.
 * 
 * @param newTarjetasUsuario las tarjetas separadas por espacios
 */
public void setTarjetasUsuario(String newTarjetasUsuario){
	// This splits the string on single spaces only. Runs of spaces count as one separator, and
	// leading or trailing spaces add no empty entries. For example, "A  B C " gives {"A","B","C"}.
	StringTokenizer array = new StringTokenizer(newTarjetasUsuario," ");
	// The array is sized from countTokens before any token is taken, so the loop fills it exactly.
	// An empty or all-space string gives a zero-length array.
	String[] temporal = new String[array.countTokens()];

	int i=0;
	while (array.hasMoreElements()){
		temporal[i] = array.nextToken();
		i++;
	}

	// The field is replaced only after the full split succeeds. A null argument throws before this
	// point, leaving the previous array in place. In listUserCardsAPI that case ends as -3.
	tarjetasUsuario = temporal;
}
/**
 * Acciona que dejamos el tipo de autenticacion del usuario.
 * 
 * @param _Alias alias
 * @param _Banco sufijo
 * @param _AuthType tipo de autenticacion
 * @return codigo de retorno
 */
public int setTipoAutenticacionAPI(String _Alias, String _Banco, String _AuthType){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",_Alias);
		vo.putString("bank",_Banco);
		// AuthenticationType is the only key in this class written with mixed case. The operation
		// reads it under that exact name.
		vo.putString("AuthenticationType",_AuthType);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		SetTipoAutenticacion operation = new SetTipoAutenticacion();
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Accessor. Ponemos nuevo Usuario MEMO.
 * 
 * @param newUsuarioMEMO el nuevo usuario MEMO
 */
public void setUsuarioMEMO(String newUsuarioMEMO){
	usuarioMEMO = newUsuarioMEMO;
}
/**
 * Accessor. Ponemos UsuarioTarjeta
 * 
 * @param newUsuarioTarjeta el nuevo usuario Tarjeta
 */
public void setUsuarioTarjeta(String newUsuarioTarjeta){
	usuarioTarjeta = newUsuarioTarjeta;
}
/**
 * Desbloquea el PIN operativo
 * 
 * @param Alias alias usr
 * @param Country pais
 * @param Bank sufijo
 * @return codigo retorno
 */
public int unblockOperPwdAPI(String Alias, String Country, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		UnBlockOperPwd operation = new UnBlockOperPwd();
		vret = executeOperation(vo, operation);
		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}
/**
 * Desbloquea al usuario
 * 
 * @param Alias alias usr
 * @param Country pais
 * @param Bank sufijo
 * @return codigo retorno
 */
public int unblockUserAPI(String Alias, String Country, String Bank){
	ValueObject  vo;
	ValueObject  vret=null;
	Hashtable	 voHash;
	try{
		vo = new ValueObject();
		vo.putString("alias",Alias);
		vo.putString("bank",Bank);
		vo.putString("SUBJECTAMBITO", Alias);
		voHash = vo.getHashtableForDiario();
		this.escribirDiario(voHash, "0");
		UnBlockUser operation = new UnBlockUser();
		vret = executeOperation(vo, operation);

		return (new Integer(vret.getString("RESULT"))).intValue();
	}catch(Exception e){
		e.printStackTrace();

		return -3;
	}
}

}
