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

-- 24x7 (ServicioGestion24x7, ServicioCliente24x7, ListaEstadosServlet; root ctx Info24x7.BaseDatos): estado de los IMS,
-- de los medios/canales y de los procesos, y aplicaciones cliente registradas. Las filas de ejemplo solo se insertan
-- si faltan (el script corre en cada conexion): los cambios de estado se conservan.
CREATE SCHEMA IF NOT EXISTS ATAE;

-- IMS por canal: host destino de cada IMS (F financiero, C comercial) y servicio de comunicaciones que lo usa.
CREATE TABLE IF NOT EXISTS ATAE.TATAEIMS (
	COD_CANALI    INTEGER      NOT NULL,
	COD_IMSTRAN   CHAR(1)      NOT NULL,
	DES_SERVCOMU  VARCHAR(30)  NOT NULL,
	COD_HOSTDEST  INTEGER      NOT NULL,
	TIM_MODIFICA  TIMESTAMP    NOT NULL,
	AUD_USUARIO   VARCHAR(30),
	AUD_FMODIFIC  DATE,
	PRIMARY KEY (COD_CANALI, COD_IMSTRAN)
);
INSERT INTO ATAE.TATAEIMS (COD_CANALI, COD_IMSTRAN, DES_SERVCOMU, COD_HOSTDEST, TIM_MODIFICA, AUD_USUARIO, AUD_FMODIFIC)
	SELECT * FROM (VALUES (4, 'F', 'ServicioIMSFinanciero', 1, CURRENT TIMESTAMP, 'ABAD', CURRENT DATE),
		(4, 'C', 'ServicioIMSComercial', 2, CURRENT TIMESTAMP, 'ABAD', CURRENT DATE)) V
	WHERE NOT EXISTS (SELECT 1 FROM ATAE.TATAEIMS WHERE COD_CANALI = V.C1 AND COD_IMSTRAN = V.C2);

-- Estado de cada medio de un canal: a online1, f offline1, b online2, g offline2, i inactivo.
CREATE TABLE IF NOT EXISTS ATAE.TATAECME (
	COD_CANALDI   INTEGER      NOT NULL,
	COD_MEDIO     INTEGER      NOT NULL,
	XTI_ESTADO    CHAR(1)      NOT NULL,
	AUD_USUARIO   VARCHAR(30),
	AUD_FMODIFIC  DATE         NOT NULL,
	PRIMARY KEY (COD_CANALDI, COD_MEDIO)
);
INSERT INTO ATAE.TATAECME (COD_CANALDI, COD_MEDIO, XTI_ESTADO, AUD_USUARIO, AUD_FMODIFIC)
	SELECT * FROM (VALUES (4, 1, 'a', 'ABAD', CURRENT DATE), (4, 2, 'f', 'ABAD', CURRENT DATE),
		(7, 1, 'a', 'ABAD', CURRENT DATE)) V
	WHERE NOT EXISTS (SELECT 1 FROM ATAE.TATAECME WHERE COD_CANALDI = V.C1 AND COD_MEDIO = V.C2);

-- Procesos (flujos de host): tipo O online; estado a en ejecucion, f finalizado, i inactivo.
CREATE TABLE IF NOT EXISTS ATAE.TATAEPRO (
	COD_PROCENUM  INTEGER      NOT NULL,
	COD_VERSPROC  INTEGER      NOT NULL,
	XTI_PROCESO   CHAR(1)      NOT NULL,
	AUD_FMODIFIC  DATE         NOT NULL,
	COD_PROCEALF  VARCHAR(30)  NOT NULL,
	XTI_ESTADO    CHAR(1)      NOT NULL,
	AUD_USUARIO   VARCHAR(30),
	PRIMARY KEY (COD_PROCENUM, COD_VERSPROC)
);
INSERT INTO ATAE.TATAEPRO (COD_PROCENUM, COD_VERSPROC, XTI_PROCESO, AUD_FMODIFIC, COD_PROCEALF, XTI_ESTADO, AUD_USUARIO)
	SELECT * FROM (VALUES (101, 1, 'O', CURRENT DATE, 'TRANSFERENCIAS', 'a', 'ABAD'),
		(102, 1, 'C', CURRENT DATE, 'CONSULTA_SALDOS', 'a', 'ABAD'), (103, 1, 'B', CURRENT DATE, 'CIERRE_DIARIO', 'i', 'ABAD')) V
	WHERE NOT EXISTS (SELECT 1 FROM ATAE.TATAEPRO WHERE COD_PROCENUM = V.C1 AND COD_VERSPROC = V.C2);

