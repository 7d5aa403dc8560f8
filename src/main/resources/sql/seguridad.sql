-- Tablas de seguridad del MdO (so.core.security.SecurityMan, so.core.JNDIManager).
-- DDL simple, valido en DB2 y en H2 (MODE=DB2).

CREATE SCHEMA ATAE;

-- Aplicaciones: DES_APID es el identificador que llega (atr_id de MOTrace o propiedad BATCH);
-- COD_LOCKAP no nulo bloquea la aplicacion.
CREATE TABLE ATAE.TATAEAPP (
	COD_AP      VARCHAR(8)   NOT NULL PRIMARY KEY,
	DES_APID    VARCHAR(64)  NOT NULL,
	COD_LOCKAP  CHAR(1)
);

-- Operaciones (op1, op2...): COD_OPAMBVAL tipo de ambito (1 grupo, 2 sujeto, 3 ninguno),
-- DES_CLASE clase de la operacion, COD_LDAP M (master) o R (replica), COD_LOCKOP no nulo la bloquea.
CREATE TABLE ATAE.TATAEOPS (
	COD_OP       VARCHAR(8)   NOT NULL PRIMARY KEY,
	COD_OPAMBVAL CHAR(1)      NOT NULL,
	DES_CLASE    VARCHAR(128) NOT NULL,
	COD_LDAP     CHAR(1)      NOT NULL,
	COD_LOCKOP   CHAR(1)
);

-- Grupos de operaciones
CREATE TABLE ATAE.TATAEGPO (
	COD_GP  VARCHAR(8) NOT NULL,
	COD_OP  VARCHAR(8) NOT NULL,
	PRIMARY KEY (COD_GP, COD_OP)
);

-- Grupos de operaciones de cada aplicacion
CREATE TABLE ATAE.TATAEAGP (
	COD_AP  VARCHAR(8) NOT NULL,
	COD_GP  VARCHAR(8) NOT NULL,
	PRIMARY KEY (COD_AP, COD_GP)
);

-- Ambitos: grupos LDAP sobre los que puede operar cada aplicacion, por LDAP y banco
-- (DES_BANCO en mayusculas, p.ej. BBVAMEXICO; 'L' = localizadas)
CREATE TABLE ATAE.TATAEAMB (
	COD_AP     VARCHAR(8)  NOT NULL,
	COD_LDAPID VARCHAR(16) NOT NULL,
	DES_BANCO  VARCHAR(32) NOT NULL,
	DES_GRUPO  VARCHAR(64) NOT NULL
);

-- Caducidad de la password (passwordmaxage) por grupo de usuario; 0 = sin caducidad
CREATE TABLE ATAE.TATAECAD (
	DES_GRUPO    VARCHAR(64) NOT NULL PRIMARY KEY,
	COD_CADUCIDA INTEGER     NOT NULL
);

-- Servidores LDAP (JNDIManager lee las columnas por posicion: id, URI master, URI replica,
-- usuario y password de conexion)
CREATE TABLE ATAE.TATAELDS (
	COD_LDAPID   VARCHAR(16)  NOT NULL PRIMARY KEY,
	DES_LDAPURIM VARCHAR(256) NOT NULL,
	DES_LDAPURIR VARCHAR(256) NOT NULL,
	DES_LDAPUSR  VARCHAR(256) NOT NULL,
	DES_PWD      VARCHAR(128) NOT NULL
);
