-- Tablas de seguridad del MdO (so.core.security.SecurityMan, so.core.JNDIManager).
-- H2 (MODE=DB2), como abad.sql, que lo ejecuta en cada conexion a la BD de framework:
-- solo IF NOT EXISTS, y las filas con MERGE ... WHEN NOT MATCHED (solo las que falten).

CREATE SCHEMA IF NOT EXISTS ATAE;

-- Aplicaciones: DES_APID es el identificador que llega (atr_id de MOTrace o propiedad BATCH);
-- COD_LOCKAP no nulo bloquea la aplicacion.
CREATE TABLE IF NOT EXISTS ATAE.TATAEAPP (
	COD_AP      VARCHAR(8)   NOT NULL PRIMARY KEY,
	DES_APID    VARCHAR(64)  NOT NULL,
	COD_LOCKAP  CHAR(1)
);

-- Operaciones (op1, op2...): COD_OPAMBVAL tipo de ambito (1 grupo, 2 sujeto, 3 ninguno),
-- DES_CLASE clase de la operacion, COD_LDAP M (master) o R (replica), COD_LOCKOP no nulo la bloquea.
CREATE TABLE IF NOT EXISTS ATAE.TATAEOPS (
	COD_OP       VARCHAR(8)   NOT NULL PRIMARY KEY,
	COD_OPAMBVAL CHAR(1)      NOT NULL,
	DES_CLASE    VARCHAR(128) NOT NULL,
	COD_LDAP     CHAR(1)      NOT NULL,
	COD_LOCKOP   CHAR(1)
);

-- Grupos de operaciones
CREATE TABLE IF NOT EXISTS ATAE.TATAEGPO (
	COD_GP  VARCHAR(8) NOT NULL,
	COD_OP  VARCHAR(8) NOT NULL,
	PRIMARY KEY (COD_GP, COD_OP)
);

-- Grupos de operaciones de cada aplicacion
CREATE TABLE IF NOT EXISTS ATAE.TATAEAGP (
	COD_AP  VARCHAR(8) NOT NULL,
	COD_GP  VARCHAR(8) NOT NULL,
	PRIMARY KEY (COD_AP, COD_GP)
);

-- Ambitos: grupos LDAP sobre los que puede operar cada aplicacion, por LDAP y banco
-- (DES_BANCO en mayusculas, p.ej. BBVAMEXICO; 'L' = localizadas)
CREATE TABLE IF NOT EXISTS ATAE.TATAEAMB (
	COD_AP     VARCHAR(8)  NOT NULL,
	COD_LDAPID VARCHAR(16) NOT NULL,
	DES_BANCO  VARCHAR(32) NOT NULL,
	DES_GRUPO  VARCHAR(64) NOT NULL
);

-- Caducidad de la password (passwordmaxage) por grupo de usuario; 0 = sin caducidad
CREATE TABLE IF NOT EXISTS ATAE.TATAECAD (
	DES_GRUPO    VARCHAR(64) NOT NULL PRIMARY KEY,
	COD_CADUCIDA INTEGER     NOT NULL
);

-- Servidores LDAP (JNDIManager lee las columnas por posicion: id, URI master, URI replica,
-- usuario y password de conexion)
CREATE TABLE IF NOT EXISTS ATAE.TATAELDS (
	COD_LDAPID   VARCHAR(16)  NOT NULL PRIMARY KEY,
	DES_LDAPURIM VARCHAR(256) NOT NULL,
	DES_LDAPURIR VARCHAR(256) NOT NULL,
	DES_LDAPUSR  VARCHAR(256) NOT NULL,
	DES_PWD      VARCHAR(128) NOT NULL
);

-- Aplicacion ABAD (atr_id de MOTrace en web.xml), cod 01, con todas las operaciones del API (grupo G01),
-- ambito en el grupo BBVANET_MX de bbvamexico y caducidad de password de ese grupo.
MERGE INTO ATAE.TATAEAPP T USING (VALUES ('01', 'ABAD')) S(COD_AP, DES_APID) ON T.COD_AP = S.COD_AP
	WHEN NOT MATCHED THEN INSERT (COD_AP, DES_APID) VALUES (S.COD_AP, S.DES_APID);
