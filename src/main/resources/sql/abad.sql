-- Tablas de la BD de framework que usan el arranque y el logon (DB2; H2 con MODE=DB2).
-- Se ejecuta en cada conexion (INIT=RUNSCRIPT de la URL de WEB-INF/jetty-env.xml): solo IF NOT EXISTS.

CREATE SCHEMA IF NOT EXISTS BDUS;
CREATE SCHEMA IF NOT EXISTS BDER;

-- Referencia de usuarios (LogonServlet, LogonOperacionServlet, LogonPolicyServlet):
-- EST_ESTADO 1 activo, 4 pendiente de reactivacion.
CREATE TABLE IF NOT EXISTS BDUS.TBDUSREF (
	COD_CANALDI   CHAR(2)      NOT NULL,
	COD_BANCOINT  CHAR(4)      NOT NULL,
	COD_LOGON20   VARCHAR(20),
	COD_LOGONAPL  VARCHAR(30),
	EST_ESTADO    SMALLINT     NOT NULL
);

-- Sesiones vivas por usuario (doble logon, data def DobleLogonBD.TablaBD): InicioCBTFServlet borra
-- las del clon al arrancar, SessionTimeoutNotifier inserta y borra.
CREATE TABLE IF NOT EXISTS BDUS.TBDUSDLG (
	COD_CODUSU    VARCHAR(30)  NOT NULL,
	TIM_MODIFIC   TIMESTAMP    NOT NULL,
	COD_CLONN     VARCHAR(20)  NOT NULL,
	AUD_USUARIO   VARCHAR(30),
	AUD_FMODIFIC  DATE
);

-- Codigos de error (GestionExcepcionesFuncionalidad, CacheIdioma).
CREATE TABLE IF NOT EXISTS BDER.TBDERCOD (
	COD_ERRFUNC   VARCHAR(8)     NOT NULL,
	COD_ERRTIPO   VARCHAR(8)     NOT NULL,
	QNU_SECUEN    INTEGER      NOT NULL,
	COD_SEVERID   INTEGER,
	AUD_FMODIFIC  DATE,
	AUD_USUARIO   VARCHAR(30),
	PRIMARY KEY (COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN)
);

-- Textos de los codigos de error por idioma (GestionExcepcionesFuncionalidadIdioma, CacheIdioma).
CREATE TABLE IF NOT EXISTS BDER.TBDERMSG (
	COD_ERRFUNC   VARCHAR(8)     NOT NULL,
	COD_ERRTIPO   VARCHAR(8)     NOT NULL,
	QNU_SECUEN    INTEGER      NOT NULL,
	COD_IDIOMA1   VARCHAR(8)     NOT NULL,
	DES_DESCRAPL  VARCHAR(254),
	DES_USUARIO2  VARCHAR(254),
	AUD_FMODIFIC  DATE,
	AUD_USUARIO   VARCHAR(30),
	PRIMARY KEY (COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN, COD_IDIOMA1)
);

-- Tablas de seguridad del MdO (gestion de usuarios LDAP, so.*) y sus filas: mops.cfg SecurityJdbcDS.
RUNSCRIPT FROM 'classpath:sql/seguridad.sql';
