package so.core.security;

/** Esta clase refleja una entrada de operación disponible y se usa durante
 * el chequeo de seguridad para obtener información sobre la operación a la
 * que se pretende invocar.
 */
 
public class OperationDB
{

   public String cod_op; //Identificador de la operación
   public String cod_ldap;
   public String cod_opambval; //Identificador de la operación en el ambito
   public String des_clase;
   public String cod_lockop;

   public OperationDB()
   {
   }

   /**
    * The parameter order differs from the field order: ldap comes fourth, after clase.
    */
   public OperationDB(String op, String opambval, String clase, String ldap, String lockop)
   {
       cod_op = op;
       cod_opambval = opambval;
       des_clase = clase;
       cod_ldap = ldap;
       cod_lockop = lockop;
   }

}