MERGE INTO ATAE.TATAEOPS T USING (VALUES
	('op1', '1', 'so.core.transaction.AddOperPwdUser', 'M'),
	('op2', '1', 'so.core.transaction.AddUserAgregador', 'M'),
	('op3', '1', 'so.core.transaction.AddUserGroup', 'M'),
	('op4', '1', 'so.core.transaction.BlockUser', 'M'),
	('op5', '1', 'so.core.transaction.CheckOperPwdUser', 'M'),
	('op6', '1', 'so.core.transaction.CheckPwdUser', 'M'),
	('op7', '1', 'so.core.transaction.CheckStateUser', 'M'),
	('op8', '1', 'so.core.transaction.CheckUserCommon', 'M'),
	('op9', '1', 'so.core.transaction.ChgOperPwdNoCheckUser', 'M'),
	('op10', '1', 'so.core.transaction.ChgOperPwdUser', 'M'),
	('op11', '1', 'so.core.transaction.ChgPwdNoCheckUser', 'M'),
	('op12', '1', 'so.core.transaction.ChgPwdUser', 'M'),
	('op13', '1', 'so.core.transaction.DeleteCardFromUser', 'M'),
	('op14', '1', 'so.core.transaction.DeleteUserAgregador', 'M'),
	('op15', '1', 'so.core.transaction.DelUser', 'M'),
	('op16', '1', 'so.core.transaction.DelUserFromGroup', 'M'),
	('op17', '1', 'so.core.transaction.GetUserAgregador', 'M'),
	('op18', '1', 'so.core.transaction.ListUserCards', 'M'),
	('op19', '1', 'so.core.transaction.NewCardToUser', 'M'),
	('op20', '1', 'so.core.transaction.NewUser', 'M'),
	('op21', '1', 'so.core.transaction.NewUserSimple', 'M'),
	('op22', '1', 'so.core.transaction.ReactivateUser', 'M'),
	('op23', '1', 'so.core.transaction.ReactivateUserSimple', 'M'),
	('op24', '1', 'so.core.transaction.SearchUser', 'M'),
	('op25', '1', 'so.core.transaction.SearchUserCard', 'M'),
	('op26', '1', 'so.core.transaction.SearchUserInGroup', 'M'),
	('op27', '1', 'so.core.transaction.UnBlockOperPwd', 'M'),
	('op28', '1', 'so.core.transaction.UnBlockUser', 'M'),
	('op29', '1', 'so.core.transaction.AddUserMEMO', 'M'),
	('op30', '1', 'so.core.transaction.DelUserMEMO', 'M'),
	('op31', '1', 'so.core.transaction.GetUserMEMO', 'M'),
	('op32', '1', 'so.core.transaction.AddCertificateUser', 'M'),
	('op33', '1', 'so.core.transaction.DelCertificateUser', 'M'),
	('op34', '1', 'so.core.transaction.GetCertificateUser', 'M'),
	('op35', '1', 'so.core.transaction.ChgCardUser', 'M'),
	('op36', '1', 'so.core.transaction.AddUserMovilPin', 'M'),
	('op37', '1', 'so.core.transaction.CheckStateOperPwdUser', 'M'),
	('op38', '1', 'so.core.transaction.BlockOperPwd', 'M'),
	('op39', '1', 'so.core.transaction.CheckUserMovilPin', 'M'),
	('op40', '1', 'so.core.transaction.GetTipoAutenticacion', 'M'),
	('op41', '1', 'so.core.transaction.SetTipoAutenticacion', 'M'),
	('op42', '1', 'so.core.transaction.ModificaUserDN', 'M')
	) S(COD_OP, COD_OPAMBVAL, DES_CLASE, COD_LDAP) ON T.COD_OP = S.COD_OP
	WHEN NOT MATCHED THEN INSERT (COD_OP, COD_OPAMBVAL, DES_CLASE, COD_LDAP) VALUES (S.COD_OP, S.COD_OPAMBVAL, S.DES_CLASE, S.COD_LDAP);
MERGE INTO ATAE.TATAEGPO T USING (SELECT 'G01', COD_OP FROM ATAE.TATAEOPS) S(COD_GP, COD_OP) ON T.COD_GP = S.COD_GP AND T.COD_OP = S.COD_OP
	WHEN NOT MATCHED THEN INSERT (COD_GP, COD_OP) VALUES (S.COD_GP, S.COD_OP);
MERGE INTO ATAE.TATAEAGP T USING (VALUES ('01', 'G01')) S(COD_AP, COD_GP) ON T.COD_AP = S.COD_AP AND T.COD_GP = S.COD_GP
	WHEN NOT MATCHED THEN INSERT (COD_AP, COD_GP) VALUES (S.COD_AP, S.COD_GP);
MERGE INTO ATAE.TATAEAMB T USING (VALUES ('01', 'ldap1', 'BBVAMEXICO', 'BBVANET_MX')) S(COD_AP, COD_LDAPID, DES_BANCO, DES_GRUPO)
	ON T.COD_AP = S.COD_AP AND T.COD_LDAPID = S.COD_LDAPID AND T.DES_BANCO = S.DES_BANCO AND T.DES_GRUPO = S.DES_GRUPO
	WHEN NOT MATCHED THEN INSERT (COD_AP, COD_LDAPID, DES_BANCO, DES_GRUPO) VALUES (S.COD_AP, S.COD_LDAPID, S.DES_BANCO, S.DES_GRUPO);
MERGE INTO ATAE.TATAECAD T USING (VALUES ('BBVANET_MX', 90)) S(DES_GRUPO, COD_CADUCIDA) ON T.DES_GRUPO = S.DES_GRUPO
	WHEN NOT MATCHED THEN INSERT (DES_GRUPO, COD_CADUCIDA) VALUES (S.DES_GRUPO, S.COD_CADUCIDA);

-- El directorio (README): servidor LDAP en memoria de UnboundID en loopback, master y replica el mismo.
MERGE INTO ATAE.TATAELDS T USING (VALUES ('ldap1', 'ldap://127.0.0.1:1389', 'ldap://127.0.0.1:1389', 'cn=root', 'secreto'))
	S(COD_LDAPID, DES_LDAPURIM, DES_LDAPURIR, DES_LDAPUSR, DES_PWD) ON T.COD_LDAPID = S.COD_LDAPID
	WHEN NOT MATCHED THEN INSERT (COD_LDAPID, DES_LDAPURIM, DES_LDAPURIR, DES_LDAPUSR, DES_PWD)
	VALUES (S.COD_LDAPID, S.DES_LDAPURIM, S.DES_LDAPURIR, S.DES_LDAPUSR, S.DES_PWD);