-- Aplicaciones cliente registradas en la gestora (RegistroAplicacionServlet); el puerto se guarda como texto.
CREATE TABLE IF NOT EXISTS ATAE.TATAEAPL (
	COD_HOST      VARCHAR(64)  NOT NULL,
	COD_PUERTO    VARCHAR(8)   NOT NULL,
	DES_URL       VARCHAR(254),
	COD_APLICACI  VARCHAR(8)   NOT NULL,
	TIM_CREACION  TIMESTAMP    NOT NULL,
	AUD_FMODIFIC  DATE,
	AUD_USUARIO   VARCHAR(30),
	PRIMARY KEY (COD_HOST, COD_PUERTO)
);
-- Anulaciones automaticas pendientes de las transacciones OTMA (otma/DatosAnulacion, CapaControlOtma).
CREATE SCHEMA IF NOT EXISTS TLTR;
CREATE TABLE IF NOT EXISTS TLTR.TTLTRANP (
	COD_IDENANUL  BIGINT         NOT NULL,
	DES_TRANULAD  VARCHAR(8),
	DES_TANULADA  VARCHAR(8),
	TIM_CREACION  TIMESTAMP,
	DES_MENANULA  VARBINARY(4000),
	DES_ERRORPRO  VARCHAR(4000),
	AUD_USUARIO   VARCHAR(30),
	AUD_FMODIFIC  DATE,
	PRIMARY KEY (COD_IDENANUL)
);
-- Gestion de usuarios LDAP (so.*, LogonPolicyServlet): tablas de seguridad del MdO y sus filas (mops.cfg SecurityJdbcDS);
-- contratos de los usuarios (LogonHTMLClient.tablaReferencia, tl/Contrato) y el usuario del directorio
-- 5500000000000001 (ldap/directorio.ldif) en ellos y en BDUS.TBDUSREF (canal 01, banco 0182, estado 1).
-- Gestion de usuarios LDAP (so.*, LogonPolicyServlet): tablas de seguridad del MdO y sus filas (mops.cfg SecurityJdbcDS).
RUNSCRIPT FROM 'classpath:sql/seguridad.sql';

-- Usuarios MEMO (ServicioUsrMEMO): ultimo indice de usuario por aplicacion.
CREATE TABLE IF NOT EXISTS TATAEMEM (
	COD_APP       VARCHAR(8)   NOT NULL PRIMARY KEY,
	QNU_USER      INTEGER      NOT NULL,
	AUD_FMODIFIC  DATE,
	AUD_USUARIO   VARCHAR(30)
);
INSERT INTO TATAEMEM (COD_APP, QNU_USER) SELECT 'PW', 0 FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM TATAEMEM WHERE COD_APP = 'PW');

-- Texto del error de las transacciones de host sin respuesta a tiempo (ARQ0200550, capas de comunicaciones MQ).
MERGE INTO BDER.TBDERCOD (COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN, COD_SEVERID) KEY (COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN)
	VALUES ('ARQ', '02', 550, 2);
MERGE INTO BDER.TBDERMSG (COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN, COD_IDIOMA1, DES_DESCRAPL, DES_USUARIO2) KEY (COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN, COD_IDIOMA1)
	VALUES ('ARQ', '02', 550, 'CAS', 'Timeout en la respuesta del host', 'El host no ha respondido a tiempo.');

