package so.apicomandos;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import com.meltenix.ii.sf.sistema.DirFilenameFilter;
import com.meltenix.ii.sf.sistema.FileFilenameFilter;
import com.meltenix.ii.sf.sistema.FileFilenameFilterBaseName;

/**
 * Static helpers for file and directory operations. Each failure is printed to standard output and
 * also thrown as an IOException with the same text. Operating-system specific steps depend on an
 * exact match of os.name against the names below.
 */
public class SoAPIComandos {

	/**
	 * These are compared with equals against os.name, so other Windows or Unix names do not match
	 * any of them.
	 */
	private static final String NOMBRE_WINNT = "Windows NT";
	private static final String NOMBRE_WIN95 = "Windows 95";
	private static final String NOMBRE_AIX = "AIX";
	private static final String NOMBRE_SOLARIS = "Solaris";

	public static final String FILES = "FILES";
	public static final String DIRS = "DIRS";
	/**
	 * Values for the tipo parameter of the listing methods.
	 */
	public static final String FILES_FILTER = "FILES_FILTER";

	/**
	 * Values for sentido, which give where the filter text must appear in the name.
	 */
	public static final String FRONT = "front";
	public static final String BACK = "back";
	public static final String MIDDLE = "middle";

	/**
	 * borraDirectorio : Borra un directorio. Si solo contiene ficheros, se
	 * borran antes esos ficheros.
	 * 
	 * @param nombreDirectorio
	 *            Parametro de tipo String que contiene el nombre del directorio
	 *            que se desea borrar
	 * @exception IOException
	 *                Se lanza en caso de que se produzca algun error al
	 *                realizar la operacion de borrado.
	 */
	public static void borraDirectorio(String nombreDirectorio) throws IOException {
		File directorioAux = null;
		String[] contenidoDirectorio = null;
		File directorio = null;
		File directorioPadre = null;
		IOException excepcion = null;

		directorio = new File(nombreDirectorio);
		directorioPadre = new File(directorio.getAbsoluteFile().getParent());

		// comprobamos que el parametro recibido es un directorio.
		if (!directorio.isDirectory()) {
			System.out.println("APIComandos: El parámetro " + directorio
							+ " no es un directorio o no existe o no tiene permisos");
			throw excepcion = new IOException("APIComandos: El parámetro "
					+ directorio + " no es un directorio o no existe o no tiene permisos");
		}

		// comprobamos que tenemos acceso de escritura sobre el directorio
		// padre, imprescindible para borrar el directorio
		if (!directorioPadre.canWrite()) {
			System.out
					.println("APIComandos: No tenemos permiso de escritura en el directorio "
									+ directorioPadre
									+ "  y es necesario para borrar el directorio "
									+ directorio);
			throw excepcion = new IOException(
					"APIComandos: No tenemos permiso de escritura en el directorio "
							+ directorioPadre + "  y es necesario para borrar el directorio "
							+ directorio);
		}

		// The directory's children are deleted only when every entry is a regular file. If it
		// holds any subdirectory, the code goes straight to deleting the directory itself, which
		// fails while it is not empty.
		if (compruebaContenido(directorio)) {

			contenidoDirectorio = directorio.list();

			if (contenidoDirectorio.length > 0) {

				if (directorio.canWrite()) {

					// The result of each child's delete is ignored. Any child that is left over
					// makes the directory delete below fail, and that failure throws.
					for (int i = 0; i < contenidoDirectorio.length; i++) {

						directorioAux = new File(directorio
								+ System.getProperty("file.separator") + contenidoDirectorio[i]);
						directorioAux.delete();
					}

					if (!directorio.delete()) {
						System.out.println("APIComandos: Error al borrar el directorio "
								+ directorio);
						throw excepcion = new IOException(
								"APIComandos: Error al borrar el directorio " + directorio);
					}

				} else {
					System.out
							.println("APIComandos: No tenemos permiso de escritura sobre el directorio "
									+ directorio + " y contiene ficheros ");
					throw excepcion = new IOException(
							"APIComandos: No tenemos permiso de escritura sobre el directorio "
									+ directorio + " y contiene ficheros ");
				}
			} else {//El directorio esta vacio
				if (!directorio.delete()) {
					System.out.println("APIComandos: Error al borrar el directorio "
							+ directorio);
					throw excepcion = new IOException(
							"APIComandos: Error al borrar el directorio " + directorio);
				}
			}
		} else {
			if (!directorio.delete()) {
				System.out.println("APIComandos: Error al borrar el directorio "
						+ directorio);
				throw excepcion = new IOException(
						"APIComandos: Error al borrar el directorio " + directorio);
			}

		}
	}