-- Ayudantes de BD: referencias temporales de logon (tl ReferenciaTemporal) y tablas generales de bancos,
-- idiomas y plazas (tl generales Banco, Idioma, Plaza; columnas en el orden en que las leen).
CREATE SCHEMA IF NOT EXISTS TLNE;
CREATE TABLE IF NOT EXISTS TLNE.TTLNERET (
	COD_CANALDI   INTEGER      NOT NULL,
	COD_BANCOINT  INTEGER      NOT NULL,
	COD_LOGON     VARCHAR(30)  NOT NULL,
	COD_HASH      VARCHAR(64),
	COD_BANCSB    INTEGER,
	COD_COFICI    INTEGER,
	COD_CHECK     INTEGER,
	COD_CUENTA    INTEGER,
	COD_CDNITR    VARCHAR(20),
	COD_ESTADO    INTEGER,
	COD_ALIAS     VARCHAR(30),
	FEC_CREACION  DATE,
	AUD_FMODIFIC  DATE,
	QNU_INTENTO   INTEGER,
	FEC_BLOQUEO   DATE,
	PRIMARY KEY (COD_CANALDI, COD_BANCOINT, COD_LOGON)
);
CREATE TABLE IF NOT EXISTS TLNE.TTGENTID (
	COD_BANCSB    INTEGER      NOT NULL PRIMARY KEY,
	COD_BANCOINT  INTEGER,
	POR_ACTIVIDAD DECIMAL(9,4),
	DES_DENCOMER  VARCHAR(60),
	DES_DENABREV  VARCHAR(20),
	NOM_NEMON     VARCHAR(10),
	DES_DOMSOCIAL VARCHAR(60),
	COD_PLAZA     INTEGER,
	COD_POSTAL    DECIMAL(5),
	COD_PREFIJO   INTEGER,
	NUM_TELEFONO  DECIMAL(12),
	NUM_TELEFAX   DECIMAL(12),
	NUM_TELEX     DECIMAL(12),
	COD_IDFISCAL  VARCHAR(20),
	COD_PAIS      VARCHAR(3),
	TIP_BANCO     VARCHAR(2),
	COD_GRUPOBAN  INTEGER,
	COD_BANREPRES INTEGER,
	AUD_FMODIFIC  DATE,
	AUD_HMODIFIC  TIME,
	AUD_TERMINAL  VARCHAR(8),
	AUD_USUARIO   VARCHAR(30)
);
CREATE TABLE IF NOT EXISTS TLNE.TTGIDIOM (
	COD_IDIOMA    INTEGER      NOT NULL PRIMARY KEY,
	DES_IDIOMA    VARCHAR(30),
	COD_ISO       VARCHAR(5),
	AUD_FMODIFIC  DATE,
	AUD_USUARIO   VARCHAR(30)
);
CREATE TABLE IF NOT EXISTS TLNE.TTGPLAZA (
	COD_PLAZA     INTEGER      NOT NULL PRIMARY KEY,
	COD_CAPPOSTAL VARCHAR(2),
	COD_COMUN     VARCHAR(2),
	COD_POSTAL    DECIMAL(5),
	DES_PLAZA     VARCHAR(40),
	DES_PLAZACAS  VARCHAR(40),
	NOM_PLAZAVER  VARCHAR(40),
	COD_PLAZABAN  VARCHAR(8),
	AUD_FMODIFIC  DATE,
	AUD_USUARIO   VARCHAR(30)
);
INSERT INTO TLNE.TTGENTID SELECT 182, 182, 0, 'Banco de Pruebas', 'BPRU', 'BPR', 'Plaza Mayor 1', 28079, 28001, 91, 915550000, 915550001, 0, 'A00000000', 'ES', 'B', 1, 182, DATE '2024-01-02', TIME '10:00:00', 'T1', 'ABAD' FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM TLNE.TTGENTID WHERE COD_BANCSB = 182);
INSERT INTO TLNE.TTGIDIOM SELECT 1, 'Castellano', 'es', DATE '2024-01-02', 'ABAD' FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM TLNE.TTGIDIOM WHERE COD_IDIOMA = 1);
INSERT INTO TLNE.TTGIDIOM SELECT 2, 'English', 'en', DATE '2024-01-02', 'ABAD' FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM TLNE.TTGIDIOM WHERE COD_IDIOMA = 2);
INSERT INTO TLNE.TTGPLAZA SELECT 28079, '28', '13', 28001, 'Madrid', 'Madrid', 'MADRID', '0001', DATE '2024-01-02', 'ABAD' FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM TLNE.TTGPLAZA WHERE COD_PLAZA = 28079);
INSERT INTO TLNE.TTGPLAZA SELECT 8019, '08', '09', 8001, 'Barcelona', 'Barcelona', 'BARCELONA', '0002', DATE '2024-01-02', 'ABAD' FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM TLNE.TTGPLAZA WHERE COD_PLAZA = 8019);