	/**
	 * borraFichero : Se borra un fichero. Primero se comprueba que es un
	 * fichero y que se tiene permiso de escritura en el directorio
	 * correspondiente.
	 * 
	 * @param nombreFichero
	 *            Nombre del fichero que se desea borrar
	 * 
	 * @exception IOException
	 *                Se lanza en caso de que se produce algun error al realizar
	 *                la operacion
	 */
	public static void borraFichero(String nombreFichero) throws IOException {

		File fichero = null;
		File directorioFichero = null;
		IOException excepcion = null;

		// The check runs on the raw name, before the File is built, so any path with a ".."
		// component is rejected before anything is deleted.
		compruebaAcceso(nombreFichero);

		fichero = new File(nombreFichero);

		if (!fichero.isFile()) {

			System.out.println("APIComandos: El parámetro " + fichero
							+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio");
			throw excepcion = new IOException("APIComandos: El parámetro "
					+ fichero
					+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio");

		}

		directorioFichero = new File(fichero.getAbsoluteFile().getParent());

		if (!directorioFichero.canWrite()) {

			System.out.println("APIComandos : No se puede borrar el fichero " + fichero
							+ ", pues no tiene permiso de escritura sobre el directorio");
			throw excepcion = new IOException("APIComandos : No se puede borrar el fichero "
					+ fichero + ", pues no tiene permiso de escritura sobre el directorio");

		}

		if (!fichero.delete()) {
			System.out.println("APIComandos : Error al borrar el fichero ");
			throw excepcion = new IOException("APIComandos : Error al borrar el fichero ");
		}

	}

	/**
	 * borraFichero : Se borra un fichero. Primero se comprueba que es un
	 * fichero y que se tiene permiso de escritura en el directorio
	 * correspondiente. Este metodo es sobrecargado respecto al anterior ya que
	 * recibe un String mas que contiene el nombre completo del directorio desde
	 * donde se busca el fichero
	 * 
	 * @param nombreDirectorio
	 *            String que contiene el nombre del directorio donde se
	 *            encuentra el fichero
	 * @param nombreFichero
	 *            Nombre del fichero que se desea borrar
	 * 
	 * @exception IOException
	 *                Se lanza en caso de que se produce algun error al realizar
	 *                la operacion
	 */
	public static void borraFichero(String nombreDirectorio, String nombreFichero)
			throws IOException {

		File fichero = null;
		File directorioFichero = null;
		IOException excepcion = null;

		// Only the file name is checked for ".." components. The directory argument is used
		// exactly as it is given.
		compruebaAcceso(nombreFichero);

		fichero = new File(nombreDirectorio + System.getProperty("file.separator")
				+ nombreFichero);

		if (!fichero.isFile()) {

			System.out.println("APIComandos: El parámetro " + fichero
							+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio");
			throw excepcion = new IOException("APIComandos: El parámetro "
					+ fichero
					+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio");

		}

		directorioFichero = new File(fichero.getParent());

		if (!directorioFichero.canWrite()) {

			System.out.println("APIComandos : No se puede borrar el fichero " + fichero
							+ ", pues no tiene permiso de escritura sobre el directorio");
			throw excepcion = new IOException("APIComandos : No se puede borrar el fichero "
					+ fichero + ", pues no tiene permiso de escritura sobre el directorio");

		}

		if (!fichero.delete()) {
			System.out.println("APIComandos : Error al borrar el fichero ");
			throw excepcion = new IOException("APIComandos : Error al borrar el fichero ");
		}

	}

	/**
	 * compruebaAcceso : Comprueba los accesos validos a los directorios a
	 * realizar
	 * 
	 * 
	 * @param nombre
	 *            String que contiene el directorio objetivo de los comandos a
	 *            realizar
	 * 
	 * @exception IOException
	 *                Se lanza en caso de que se produce algun error al realizar
	 *                la operacion
	 */
	private static void compruebaAcceso(String nombre) throws IOException {

		// Normalising the separators first means that both "a/../b" and "a\..\b" contain the
		// platform separator next to "..", so both are rejected.
		nombre = compruebaNombreDirectorio(nombre);
		// A name is refused when it contains the separator followed by "..", or ".." followed by
		// the separator. For example, with "/" as the separator, "x/../y" and "../y" both throw.
		if (nombre.indexOf(System.getProperty("file.separator") + "..") == -1
				&& nombre.indexOf("..".concat(System.getProperty("file.separator"))) == -1) {
			return;
		}
		System.out
				.println("APIComandos: Error al intentar acceder a otro directorio con "
						+ nombre);
		throw new IOException(
				"APIComandos: Error al intentar acceder a otro directorio con "
						+ nombre);
	}

	/**
	 * compruebaCaracteresComando : Comprueba que la ruta no contiene caracteres
	 * que el interprete de comandos de Windows trata de forma especial
	 * 
	 * @param ruta
	 *            String con la ruta del script
	 * 
	 * @exception IOException
	 *                Se lanza si la ruta contiene alguno de esos caracteres
	 */
	private static void compruebaCaracteresComando(String ruta) throws IOException {
		String especiales = "&|<>^%\"\r\n";
		for (int i = 0; i < ruta.length(); i++) {
			if (especiales.indexOf(ruta.charAt(i)) != -1) {
				System.out.println("APIComandos: Caracteres no permitidos en " + ruta);
				throw new IOException("APIComandos: Caracteres no permitidos en " + ruta);
			}
		}
	}

	/**
	 * compruebaContenido : Comprueba si en un directorio todo su contenido es
	 * tipo fichero
	 * 
	 * @param directorio
	 *            Parametro de tipo File
	 * @return boolean
	 * 
	 */
	private static boolean compruebaContenido(File directorio) {

		File directorioAux = null;
		String[] contenidoDirectorio = null;
		try {

			contenidoDirectorio = directorio.list();

			if (contenidoDirectorio.length > 0) {

				for (int i = 0; i < contenidoDirectorio.length; i++) {

					directorioAux = new File(directorio
							+ System.getProperty("file.separator") + contenidoDirectorio[i]);
					// Entries that are neither a file nor a directory, such as broken links, also
					// count as a reason to return false.
					if (!directorioAux.isDirectory() && directorioAux.isFile()) {
						continue;
					}
					return false;
				}
			}
			return true;

		} catch (Exception excepcion) {
			return false;
		}
	}

	/**
	 * compruebaNombreDirectorio : Comprueba que dada una cadena que contiene
	 * barras terminadas en '\' o '/' etc. se cambia por la barra ((file
	 * separator)).
	 * 
	 * @param directorio
	 *            String
	 * @return String
	 * 
	 */
	private static String compruebaNombreDirectorio(String directorio)
			throws IOException {

		Character caracter = null;

		// Both slash styles are mapped to the first character of file.separator. The result is
		// "a/b/c" on Unix and "a\b\c" on Windows, whichever style the caller used.
		directorio = directorio.replace('\\', System.getProperty("file.separator").charAt(0));
		directorio = directorio.replace('/', System.getProperty("file.separator").charAt(0));
		return directorio;
	}

	/**
	 * Reads the permission string from the first line of "ls -l" and turns it into three decimal
	 * digits, one for each of owner, group and others. Each digit is r=4, w=2, x or s=1. For
	 * example, "-rwxr-x---" gives 7, 5 and 0, so the result is 750.
	 */
	private static int compruebaPermisos(String ficheroOrigen) throws IOException,
			InterruptedException {
		int permisos = 0;
		int pUsuario = 0;
		int pGrupo = 0;
		int pOtros = 0;
		int error = 0;

		InputStream stdin = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String line = "";
		int exitVal;
		String comando = " ls -l " + ficheroOrigen;

		Process proc = Runtime.getRuntime().exec(comando);
		exitVal = proc.waitFor();
		// If ls exits with a non-zero status, the method returns 0 instead of throwing.
		if (exitVal == 0) {
			stdin = proc.getInputStream();
			isr = new InputStreamReader(stdin);
			br = new BufferedReader(isr);
			line = br.readLine();

			// permisos para el usuario
			if (line.charAt(1) == 'r')
				pUsuario = 4;
			if (line.charAt(2) == 'w')
				pUsuario = pUsuario + 2;
			if (line.charAt(3) == 'x' || line.charAt(3) == 's')
				pUsuario++;
			// permisos para el grupo
			if (line.charAt(4) == 'r')
				pGrupo = 4;
			if (line.charAt(5) == 'w')
				pGrupo += 2;
			if (line.charAt(6) == 'x' || line.charAt(6) == 's')
				pGrupo++;
			// permisos para los otros
			if (line.charAt(7) == 'r')
				pOtros = 4;
			if (line.charAt(8) == 'w')
				pOtros += 2;
			if (line.charAt(9) == 'x' || line.charAt(9) == 's')
				pOtros++;
			// The value is decimal, but its digits are the same as the octal mode. Printing it as
			// a decimal number is therefore what chmod expects: 750 becomes "chmod 750".
			permisos = (pUsuario * 100) + (pGrupo * 10) + (pOtros);

			return permisos;
		}

		return error;
	}

	/**
	 * copiaFichero : Se copia un fichero origen a otro destino. Y se devuelven
	 * los permisos al fichero destino
	 * 
	 * @param ficheroOrigen
	 *            Nombre del fichero origen
	 * @param ficheroDestino
	 *            Nombre del fichero donde se copia el fichero origen
	 * 
	 * @exception InterruptedException
	 *                Se lanza en caso de que se produce algun error al realizar
	 *                el comando chmod
	 * @exception IOException
	 *                Se lanza en caso de que se produce algun error al realizar
	 *                la operacion
	 */
	public static void copiaFichero(String ficheroOrigen, String ficheroDestino)
			throws InterruptedException, IOException, IOException {
		File objFicheroOrigen = null;
		File objFicheroDestino = null;
		File directorioDestino = null;
		FileInputStream fileinputstream = null;
		IOException excepcion = null;
		FileOutputStream fileoutputstream = null;
		BufferedInputStream bufferedinputstream = null;
		BufferedOutputStream bufferedoutputstream = null;
		String nombreSistemaOperativo = System.getProperty("os.name");
		int permisos = 0;
		String comando = "";

		// creamos los objetos File correspondientes a los parametros ficheroOrigen y
		// ficheroDestino para poder comprobar si
		// existen y si se tienen los permisos adecuados

		ficheroOrigen = compruebaNombreDirectorio(ficheroOrigen);

		objFicheroOrigen = new File(ficheroOrigen);

		ficheroDestino = compruebaNombreDirectorio(ficheroDestino);

		objFicheroDestino = new File(ficheroDestino);

		// comprobamos que el nombre del fichero origen esta bien formado, es decir
		// que es un File y existe
		if (!objFicheroOrigen.isFile()) {

			System.out.println("APIComandos: El parámetro " + objFicheroOrigen
					+ " no es un fichero o no existe o no tiene permiso de ejecucion"
					+ " sobre el directorio si es un sistema UNIX");
			throw excepcion = new IOException("APIComandos: El parámetro "
					+ objFicheroOrigen
					+ " no es un fichero o no existe o no tiene permiso de ejecucion"
					+ " sobre el directorio si es un sistema UNIX");

		}

		// comprobamos que podemos leer el fichero origen
		if (!objFicheroOrigen.canRead()) {

			System.out
					.println("APIComandos: No tiene permiso de lectura sobre el fichero "
									+ objFicheroOrigen);
			throw excepcion = new IOException(
					"APIComandos: No tiene permiso de lectura sobre el fichero "
							+ objFicheroOrigen);

		}

		directorioDestino = new File(objFicheroDestino.getAbsoluteFile().getParent());

		// comprobamos que tenemos acceso de escritura en el directorio padre del
		// fichero
		// destino, para escribir el mismo
		if (!directorioDestino.canWrite()) {

			System.out
					.println("APIComandos : No tiene permiso de escritura en el directorio "
									+ directorioDestino);
			throw excepcion = new IOException(
					"APIComandos : No tiene permiso de escritura en el directorio "
							+ directorioDestino);

		}

		/*
		 * si existe el fichero destino lo borramos, para asegurarnos que todas las
		 * veces que se haga una copia se realice corectamente
		 */

		if (objFicheroDestino.isFile()) {

			objFicheroDestino.delete();
		}

		try {

			fileinputstream = new FileInputStream(ficheroOrigen);
			fileoutputstream = new FileOutputStream(ficheroDestino);

			bufferedinputstream = new BufferedInputStream(fileinputstream);

			bufferedoutputstream = new BufferedOutputStream(fileoutputstream);

			// The buffer is at most 8192 bytes, so larger files are copied in several passes of
			// the loop. For an empty file the buffer has length 0, the first read returns 0, the
			// loop never runs, and an empty destination is left behind.
			int i = (int) Math.min(objFicheroOrigen.length(), 8192L);

			byte[] bytes = new byte[i];

			// se escriben solo los bytes leidos en cada vuelta
			int leidos;
			// Only the count actually read is written, because read may return fewer bytes than
			// the buffer holds.
			while ((leidos = bufferedinputstream.read(bytes, 0, i)) > 0) {

				bufferedoutputstream.write(bytes, 0, leidos);

			}

		} catch (IOException ioE) {

			// The underlying cause and its message are dropped. Callers only see this fixed
			// message.
			throw new IOException("APIComandos : Error al intentar copiar ficheros");

		} finally {

			try {

				if (bufferedinputstream != null) {

					bufferedinputstream.close();
				}

			} catch (IOException ioE) {

				System.out.println(ioE.getMessage());
			}

			try {

				if (bufferedoutputstream != null) {

					bufferedoutputstream.close();
				}

			} catch (IOException ioE) {

				System.out.println(ioE.getMessage());
			}

			try {

				if (fileinputstream != null) {

					fileinputstream.close();
				}

			} catch (IOException ioE) {

				System.out.println(ioE.getMessage());
			}

			try {

				if (fileoutputstream != null) {

					fileoutputstream.close();
				}

			} catch (IOException ioE) {

				System.out.println(ioE.getMessage());
			}

		}

		try {

			// asignamos los permisos al fichero destino
			if (nombreSistemaOperativo.equals(NOMBRE_AIX)
					|| nombreSistemaOperativo.equals(NOMBRE_SOLARIS)) {

				permisos = compruebaPermisos(ficheroOrigen);

				comando = " chmod " + permisos + " " + ficheroDestino;

				Process proc = Runtime.getRuntime().exec(comando);
				proc.waitFor();

				// The destination is read back after chmod. A mismatch is raised as an
				// IOException, and the catch below replaces it with the generic permission error.
				if (!(permisos == compruebaPermisos(ficheroDestino))) {

					System.out
							.println("APIComandos : Permisos incorrectos en el fichero destino");
					throw excepcion = new IOException(
							"APIComandos : Permisos incorrectos en el fichero destino");
				}

			}
		} catch (IOException ioE) {

			System.out
					.println("APIComandos : Error al intentar asignar permisos a los "
							+ " ficheros");

			throw new IOException(
					"APIComandos : Error al intentar asignar permisos a los "
							+ " ficheros");

		} finally {

			try {

				if (bufferedinputstream != null) {

					bufferedinputstream.close();
				}

			} catch (IOException ioE) {

				System.out.println(ioE.getMessage());
			}

			try {

				if (bufferedoutputstream != null) {

					bufferedoutputstream.close();
				}

			} catch (IOException ioE) {

				System.out.println(ioE.getMessage());
			}

			try {

				if (fileinputstream != null) {

					fileinputstream.close();
				}

			} catch (IOException ioE) {

				System.out.println(ioE.getMessage());
			}

			try {

				if (fileoutputstream != null) {

					fileoutputstream.close();
				}

			} catch (IOException ioE) {

				System.out.println(ioE.getMessage());
			}
		}

	}

	/**
	 * creaDirectorio : Se crea un directorio
	 * 
	 * @param nombreDirectorio
	 *            Parametro de tipo String que contiene el nombre del directorio
	 *            que se desea crear
	 * @exception IOException
	 *                Se lanza en caso de que se produce algun error al
	 *                realizar la operacion de creacion.
	 */
	public static void creaDirectorio(String nombreDirectorio) throws IOException {

		File directorio = null;

		directorio = new File(nombreDirectorio);

		if (directorio.exists()) {

			System.out
					.println("APIComandos : Error al intentar crear un directorio."
							+ " El directorio " + nombreDirectorio + " ya existe");
			IOException excepcion;
			throw excepcion = new IOException(
					"APIComandos : Error al intentar crear un directorio."
							+ " El directorio " + nombreDirectorio + " ya existe");

		}

		// mkdirs also creates missing parent directories. It returns false if the directory could
		// not be created.
		if (!directorio.mkdirs()) {

			System.out.println("APIComandos : Error al intentar crear el directorio "
					+ nombreDirectorio);
			IOException excepcion;
			throw excepcion = new IOException(
					"APIComandos : Error al intentar crear el directorio "
							+ nombreDirectorio);

		}

	}

	/**
	 * creaDirectorio : Se crea un directorio y se le asignan los permisos
	 * correspondientes
	 * 
	 * @param nombreDirectorio
	 *            Nombre del directorio que se desea crear
	 * @param permisos
	 *            Permisos que se quieren asignar al directorio
	 * 
	 * @exception IOException
	 *                Se lanza en caso de que se produce algun error al realizar
	 *                la operacion
	 * @exception InterruptedException
	 *                Se lanza en caso de que se produce algun error al realizar
	 *                la operacion
	 */
	public static void creaDirectorio(String nombreDirectorio, int permisos)
			throws IOException, InterruptedException {

		IOException exception = null;
		InputStream stdin = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String line = null;
		String nombreSistemaOperativo = System.getProperty("os.name");
		String comando = "";
		int exitVal;
		File directorio = null;

		directorio = new File(nombreDirectorio);

		if (directorio.exists()) {

			System.out
					.println("APIComandos : Error al intentar crear un directorio."
							+ " El directorio " + nombreDirectorio + " ya existe");
			throw exception = new IOException(
					"APIComandos : Error al intentar crear un directorio."
							+ " El directorio " + nombreDirectorio + " ya existe");

		}

		// mkdirs also creates any missing parent directories. Only the last one receives the chmod
		// below.
		if (!directorio.mkdirs()) {

			throw exception = new IOException(
					"APIComandos : Error al intentar crear el directorio. ");
		}

		// comprobamos el sistema operativo, pues si no es UNIX no le asignamos los
		// permisos
		if (nombreSistemaOperativo.equals(NOMBRE_AIX)
				|| nombreSistemaOperativo.equals(NOMBRE_SOLARIS)) {

			// The permisos value is written out in decimal as the chmod mode. Callers should pass
			// digits that read as an octal mode, for example 755.
			comando = " chmod " + permisos + " " + nombreDirectorio;

			Process proc = Runtime.getRuntime().exec(comando);
			stdin = proc.getInputStream();
			isr = new InputStreamReader(stdin);
			br = new BufferedReader(isr);
			// The chmod output is echoed before waitFor so the pipe is drained. A non-zero exit is
			// only printed and is not raised.
			while ((line = br.readLine()) != null)
				System.out.println(line);
			exitVal = proc.waitFor();
			if (exitVal != 0)
				System.out.println(" Process exitValue : " + exitVal);

		}

	}

	/**
	 * creaFichero Devuelve el File de un fichero nuevo en un directorio dado,
	 * sin crearlo en disco. Recibe como parametros el nombre del directorio y
	 * el nombre del fichero
	 * 
	 * @param nombreDirectorio
	 *            String que contiene el nombre del directorio donde se desea
	 *            crear el fichero
	 * @param nombreFichero
	 *            String que contiene el nombre del fichero que se desea crear
	 */
	public static File creaFichero(String nombreDirectorio, String nombreFichero)
			throws IOException {
		File fichero = null;
		File directorio = null;

		directorio = new File(nombreDirectorio);

		if (!directorio.isDirectory()) {

			System.out.println("APIComandos: " + directorio + " no es un directorio.");
			throw new IOException("APIComandos: " + directorio + " no es un directorio.");
		}

		if (!directorio.canWrite()) {

			System.out.println("APIComandos: " + directorio + " no tiene permisos de escritura.");
			throw new IOException("APIComandos: " + directorio
					+ " no tiene permisos de escritura.");

		}

		// The name is checked for ".." only after the directory checks, so a bad directory is
		// reported first.
		compruebaAcceso(nombreFichero);

		fichero = new File(directorio + System.getProperty("file.separator") + nombreFichero);

		if (fichero.exists()) {

			System.out.println("APIComandos : Error al intentar crear el fichero."
					+ " El fichero " + nombreFichero + " ya existe");
			throw new IOException(
					"APIComandos : Error al intentar crear el fichero."
							+ " El fichero " + nombreFichero + " ya existe");

		}

		return fichero;
	}

	/**
	 * ejecutaScript : Se ejecuta un script. Se comprueba el sistema operativo y
	 * se busca el script en el directorio correspondiente.En caso de no
	 * encontrarlo se lanza una excepcion.
	 * 
	 * @param nombreDirectorio
	 *            Nombre del directorio donde se encuentra el script que se desea
	 *            ejecutar
	 * @param nombreScript
	 *            Nombre del script que se desea ejecutar
	 * @exception IOException
	 *                Se lanza en caso de que se produce algun error al realizar
	 *                la operacion
	 * @exception InterruptedException
	 *                Se lanza en caso de que se produce algun error al realizar
	 *                la operacion
	 */
	public static void ejecutaScript(String nombreDirectorio, String nombreScript)
			throws IOException, InterruptedException {

		InputStream stdin = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String line = null;
		String nombreSistemaOperativo = System.getProperty("os.name");

		String comando = null;
		String[] interprete = null;
		boolean esWindows = false;
		File directorio = null;
		File script = null;

		// comprobamos el sistema operativo y asignamos una serie de valores al
		// comando dependiendo
		// del sistema donde nos encontramos
		if (nombreSistemaOperativo.equals(NOMBRE_WINNT)) {

			comando = "cmd.exe /C ";
			interprete = new String[] { "cmd.exe", "/C" };
			esWindows = true;

		} else if (nombreSistemaOperativo.equals(NOMBRE_WIN95)) {

			comando = "command.com /C ";
			interprete = new String[] { "command.com", "/C" };
			esWindows = true;

		} else if (nombreSistemaOperativo.equals(NOMBRE_AIX)) {

			comando = "/bin/ksh -c ";
			interprete = new String[] { "/bin/ksh", "-c" };

		} else if (nombreSistemaOperativo.equals(NOMBRE_SOLARIS)) {

			comando = "/bin/sh -c ";
			interprete = new String[] { "/bin/sh", "-c" };

		}

		try {

			nombreDirectorio = compruebaNombreDirectorio(nombreDirectorio);

			directorio = new File(nombreDirectorio);

			// comprobamos que nombreDirectorio es un directorio valido
			if (!directorio.isDirectory()) {
				System.out.println("APIComandos: El parámetro " + directorio
								+ " no es un directorio o no existe");
				IOException excepcion;
				throw excepcion = new IOException("APIComandos: El parámetro"
						+ directorio + " no es un directorio o no existe");
			}

			compruebaAcceso(nombreScript);

			script = new File(nombreDirectorio + System.getProperty("file.separator")
					+ nombreScript);

			String rutaScript = nombreDirectorio + System.getProperty("file.separator")
					+ nombreScript;
			comando = comando + rutaScript;
			System.out.println("Se va a ejecutar el comando: " + comando);

			String[] argumentos;
			// If the system name matches none of the four known names, there is no interpreter and
			// the script path is run directly as the program.
			if (interprete == null) {
				argumentos = new String[] { rutaScript };
			} else if (esWindows) {
				// cmd.exe and command.com parse /C arguments themselves, so the path is checked
				// for &, |, <, >, ^, %, quote, CR and LF before it is passed to them.
				compruebaCaracteresComando(rutaScript);
				argumentos = new String[] { interprete[0], interprete[1], rutaScript };
			} else {
				// la ruta se pasa como parametro posicional ($0) y no como parte
				// del texto interpretado por la shell
				argumentos = new String[] { interprete[0], interprete[1], "\"$0\"",
						rutaScript };
			}

			// The command is passed as an array of arguments, so the path reaches the process as
			// one argument even when it contains spaces. The command string built above is only
			// printed and is never run.
			Process proc = new ProcessBuilder(argumentos).redirectErrorStream(true).start();
			stdin = proc.getInputStream();
			isr = new InputStreamReader(stdin);
			br = new BufferedReader(isr);
			// Standard output, merged with standard error, is read to the end before waitFor, so
			// the child cannot stall on a full pipe while this thread waits for it to exit.
			while ((line = br.readLine()) != null)
				System.out.println(line);
			int exitVal = proc.waitFor();
			// A non-zero exit becomes an IOException with no message. The catch below prints a
			// notice and rethrows it unchanged.
			if (exitVal != 0)
				throw new IOException();
			System.out.println(" Process exitValue : " + exitVal);

		} catch (InterruptedException excepcionIE) {
			System.out
					.println("APIComandos: Se ha producido una excepcion al intentar ejecutar un script");
			throw excepcionIE;
		} catch (IOException excepcionIO) {
			System.out
					.println("APIComandos: Se ha producido una excepcion al intentar ejecutar un script");
			throw excepcionIO;
		}

	}

	/**
	 * listarArchivosFiltrados : Recibe como parametros el nombre de un directorio
	 * correcto, un filtro que os permita seleccionar los ficheros deseados o bien
	 * ficheros o bien directorios, un string con la cadena de caracteres en funcion
	 * de las cuales se filtrara y el sentido donde se debe de encontrar esa cadena
	 * en el nombre del archivo o directorio. En caso de que no se quiera incluir
	 * este filtro simplemente se cambia el filtro mediante el parametro tipo. Este
	 * metodo no tiene visibilidad publica, para que devuelve un array de File. Por
	 * ello como metodo publico se implementa el metodo
	 * listarArchivosFiltradosAsVector que utilizando este metodo y convirtiendo el
	 * array de File a un Vector devuelve un Vector con los archivos obtenidos del
	 * directorio aplicandole el filtro correspondiente.
	 * 
	 * @param dir,    nombre de la hoja del directorio
	 * @param tipo,   filtro a aplicar: POR CONSTANTE !!!
	 * @param filtro, String con el filtro para buscar en la cadena
	 * @param sentido Sentido del filtro: FRONT , BACK o MIDDLE
	 * 
	 * @exception IOException Se lanza en caso de que se produce algun error al
	 *                realizar la operacion
	 */
	private File[] listarArchivosFiltrados(String dir, String tipo, String filtro,
			String sentido) throws IOException {

		File[] listaArchivos = null;

		dir = compruebaNombreDirectorio(dir);

		File f = new File(dir);

		if (f.isDirectory()) {

			if (f.canRead()) {

				// Only FILES_FILTER produces a list. Any other tipo returns null, which the public
				// wrapper turns into an empty Vector.
				if (tipo.equals(SoAPIComandos.FILES_FILTER)) {

					// Filtro por nombre segun la cadena filtro y el sentido indicado
					listaArchivos = f.listFiles(new FileFilenameFilterBaseName(filtro,
							sentido));

				}

				return listaArchivos;

			} else {

				throw new IOException("APIComandos: " + dir
						+ " no tiene permisos de lectura.");

			}
		} else {

			throw new IOException("APIComandos: " + dir + "no es un directorio.");
		}

	}

	/**
	 * listarArchivosFiltradosAsVector : Este metodo es publico y no devuelve un
	 * array sino un vector con el contenido del directorio que queremos manipular
	 * utilizando un filtro. Este metodo llama al metodo privado
	 * listarArchivosFiltrados que es el que devuelve un array de File con el
	 * contenido del directorio al que se le ha aplicado previamente el filtro. El
	 * resultado es convertido a Vector por este metodo que se le encarga de rellenar
	 * un vector con los archivos devueltos previamente por el metodo
	 * listarArchivosFiltrados.
	 * 
	 *
	 * @param dir,    nombre de la hoja del directorio
	 * @param tipo,   filtro a aplicar: POR CONSTANTE !!!
	 * @param filter, String con el filtro para buscar en la cadena
	 * @param sentido Sentido del filtro: FRONT , BACK o MIDDLE
	 * 
	 * @exception IOException Se lanza en caso de que se produce algun error al
	 *                realizar la operacion
	 */
	public Vector listarArchivosFiltradosAsVector(String dir, String tipo, String filter, String sentido)
			throws IOException {

		Vector v = new Vector();
		File[] lista = listarArchivosFiltrados(dir, tipo, filter, sentido);
		// A null list, from an unsupported tipo, gives an empty Vector instead of an exception.
		if (lista != null) {
			for (int i = 0; i < lista.length; i++) {
				v.add(lista[i]);
			}

			return v;
		}

		return v;
	}

	/**
	 * listarDirectorio : Recibe como parametros el nombre de un directorio correcto
	 * y un filtro que os permita seleccionar los ficheros deseados o bien ficheros
	 * o bien directorios.
	 * 
	 * @param dir
	 * @param tipo : FILES - DIRS
	 * @return listaArchivos : File[] con los ficheros o directorios del directorio
	 * @exception IOException Se lanza en caso de que se produce algun error al
	 *                realizar la operacion.
	 */
	private File[] listarDirectorio(String dir, String tipo) throws IOException {

		File[] listaArchivos = null;

		dir = compruebaNombreDirectorio(dir);

		File f = new File(dir);

		if (f.isDirectory()) {

			if (f.canRead()) {

				// Any tipo other than DIRS is treated as FILES.
				if (tipo.equals(SoAPIComandos.DIRS)) {

					// Filtro de directorios
					listaArchivos = f.listFiles(new DirFilenameFilter());

				} else {

					// Filtro de ficheros
					listaArchivos = f.listFiles(new FileFilenameFilter());

				}

				return listaArchivos;

			} else {

				throw new IOException("APIComandos: " + dir
						+ " no tiene permisos de lectura.");

			}
		} else {

			throw new IOException("APIComandos: " + dir + "no es un directorio.");
		}

	}

	/**
	 * listarDirectorioAsVector : La idea de este metodo es devolver el contenido de
	 * un directorio en un vector que es directamente un objeto y no un array y es
	 * mas facil de manejar por el usuario. Por ello este metodo llama al metodo
	 * privado listarDirectorio que su funcion es exactamente la misma que este
	 * metodo pero en vez de devolver un vector devuelve un array de File con los
	 * ficheros o directorios encontrados segun el filtro elegido. Por ello el
	 * resultado es convertido a Vector por este metodo que se le encarga de rellenar
	 * un vector con los archivos devueltos.
	 *
	 * @param dir
	 * @param tipo : FILES - DIRS
	 * @return v : Vector con los ficheros o directorios del directorio
	 * @exception IOException Se lanza en caso de que se produce algun error al
	 *                realizar la operacion. SE PROPAGA
	 */
	public Vector listarDirectorioAsVector(String dir, String tipo) throws IOException {

		Vector v = new Vector();
		File[] lista = listarDirectorio(dir, tipo);
		for (int i = 0; i < lista.length; i++) {
			v.add(lista[i]);
		}
		return v;
	}

	/**
	 * mueveFichero : Se mueve un fichero. Para ello se deben de tener los accesos
	 * adecuados en los directorios correspondientes. Para comprobar si un acceso
	 * esta permitido se utiliza la clases canRead y canWrite
	 * 
	 * @param ficheroOrigen nombre del fichero origen
	 * @param ficheroDestino nombre del fichero destino
	 * 
	 * @exception IOException Se lanza en caso de que se produce algun error al
	 *                realizar la operacion
	 */
	public static void mueveFichero(String ficheroOrigen, String ficheroDestino)
			throws IOException {

		File objFicheroOrigen = null;
		File directorioOrigen = null;
		File objFicheroDestino = null;
		File directorioDestino = null;
		IOException excepcion = null;

		// creamos los objetos File correspondientes a los parametros ficheroOrigen y
		// ficheroDestino para poder comprobar si
		// existen y si se tienen los permisos adecuados

		ficheroOrigen = compruebaNombreDirectorio(ficheroOrigen);

		objFicheroOrigen = new File(ficheroOrigen);

		ficheroDestino = compruebaNombreDirectorio(ficheroDestino);

		objFicheroDestino = new File(ficheroDestino);

		// comprobamos que el nombre del fichero origen esta bien formado, es decir
		// que es un File y existe

		if (!objFicheroOrigen.isFile()) {

			System.out.println("APIComandos: El parámetro " + objFicheroOrigen
							+ " no es un fichero o no existe o no tiene" + " permiso de ejecucion"
							+ " sobre el directorio si es un sistema UNIX");
			throw excepcion = new IOException("APIComandos: El parámetro "
					+ objFicheroOrigen
					+ " no es un fichero o no existe o no tiene permiso de ejecucion"
					+ " sobre el directorio si es un sistema UNIX");

		}

		// comprobamos que podemos leer el fichero origen
		if (!objFicheroOrigen.canRead()) {

			System.out
					.println("APIComandos: No tiene permiso de lectura sobre el fichero "
									+ objFicheroOrigen);
			throw excepcion = new IOException(
					"APIComandos: No tiene permiso de lectura sobre el fichero "
							+ objFicheroOrigen);

		}

		directorioOrigen = new File(objFicheroOrigen.getAbsoluteFile().getParent());
		directorioDestino = new File(objFicheroDestino.getAbsoluteFile().getParent());

		// comprobamos que tenemos acceso de escritura en el directorio padre del
		// fichero

		if (!directorioOrigen.canWrite()) {

			System.out
					.println("APIComandos : No tiene permiso de escritura en el directorio "
									+ directorioOrigen);
			throw excepcion = new IOException(
					"APIComandos : No tiene permiso de escritura en el directorio "
							+ directorioOrigen);

		}

		// comprobamos que tenemos acceso de escritura en el directorio padre del
		// fichero
		// destino, para escribir el mismo

		if (!directorioDestino.canWrite()) {

			System.out
					.println("APIComandos : No tiene permiso de escritura en el directorio "
									+ directorioDestino);
			throw excepcion = new IOException(
					"APIComandos : No tiene permiso de escritura en el directorio "
							+ directorioDestino);

		}

		/*
		 * si existe el fichero destino lo borramos, para asegurarnos que todas las
		 * veces que se haga un movimiento se realice corectamente
		 */

		if (objFicheroDestino.isFile()) {

			objFicheroDestino.delete();
		}

		// The destination was deleted first because renameTo does not replace an existing file on
		// every platform. The rename needs write access to both parent directories, which is
		// checked above.
		if (!objFicheroOrigen.renameTo(objFicheroDestino)) {

			System.out
					.println("APIComandos : Se ha producido un error al mover el fichero ");
			throw excepcion = new IOException(
					"APIComandos : Se ha producido un error al mover el fichero ");

		}
	}

}