-- Literales multiidioma (BbvaMultiidiomaDecorator, LiteralMultiidioma: formatos multiidioma): descripcion corta y
-- larga por catalogo, clave de literal e idioma (codigos de TLNE.TTGIDIOM).
CREATE SCHEMA IF NOT EXISTS BDBD;
CREATE TABLE IF NOT EXISTS BDBD.TBDBDLDM (
	COD_CATALOG   VARCHAR(8)   NOT NULL,
	COD_CLAVELIT  VARCHAR(20)  NOT NULL,
	COD_IDIOMA    INTEGER      NOT NULL,
	DES_LITECOR   VARCHAR(40),
	DES_LITELAR   VARCHAR(254),
	AUD_FMODIFIC  DATE,
	AUD_USUARIO   VARCHAR(30),
	PRIMARY KEY (COD_CATALOG, COD_CLAVELIT, COD_IDIOMA)
);
INSERT INTO BDBD.TBDBDLDM (COD_CATALOG, COD_CLAVELIT, COD_IDIOMA, DES_LITECOR, DES_LITELAR) SELECT 'ABAD', 'CUENTA', 1, 'Cuenta', 'Cuenta corriente' FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM BDBD.TBDBDLDM WHERE COD_CATALOG = 'ABAD' AND COD_CLAVELIT = 'CUENTA' AND COD_IDIOMA = 1);
INSERT INTO BDBD.TBDBDLDM (COD_CATALOG, COD_CLAVELIT, COD_IDIOMA, DES_LITECOR, DES_LITELAR) SELECT 'ABAD', 'CUENTA', 2, 'Account', 'Current account' FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM BDBD.TBDBDLDM WHERE COD_CATALOG = 'ABAD' AND COD_CLAVELIT = 'CUENTA' AND COD_IDIOMA = 2);
INSERT INTO BDBD.TBDBDLDM (COD_CATALOG, COD_CLAVELIT, COD_IDIOMA, DES_LITECOR, DES_LITELAR) SELECT 'ABAD', 'TARJETA', 2, 'Card', 'Credit card' FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM BDBD.TBDBDLDM WHERE COD_CATALOG = 'ABAD' AND COD_CLAVELIT = 'TARJETA' AND COD_IDIOMA = 2);
-- Contratos de los usuarios (LogonServlet/LogonOperacionServlet con LogonHTMLClient.validaBD=yes, tabla
-- LogonHTMLClient.tablaReferencia): nombre, idioma (codigo de Idioma), password, logon y ultimo acceso.
CREATE TABLE IF NOT EXISTS BDUS.TBDUSCTR (
	COD_LOGONAPL  VARCHAR(30)  NOT NULL,
	COD_LOGON20   VARCHAR(20),
	DES_NOMCONTA  VARCHAR(60),
	COD_IDIOMA    VARCHAR(2),
	COD_PASSWORD  VARCHAR(30),
	TIM_ACCESO    TIMESTAMP
);

-- Usuarios de ejemplo del logon (MERGE: la INIT se ejecuta en cada conexion), password = logon:
-- u1 (idioma 1 = CAS) y u2 (5 = ING) activos, u4 pendiente de reactivacion (estado 4).
MERGE INTO BDUS.TBDUSREF (COD_CANALDI, COD_BANCOINT, COD_LOGON20, COD_LOGONAPL, EST_ESTADO) KEY (COD_LOGON20)
	VALUES ('01', '0182', 'u1', 'u1', 1), ('01', '0182', 'u2', 'u2', 1), ('01', '0182', 'u4', 'u4', 4);
MERGE INTO BDUS.TBDUSCTR (COD_LOGONAPL, COD_LOGON20, DES_NOMCONTA, COD_IDIOMA, COD_PASSWORD, TIM_ACCESO) KEY (COD_LOGONAPL)
	VALUES ('u1', 'u1', 'Usuario Uno', '1', 'u1', TIMESTAMP '2026-01-01 10:00:00'),
	('u2', 'u2', 'User Two', '5', 'u2', TIMESTAMP '2026-01-01 10:00:00'),
	('u4', 'u4', 'Usuario Cuatro', '1', 'u4', TIMESTAMP '2026-01-01 10:00:00');
-- El usuario del directorio 5500000000000001 (ldap/directorio.ldif, LogonPolicyServlet) en los contratos y en
-- BDUS.TBDUSREF (canal 01, banco 0182, estado 1).
MERGE INTO BDUS.TBDUSCTR T USING (VALUES ('5500000000000001', '5500000000000001', 'Usuario del directorio', '1'))
	S(COD_LOGONAPL, COD_LOGON20, DES_NOMCONTA, COD_IDIOMA) ON T.COD_LOGONAPL = S.COD_LOGONAPL
	WHEN NOT MATCHED THEN INSERT (COD_LOGONAPL, COD_LOGON20, DES_NOMCONTA, COD_IDIOMA) VALUES (S.COD_LOGONAPL, S.COD_LOGON20, S.DES_NOMCONTA, S.COD_IDIOMA);
MERGE INTO BDUS.TBDUSREF T USING (VALUES ('01', '0182', '5500000000000001', '5500000000000001', 1)) S(COD_CANALDI, COD_BANCOINT, COD_LOGON20, COD_LOGONAPL, EST_ESTADO)
	ON T.COD_LOGONAPL = S.COD_LOGONAPL
	WHEN NOT MATCHED THEN INSERT (COD_CANALDI, COD_BANCOINT, COD_LOGON20, COD_LOGONAPL, EST_ESTADO)
	VALUES (S.COD_CANALDI, S.COD_BANCOINT, S.COD_LOGON20, S.COD_LOGONAPL, S.EST_ESTADO);
-- Textos de error (WrapperManageException): codigos ARQ del proceso, severidad 2 ERROR, 3 CRITICAL, 4 FATAL (TEC);
-- @%param%@ se sustituye por el parametro de la excepcion. Solo se insertan las filas que faltan.
INSERT INTO BDER.TBDERCOD (COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN, COD_SEVERID, AUD_USUARIO) SELECT F, T, S, G, 'ABAD' FROM (VALUES
	('ARQ', '00', 2002, 2), ('ARQ', '04', 90, 2), ('ARQ', '04', 105, 3), ('ARQ', '04', 110, 3), ('ARQ', '04', 125, 3),
	('ARQ', '04', 135, 3), ('ARQ', '04', 140, 3), ('ARQ', '04', 145, 3), ('ARQ', '04', 150, 2), ('ARQ', '04', 160, 4),
	('ARQ', '04', 300, 3), ('ARQ', '04', 350, 3), ('ARQ', '04', 355, 3), ('ARQ', '04', 505, 3), ('ARQ', '13', 170, 2),
	('ARQ', '15', 5, 3), ('ARQ', '15', 100, 2), ('ARQ', '15', 115, 2), ('ARQ', '15', 120, 2), ('ARQ', '15', 300, 2),
	('ARQ', '15', 350, 2)
) AS V(F, T, S, G) WHERE NOT EXISTS (SELECT 1 FROM BDER.TBDERCOD C WHERE C.COD_ERRFUNC = V.F AND C.COD_ERRTIPO = V.T AND C.QNU_SECUEN = V.S);
INSERT INTO BDER.TBDERMSG (COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN, COD_IDIOMA1, DES_DESCRAPL, DES_USUARIO2, AUD_USUARIO) SELECT F, T, S, 'CAS', D, U, 'ABAD' FROM (VALUES
	('ARQ', '00', 2002, 'El codigo de mensaje @%CODE_ERROR%@ no esta en la base de datos multiidioma.', 'No es posible atender la peticion en este momento.'),
	('ARQ', '04', 90, 'No se ha obtenido el nombre del proceso (PrComun.nombrePr).', 'No es posible atender la peticion en este momento.'),
	('ARQ', '04', 105, 'No esta definida la OM @%ID_OM%@ de la operacion @%OP_NAME%@.', 'La operacion solicitada no esta disponible.'),
	('ARQ', '04', 110, 'No se ha podido crear el dato de la OM de la operacion.', 'La operacion solicitada no esta disponible.'),
	('ARQ', '04', 125, 'Error al crear la operacion multicanal @%OM_NAME%@.', 'La operacion solicitada no esta disponible.'),
	('ARQ', '04', 135, 'Error al desencadenar el contexto de la sesion.', 'No es posible atender la peticion en este momento.'),
	('ARQ', '04', 140, 'Error al encadenar el contexto de la sesion.', 'No es posible atender la peticion en este momento.'),
	('ARQ', '04', 145, 'Error al encadenar el contexto de la operacion de presentacion.', 'No es posible atender la peticion en este momento.'),
	('ARQ', '04', 150, 'No esta definido el proceso @%NP%@.', 'El proceso @%NP%@ no esta disponible.'),
	('ARQ', '04', 160, 'No esta definida la operacion de presentacion pedida al proceso.', 'La operacion solicitada no esta disponible.'),
	('ARQ', '04', 300, 'No esta definido el formato de la peticion de la operacion.', 'No es posible atender la peticion en este momento.'),
	('ARQ', '04', 350, 'Error al inicializar el proceso.', 'No es posible atender la peticion en este momento.'),
	('ARQ', '04', 355, 'Error al inicializar la operacion de presentacion.', 'No es posible atender la peticion en este momento.'),
	('ARQ', '04', 505, 'No esta definido el formato de la pagina de la operacion.', 'No es posible atender la peticion en este momento.'),
	('ARQ', '13', 170, 'Proceso no permitido para la aplicacion o el usuario.', 'No tiene permiso para ejecutar esta operacion.'),
	('ARQ', '15', 5, 'Error no controlado: @%CPR_ERR%@', 'No es posible atender la peticion en este momento.'),
	('ARQ', '15', 100, 'El proceso no tiene pagina (JSP) definida.', 'No es posible atender la peticion en este momento.'),
	('ARQ', '15', 115, 'Peticion sin proceso.', 'Navegacion no permitida.'),
	('ARQ', '15', 120, 'Peticion sin operacion o peticion de precarga con firma no valida.', 'Navegacion no permitida.'),
	('ARQ', '15', 300, 'Error de navegacion en el proceso.', 'Navegacion no permitida.'),
	('ARQ', '15', 350, 'Error de navegacion en la operacion de presentacion.', 'Navegacion no permitida.')
) AS V(F, T, S, D, U) WHERE NOT EXISTS (SELECT 1 FROM BDER.TBDERMSG M WHERE M.COD_ERRFUNC = V.F AND M.COD_ERRTIPO = V.T AND M.QNU_SECUEN = V.S AND M.COD_IDIOMA1 = 'CAS');
