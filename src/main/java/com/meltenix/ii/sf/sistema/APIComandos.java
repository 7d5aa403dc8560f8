package com.meltenix.ii.sf.sistema;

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

/**
 * Static helpers over java.io.File plus external commands; every failure is printed to standard
 * output and then thrown as an IOException with the same text.
 */
public class APIComandos {

	private static final String NOMBRE_WINNT = "Windows NT";
	private static final String NOMBRE_WIN95 = "Windows 95";
	private static final String NOMBRE_AIX = "AIX";
	private static final String NOMBRE_SOLARIS = "Solaris";

	//constantes para guardar el tipo de lista a traer
	public static final String FILES = "FILES";
	public static final String DIRS = "DIRS";
	public static final String FILES_FILTER = "FILES_FILTER";

	//Constantes para guardar el sentido de los filtros a realizar
	//Basicamente con el sentido front, filtrara mirando el texto al comienzo como :
	//CO_prueba (filter=CO)
	//con middle buscare asi:
	//prueba1
	//*rueb*
	//y finalmente con back hacemos algo como esto:
	//pruebaCO
	//*CO
	public static final String FRONT = "front";
	public static final String BACK = "back";
	public static final String MIDDLE = "middle";




	/**
	Metodo que borra un directorio del sistema de ficheros.
	@param nombreDirectorio String ,nombre del directorio a borrar
	@exception IOException Excepcion producida si el parametro del metodo no es un directorio,si
	no existe ,o si no tiene permisos de ejecucion sobre el directorio o si es un sistema UNIX.
	Tambien puede producirse una excepcion si no se tiene permiso de escritura en el directorio.
	Tambien puede producirse si se produce un error al intentar borrar el directorio.
	@exception SecurityException Excepcion producida si el se produce un problema por la politica de seguridad marcada.
	*/
	public static void borraDirectorio(String nombreDirectorio)
			throws IOException {
		// Deletion is one level deep: plain files inside are removed, but a directory holding
		// subdirectories or special entries is only attempted as a whole and fails.
		File directorioAux = null;
		String[] contenidoDirectorio = null;
		File directorio = null;
		File directorioPadre = null;
		IOException excepcion = null;



		//guardamos el nombre del directorio en el objeto
		directorio = new File(nombreDirectorio);
		//comprobamos que sea un directorio y tengamos permisos
		//para borrar el directorio del directorio padre
		//en caso contrario sale del metodo
		directorioPadre = directorio.getAbsoluteFile().getParentFile();
		//comprobamos que sea un directorio y no un fichero y
		//tenemos permisos sobre el (de lectura al menos)
		if (!directorio.isDirectory()) {
			System.out
					.println("APIComandos: El parámetro " + directorio
							+ " no es un directorio o no existe o no tiene permisos");
			excepcion = new IOException("APIComandos: El parámetro "
					+ directorio
					+ " no es un directorio o no existe o no tiene permisos");

			throw excepcion;
		}
		// Removing a directory entry needs write permission on the parent, so that is checked
		// before touching the contents.
		if (!directorioPadre.canWrite()) {
			System.out
					.println("APIComandos: No tenemos permiso de escritura en el directorio "
							+ directorioPadre
							+ "  y es necesario para borrar el directorio "
							+ directorio);
			excepcion = new IOException(
					"APIComandos: No tenemos permiso de escritura en el directorio "
							+ directorioPadre
							+ "  y es necesario para borrar el directorio "
							+ directorio);
			throw excepcion;
		}

		// True only when every entry is a regular file, or the directory is empty; any
		// subdirectory, special entry or listing error makes it false.
		if (compruebaContenido(directorio)) {
			contenidoDirectorio = directorio.list();
			//Comprobamos si tiene algun contenido
			if (contenidoDirectorio.length > 0) {
				//comprobamos si tenemos permisos de escritura sobre el
				if (directorio.canWrite()) {
					// Results of the individual deletes are ignored; a file that cannot be removed
					// surfaces only when the directory delete below fails.
					for (int i = 0; i < contenidoDirectorio.length; i++) {
						directorioAux = new File(directorio + (System.getProperty("file.separator"))
								+ contenidoDirectorio[i]);
						directorioAux.delete();

					}

					if (!directorio.delete()) {
						System.out
								.println("APIComandos: Error al borrar el directorio "
										+ directorio);
						excepcion = new IOException(
								"APIComandos: Error al borrar el directorio "
										+ directorio);
						throw excepcion;
					}

				} else {
					System.out
							.println("APIComandos: No tenemos permiso de escritura sobre el directorio "
									+ directorio + " y contiene ficheros ");
					excepcion = new IOException(
							"APIComandos: No tenemos permiso de escritura sobre el directorio "
									+ directorio + " y contiene ficheros ");
					throw excepcion;
				}
			} else {
				//El directorio no tiene nada dentro y tenemos permisos
				//sobre su directorio padre asi que lo borramos
				if (!directorio.delete()) {
					System.out
							.println("APIComandos: Error al borrar el directorio "
									+ directorio);
					excepcion = new IOException(
							"APIComandos: Error al borrar el directorio "
									+ directorio);
					throw excepcion;
				}
			}
		} else if (!directorio.delete()) {
			System.out
					.println("APIComandos: Error al borrar el directorio "
							+ directorio);
			excepcion = new IOException(
					"APIComandos: Error al borrar el directorio " + directorio);
			throw excepcion;
		}
	}

	/**
	Metodo que borra un fichero del sistema de ficheros.
	@param  nombreFichero String, nombre del fichero a borrar(path).
	@exception IOException Excepcion producida si el parametro del metodo no es un fichero,si
	no existe o es un directorio,tambien puede producirse si no tenemos permisos del directorio
	donde se encuentra el fichero a borrar.
	@exception SecurityException Excepcion producida si el se produce un problema por la politica de seguridad marcada.
	*/
	public static void borraFichero(String nombreFichero) throws IOException {
		File fichero = null;
		// The file must already exist and be a regular file; a missing path and a directory both
		// fail here with the same message.
		File directorioFichero = null;
		IOException excepcion = null;
		//guardamos el nombre del fichero en el objeto
		fichero = new File(nombreFichero);
		// The parent is taken from the absolute path, so a bare name with no separator is
		// checked against the working directory.
		if (!fichero.isFile()) {
			System.out
					.println("APIComandos: El parámetro "
							+ fichero
							+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio");
			excepcion = new IOException(
					"APIComandos: El parámetro "
							+ fichero
							+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio");
			throw excepcion;
		}
		//directorio padre que contiene el fichero a borrar
		//Comprobamos si tenemos permiso de escritura sobre él
		directorioFichero = fichero.getAbsoluteFile().getParentFile();
		// Deleting an entry needs write permission on the containing directory, not on the file
		// itself, so that is what is checked.
		if (!directorioFichero.canWrite()) {
			System.out
					.println("APIComandos : No se puede borrar el fichero "
							+ fichero
							+ ", pues no tiene permiso de escritura sobre el directorio");
			excepcion = new IOException(
					"APIComandos : No se puede borrar el fichero "
							+ fichero
							+ ", pues no tiene permiso de escritura sobre el directorio");
			throw excepcion;
		}

		if (!fichero.delete()) {
			System.out.println("APIComandos : Error al borrar el fichero ");
			excepcion = new IOException("APIComandos : Error al borrar el fichero ");
			throw excepcion;
		}
	}

	/**
	Metodo que borra un fichero del sistema de ficheros.
	@param  nombreDirectorio String, nombre del directorio donde se encuentra el fichero a borrar(path).
	@param nombreFichero String ,nombre del fichero a borrar
	@exception IOException Excepcion producida si el parametro del metodo no es un fichero,si
	no existe o es un directorio,tambien puede producirse si no tenemos permisos del directorio
	donde se encuentra el fichero a borrar.
	@exception SecurityException Excepcion producida si el se produce un problema por la politica de seguridad marcada.
	*/
	public static void borraFichero(String nombreDirectorio, String nombreFichero)
			throws IOException {
		File fichero = null;
		File directorioFichero = null;
		IOException excepcion = null;

		//guardamos el nombre del fichero en el objeto
		fichero = new File(nombreDirectorio
				+ (System.getProperty("file.separator"))
				+ nombreFichero);

		if (!fichero.isFile()) {
			System.out
					.println("APIComandos: El parámetro "
							+ fichero
							+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio");
			excepcion = new IOException(
					"APIComandos: El parámetro "
							+ fichero
							+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio");
			throw excepcion;
		}
		//directorio padre que contiene el fichero a borrar
		//Comprobamos si tenemos permiso de escritura sobre él
		directorioFichero = new File(fichero.getParent());
		if (!directorioFichero.canWrite()) {
			System.out
					.println("APIComandos : No se puede borrar el fichero "
							+ fichero
							+ ", pues no tiene permiso de escritura sobre el directorio");
			excepcion = new IOException(
					"APIComandos : No se puede borrar el fichero "
							+ fichero
							+ ", pues no tiene permiso de escritura sobre el directorio");
			throw excepcion;
		}

		if (!fichero.delete()) {
			System.out.println("APIComandos : Error al borrar el fichero ");
			excepcion = new IOException("APIComandos : Error al borrar el fichero ");
			throw excepcion;
		}

	}

	/**
	Metodo que comprueba si un directorio contiene subdirectorios entre su contenido.
	@param directorio File, es el objeto file preparado para borrar el directorio
	@result boolean, verdadero si el directorio esta vacio o solo contiene ficheros
	*/
	private static boolean compruebaContenido(File directorio) {
		File directorioAux = null;
		String[] contenidoDirectorio = null;
		try {
			// list() returns null when the directory cannot be read; the resulting
			// NullPointerException is caught below and reported as false.
			contenidoDirectorio = directorio.list();
			//Comprobamos si tiene algun contenido
			if (contenidoDirectorio.length > 0) {
				//es un directorio que contiene algo
				//comprobamos si tiene directorios entre su contenido
				for (int i = 0; i < contenidoDirectorio.length; i++) {
					directorioAux = new File(directorio + (System.getProperty("file.separator"))
							+ contenidoDirectorio[i]);
					// Any subdirectory makes the directory unsuitable for the one-level delete in
					// borraDirectorio.
					if (directorioAux.isDirectory()) {
						return false;
						//si no se encuentran se devolvera verdadero
					} else if (!directorioAux.isFile()) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		//no hay subdirectorios en el contenido
		return true;
	}

	/**
	Metodo que comprueba si el nombre del directorio tiene los separadores correctos
	@param directorio,nombre del directorio
	@result directorio,nombre del directorio con los separadores arreglados
	@exception IOException declarada por compatibilidad con los metodos que lo llaman
	*/
	private static String compruebaNombreDirectorio(String directorio)
			throws IOException {
		// IOException is declared but never thrown; callers still have to handle it.
		Character caracter = null;

		//Cambiamos los separadores de ficheros y los formateamos en funcion del SO
		directorio = directorio.replace('\\', (System.getProperty("file.separator").charAt(0)));

		directorio = directorio.replace('/', (System.getProperty("file.separator").charAt(0)));

		//devolvemos una cadena con la ruta bien formada
		return directorio;
	}

	/**
	Metodo que comprueba los permisos que tiene un fichero.Este metodo espera
	que el fichero a comprobar lo determinemos con el paso de su path absoluto.
	@param ficheroOrigen,path absoluto del fichero a comprobar
	@result permisos,permisos en forma de int con 3 cifras (rwx para usuario,grupo y otros)
	Ej: rwx(7) r-x(5) r-x(5).El metodo devolveria el numero 755. Devuelve 0 si el comando falla.
	@exception IOException Excepcion producida si se produce un error de E/S al ejecutar el comando.
	@exception InterruptedException Excepcion producida si el proceso se ha visto interrumpido.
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
		Process proc = null;
		String line = "";
		// The path goes as its own argument with no shell, so spaces or shell characters in it are
		// not interpreted.
		String[] comando = new String[] {"ls", "-l", ficheroOrigen};

		//ejecutamos el comando ls -l para comprobar los permisos.
		proc = Runtime.getRuntime().exec(comando);

		// Standard output is read only after the process ends; this works because "ls -l" of one
		// file prints a single short line that fits the pipe buffer.
		if (proc.waitFor() == 0) {

			stdin = proc.getInputStream();
			isr = new InputStreamReader(stdin);
			br = new BufferedReader(isr);
			//Ahora extraemos la informacion relativa a los permisos
			//Los permisos se traeran como - si no tiene permiso en la caracteristica
			line = br.readLine();
			// Characters 1 to 9 of the first line are the rwx triplets after the file-type
			// character, for example "-rwxr-xr-x".
			if (line.charAt(1) == 'r') {
				pUsuario = 4;
			}
			if (line.charAt(2) == 'w') {
				pUsuario = pUsuario + 2;
			}
			// 's' (setuid/setgid with execute) counts as execute; the special bit itself is
			// dropped, and uppercase 'S' or 't' count as no execute.
			if (line.charAt(3) == 'x' || line.charAt(3) == 's') {
				pUsuario = pUsuario + 1;
			}
			if (line.charAt(4) == 'r') {
				pGrupo = 4;
			}
			if (line.charAt(5) == 'w') {
				pGrupo = pGrupo + 2;
			}
			if (line.charAt(6) == 'x' || line.charAt(6) == 's') {
				pGrupo = pGrupo + 1;
			}
			if (line.charAt(7) == 'r') {
				pOtros = 4;
			}
			if (line.charAt(8) == 'w') {
				pOtros = pOtros + 2;
			}
			if (line.charAt(9) == 'x' || line.charAt(9) == 's') {
				pOtros = pOtros + 1;
			}
			// Each triplet becomes one decimal digit: rwx, r-x, r-x gives 7, 5, 5 and so 700 + 50
			// + 5 = 755, which is the octal form chmod expects.
			permisos = (pUsuario * 100) + (pGrupo * 10) + (pOtros);
		} else {
			//Error no se puede comprobar
			return error;
		}

		return permisos;

	}

	/**
	Metodo que copia un fichero en otro de diferente nombre.<br>
	Este metodo espera que el fichero a copiar también incluya el path (absoluto).
	@param ficheroOrigen. fichero origen (path).
	@param ficheroDestino. fichero destino (path).
	@exception InterruptedException. Si el proceso se interrumpe mientras espera. Se lanza desde compruebaPermisos.
	@exception IOException. Si el fichero origen no existe,no tiene permiso de ejecucion sobre
	el directorio de ese fichero. O si no se tiene permiso de escritura sobre el directorio de destino.
	O si se produce un error de E/S al intentar realizar la copia. Incluye errores al obtener los permisos.
	*/
	public static void copiaFichero(String ficheroOrigen, String ficheroDestino)
			throws InterruptedException, IOException, IOException {
		//datos de los ficheros origen y destino para realizar la copia
		File objFicheroOrigen = null;
		File objFicheroDestino = null;
		File directorioDestino = null;
		IOException excepcion = null;
		//stream del fichero de entrada y salida
		BufferedInputStream bufferedinputstream = null;
		BufferedOutputStream bufferedoutputstream = null;
		//nombre del sistema operativo en el que reside nuestro sistema
		String nombreSistemaOperativo = System.getProperty("os.name");
		int permisos = 0;
		String comando = "";



		//Ajusta los separadores de la ruta origen a los de la plataforma
		ficheroOrigen = compruebaNombreDirectorio(ficheroOrigen);
		objFicheroOrigen = new File(ficheroOrigen);

		//Ajusta los separadores de la ruta destino a los de la plataforma
		ficheroDestino = compruebaNombreDirectorio(ficheroDestino);
		objFicheroDestino = new File(ficheroDestino);

		//hay que comprobar que el fichero origen existe y es un fichero,el
		//destino existe y es un directorio al que podemos escribir
		if (!objFicheroOrigen.isFile()) {
			System.out
					.println("APIComandos: El parámetro "
							+ objFicheroOrigen
							+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio si es un sistema UNIX");
			excepcion = new IOException(
					"APIComandos: El parámetro "
							+ objFicheroOrigen
							+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio si es un sistema UNIX");
			throw excepcion;
		}
		//comprobamos que tenemos permiso de lectura sobre el fichero
		if (!objFicheroOrigen.canRead()) {
			System.out
					.println("APIComandos: No tiene permiso de lectura sobre el fichero "
							+ objFicheroOrigen);
			excepcion = new IOException(
					"APIComandos: No tiene permiso de lectura sobre el fichero "
							+ objFicheroOrigen);
			throw excepcion;
		}

		//comprobamos si tenemos permiso de escritura sobre el destino
		directorioDestino = objFicheroDestino.getAbsoluteFile().getParentFile();
		if (!directorioDestino.canWrite()) {
			System.out
					.println("APIComandos : No tiene permiso de escritura en el directorio "
							+ directorioDestino);
			excepcion = new IOException(
					"APIComandos : No tiene permiso de escritura en el directorio "
							+ directorioDestino);
			throw excepcion;
		}

		//borramos el fichero destino
		if (objFicheroDestino.isFile()) {
			objFicheroDestino.delete();
		}
		//realizamos la copia
		try {
			//creamos los streams
			FileInputStream fileinputstream = new FileInputStream(ficheroOrigen);
			FileOutputStream fileoutputstream = new FileOutputStream(ficheroDestino);
			bufferedinputstream = new BufferedInputStream(fileinputstream);
			bufferedoutputstream = new BufferedOutputStream(fileoutputstream);

			// The buffer is at most 8192 bytes, so larger files are copied in several passes of
			// the loop, and an empty file gives a zero-length buffer that copies nothing.
			int nBytes = (int) Math.min(objFicheroOrigen.length(), 8192L);
			byte[] buffer = new byte[nBytes];
			int leidos;

			// read() may return fewer bytes than asked, so the loop keeps writing until end of
			// stream.
			while ((leidos = bufferedinputstream.read(buffer, 0, nBytes)) > 0) {
				bufferedoutputstream.write(buffer, 0, leidos);
			}
		} catch (IOException e) {

			// The cause is not attached, and the streams opened above stay unclosed on this path
			// because the finally belongs to the next try.
			throw new IOException("APIComandos : Error al intentar copiar ficheros");
		}
		try {
			//en caso de ser AIX o Solaris es necesario comprobar los permisos del
			//fichero origen y asignarle los mismos al destino
			if (nombreSistemaOperativo.equals(NOMBRE_AIX)
					|| nombreSistemaOperativo.equals(NOMBRE_SOLARIS)) {
				//llamar a metodo privado compruebaPermisos y asignarlo al fichero destino
				permisos = compruebaPermisos(ficheroOrigen);
				String[] argumentosChmod = new String[] {"chmod", String.valueOf(permisos), ficheroDestino};
				comando = " chmod " + permisos + " " + ficheroDestino;
				// Arguments are passed as an array, so the destination path is not split on spaces
				// or parsed by a shell.
				Process proc = Runtime.getRuntime().exec(argumentosChmod);
				proc.waitFor();

				//comprobamos si se han copiado correctamente los permisos a nuestro fichero destino
				if (permisos != compruebaPermisos(ficheroDestino)) {
					System.out
							.println("APIComandos : Permisos incorrectos en el fichero destino");
					excepcion = new IOException(
							"APIComandos : Permisos incorrectos en el fichero destino");
					throw excepcion;
				}
			}
		} catch (IOException e) {
			System.out
					.println("APIComandos : Error al intentar asignar permisos a los  ficheros");
			throw new IOException(
					"APIComandos : Error al intentar asignar permisos a los  ficheros");
		} finally {
			try {
				if (bufferedinputstream != null) {
					bufferedinputstream.close();
				}
				// Closing the buffered output flushes pending bytes; on AIX or Solaris ls has
				// already read the destination, but permissions do not depend on its contents.
				if (bufferedoutputstream != null) {
					bufferedoutputstream.close();
				}
			} catch (IOException e) {
				throw new IOException("APIComandos : Error al intentar cerrar los ficheros");
			}
		}
	}

	/**
	Metodo que prepara un fichero con un nombre dado en un directorio solicitado, sin crearlo en disco. En caso de existir
	el fichero se produce una IOException.
	@param nombreDirectorio. Nombre del directorio donde queremos crear el fichero (path).
	@param nombreFichero. Nombre del fichero a crear.
	@return fichero. Objeto File del fichero.
	@exception IOException. Si el fichero ya existe en el directorio, o si no se tiene permiso de escritura sobre ese directorio, o si no existe el directorio.
	*/
	public static File creaFichero(String nombreDirectorio, String nombreFichero) throws IOException {

		// The file is only described, never created; another process can still create the same
		// name before the caller opens it.
		File fichero = null;
		File directorio = null;


		//guardamos el nombre del directorio en el objeto
		directorio = new File(nombreDirectorio);
		
		//comprobamos que sea un directorio en el que tenemos permiso de escritura
		//en caso contrario se producira una excepcion
		if (!directorio.isDirectory()) {
			System.out.println("APIComandos: " + directorio + " no es un directorio.");
			throw new IOException("APIComandos: " + directorio + " no es un directorio.");

		}
		if (!directorio.canWrite()) {
			System.out.println("APIComandos: " + directorio + " no tiene permisos de escritura.");
			throw new IOException("APIComandos: " + directorio + " no tiene permisos de escritura.");
		}

		// The existence check is the only guarantee against overwriting; callers must create the
		// file themselves afterwards.
		fichero = new File(directorio + (System.getProperty("file.separator")) + nombreFichero);

		//en caso de existir el fichero se produce una IOException
		if (fichero.exists()) {
			System.out.println("APIComandos : Error al intentar crear el fichero. El fichero " + nombreFichero + " ya existe");
			throw new IOException("APIComandos : Error al intentar crear el fichero. El fichero " + nombreFichero + " ya existe");
				
		}
		
		return fichero;
	}
		

	/**
	Metodo para ejecutar un script de SO. Es necesario que se informe del nombre del script
	y de su directorio. Si el script no existe se produce una IOException.
	@param nombreDirectorio. Directorio donde se encuentra el script.
	@param nombreScript. Nombre del script a ejecutar.
	@exception IOException. El parámetro no es un directorio o no existe.
	@exception IOException. El parámetro(script) no es un archivo o no existe.
	@exception IOException. Errores de E/S al ejecutar el script.
	@exception InterruptedException. Lanzada si se interrumpe el proceso.
	*/
	public static void ejecutaScript(String nombreDirectorio, String nombreScript) throws IOException, InterruptedException {
		
		InputStream stdin = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String line = null;
		//obtenemos información sobre el nombre del SO en el que nos encontramos.
		String nombreSistemaOperativo = System.getProperty("os.name");
		//preparo el comando de ejecución
		String comando = "";

		File directorio = null;
		File script = null;
		
		// comando is used only for the log line and the fallback branch; for unknown systems it
		// stays empty and the fallback runs the path directly.
		if (nombreSistemaOperativo.equals(NOMBRE_WINNT)) {
			comando = "cmd.exe /C ";
		} else if (nombreSistemaOperativo.equals(NOMBRE_WIN95)) {
			comando = "command.com /C ";
		} else if (nombreSistemaOperativo.equals(NOMBRE_AIX)) {
			comando = "/bin/ksh -c ";
		} else if (nombreSistemaOperativo.equals(NOMBRE_SOLARIS)) {
			comando = "/bin/sh -c ";
		} 
		
		try {
			nombreDirectorio = compruebaNombreDirectorio (nombreDirectorio);
			
			directorio = new File(nombreDirectorio);
			
			if (!directorio.isDirectory()) {
				System.out.println("APIComandos: El parámetro " + directorio + " no es un directorio o no existe");
				throw new IOException("APIComandos: El parámetro" + directorio + " no es un directorio o no existe");
			}
			
			script = new File(nombreDirectorio + (System.getProperty("file.separator")) + nombreScript);
			
			// The script must be a regular file in the already normalised directory; nombreScript
			// itself is not normalised.
			if (!script.isFile()) {
				System.out.println("APIComandos: El parámetro " + nombreDirectorio + (System.getProperty("file.separator")) + nombreScript + " no es un archivo o no existe");
				throw new IOException("APIComandos: El parámetro" + nombreDirectorio + (System.getProperty("file.separator")) + nombreScript + " no es un archivo o no existe");
			}
	
		String rutaScript = nombreDirectorio + (System.getProperty("file.separator")) + nombreScript;
		String[] argumentos = null;
		if (nombreSistemaOperativo.equals(NOMBRE_WINNT)) {
			// With /S, cmd.exe strips the outer pair of quotes, leaving the path quoted once so
			// spaces in it survive.
			argumentos = new String[] {"cmd.exe", "/S", "/C", "\"\"" + rutaScript + "\"\""};
		} else if (nombreSistemaOperativo.equals(NOMBRE_WIN95)) {
			argumentos = new String[] {"command.com", "/C", rutaScript};
		} else if (nombreSistemaOperativo.equals(NOMBRE_AIX)) {
			// The script path is passed as $0 rather than inlined in the command text, so shell
			// characters in it are not interpreted; "$0" stays quoted against word splitting.
			argumentos = new String[] {"/bin/ksh", "-c", "\"$0\"", rutaScript};
		} else if (nombreSistemaOperativo.equals(NOMBRE_SOLARIS)) {
			argumentos = new String[] {"/bin/sh", "-c", "\"$0\"", rutaScript};
		} else {
			// Single-element exec: Runtime splits this string on whitespace, so a path with spaces
			// breaks on unrecognised systems.
			argumentos = new String[] {comando + rutaScript};
		}
		comando = comando + rutaScript;
		System.out.println("Se va a ejecutar el comando: " + comando);

		Process proc = Runtime.getRuntime().exec(argumentos);
		stdin = proc.getInputStream();
		isr = new InputStreamReader(stdin);
		br = new BufferedReader(isr);

		// Standard output is drained before waitFor so the script cannot block on a full pipe;
		// standard error is not read, so a script writing a lot to it can still hang.
		while ((line = br.readLine()) != null) {

			System.out.println(line);
		}

		// The exit value is only printed; a failing script does not raise an exception.
		int exitVal = proc.waitFor();
		System.out.println(" Process exitValue : " + exitVal);
		} catch (InterruptedException excepcionIE) {
			System.out.println("APIComandos: Se ha producido una excepcion al intentar ejecutar un script");
			throw excepcionIE;
		} catch (IOException excepcionIO) {
			System.out.println("APIComandos: Se ha producido una excepcion al intentar ejecutar un script");
			throw excepcionIO;
		} 

	}

	/**
	Metodo que crea un directorio con un nombre dado. En caso de existir
	el directorio se produce una IOException.
	@param nombreDirectorio String. Directorio a crear(path).
	@exception IOException. Si existe o si se produce alguna excepcion.
	*/
	public static void creaDirectorio(String nombreDirectorio)
			throws IOException {
		File directorio = null;

		//guardamos el nombre del directorio en el objeto
		directorio = new File(nombreDirectorio);
		// An existing path, file or directory, is an error; mkdirs() also creates any missing
		// parents.
		if(directorio.exists()){
			System.out.println("APIComandos : Error al intentar crear un directorio. El directorio " +nombreDirectorio+ " ya existe");
			throw new IOException("APIComandos : Error al intentar crear un directorio. El directorio " +nombreDirectorio+ " ya existe");
		} else {
			// mkdirs() returns false on failure without giving a reason; the message wrongly says
			// the directory already exists even when it does not.
			if (!directorio.mkdirs()) {
				System.out.println("APIComandos : Error al intentar crear el directorio " +nombreDirectorio);
				throw new IOException("APIComandos : Error al intentar crear el directorio " +nombreDirectorio+ " ya existe");
			}
		}
	}
	/**
	 * Crea un directorio y, en AIX o Solaris, le aplica los permisos recibidos.
	 * @param nombreDirectorio
	 * @param permisos
	 * permisos en forma de int con 3 cifras (rwx para usuario,grupo y otros)
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void creaDirectorio(String nombreDirectorio, int permisos) throws IOException, InterruptedException{
		IOException exception = null;
		InputStream stdin = null;		
		InputStreamReader isr = null;
		BufferedReader br = null;
		String line = null;
		//obtenemos información sobre el nombre del SO en el que nos encontramos.
		String nombreSistemaOperativo = System.getProperty("os.name");
		//preparo el comando
		String comando = "";		
		File directorio = null;
		
		//guardamos el nombre del directorio en el objeto
		directorio = new File(nombreDirectorio);
		// Same rules as creaDirectorio(String): an existing path is refused and missing parents
		// are created.
		if(directorio.exists()){
			System.out.println("APIComandos : Error al intentar crear un directorio. El directorio " +nombreDirectorio+ " ya existe");
			throw exception = new IOException("APIComandos : Error al intentar crear un directorio. El directorio " +nombreDirectorio+ " ya existe");
		} else {
			if (!directorio.mkdirs()) {
				throw exception = new IOException("APIComandos : Error al intentar crear el directorio. ");				
			}	
		}
		
		
		// Y ahora a asignar los permisos

				//si estamos en SO tipo AIX o Solaris se asignan con chmod
				if (nombreSistemaOperativo.equals(NOMBRE_AIX)
						|| nombreSistemaOperativo.equals(NOMBRE_SOLARIS)) {
					// The int is passed as decimal text, so 755 becomes the chmod mode "755", read
					// as octal.
					String[] argumentosChmod = new String[] {"chmod", String.valueOf(permisos), nombreDirectorio};
					comando = " chmod " + permisos + " " + nombreDirectorio;
					Process proc = Runtime.getRuntime().exec(argumentosChmod);
					stdin = proc.getInputStream();
					isr = new InputStreamReader(stdin);
					br = new BufferedReader(isr);

					// Output is drained before waitFor so chmod cannot block on a full pipe.
					while ((line = br.readLine()) != null) {

						System.out.println(line);
					}

					int exitVal = proc.waitFor();
					// A failed chmod is only printed; the directory stays with default permissions
					// and no exception is thrown.
					if ((exitVal) != 0) {
						System.out.println(" Process exitValue : " + exitVal);
					}
					
				}
		
		
	}
	
	/**
	 * Este método lista archivos de un directorio que 
	 * cumplan un filtrado FILTER
	 * @param String dir: Directorio a listar 
	 * @param String tipoLista: qué tipo de lista queremos sacar [DIRECTORIO, FICHEROS, FICHEROS_FILTER]
	 * @param String filter: un string de filtrado para los que se quieren traer
	 * @param String sentido: hacia donde quiere el filtrado [front,middle o back]
	 * @return File[]: un array con los archivos del directorio
	 * @exception IOException: si no hay permiso de lectura o no es un directorio o no existe
	 */
	private File[] listarArchivosFiltrados(String dir, String tipo, String filter, String sentido)throws IOException
	{
		File[] listaArchivos = null;
	    dir = compruebaNombreDirectorio(dir);
	    File f = new File(dir);

	    if(f.isDirectory())
	    {
	        if(f.canRead())
	        {
	        	if (tipo.equals(FILES_FILTER)) {
            		// listFiles returns null on an I/O error even after the read check passes.
            		listaArchivos = f.listFiles(new FileFilenameFilterBaseName(filter,sentido));
            	}
	        }else throw new IOException("APIComandos: "+dir+" no tiene permisos de lectura.");
	    }else throw new IOException("APIComandos: " + dir + "no es un directorio.");

	    return listaArchivos;
	}
	
	/**
	 * Devuelve en un vector los archivos filtrados del directorio.
	 * @param dir
	 * @param tipo
	 * @param filter
	 * @param sentido
	 * @return Vector con los archivos filtrados
	 * @throws IOException
	 */
	public Vector listarArchivosFiltradosAsVector(String dir, String tipo, String filter, String sentido) throws IOException
	{
		Vector v = new Vector();		
		// A null array, from an unsupported tipo or a listing failure, gives an empty Vector, not
		// an exception.
		File[] lista = listarArchivosFiltrados(dir, tipo, filter, sentido); 
		if (lista != null) {
			for (int i=0; i < lista.length; ++i) {
				v.add(lista[i]);
			}
			return v;
		}		
		return v;
	}
	
	/**
	 * Este método lista los directorios o ficheros de un directorio 
	 * @param String dir: Directorio a listar 
	 * @param String tipoLista: qué tipo de lista queremos sacar [DIRECTORIO, FICHEROS, FICHEROS_FILTER]
	 * @return File[]: un array con la lista de los archivos que están en el directorio
	 * @exception IOException: si no hay permiso de lectura o no es un directorio o no existe
	 */
	private File[] listarDirectorio(String dir, String tipo)throws IOException
	{
		File[] listaArchivos = null;
	    dir = compruebaNombreDirectorio(dir);
	    File f = new File(dir);

	    if(f.isDirectory())
	    {
	        if(f.canRead())
	        {
	            //con un filtro :)
	            if (tipo.equals(DIRS)) {
	            	// DIRS selects directories; any other tipo, FILES_FILTER included, lists with
	            	// the plain file filter.
	            	listaArchivos = f.listFiles(new DirFilenameFilter());
	            } else {
	            	listaArchivos = f.listFiles(new FileFilenameFilter());
	            }
	        }else throw new IOException("APIComandos: "+dir+" no tiene permisos de lectura.");
	    }else throw new IOException("APIComandos: " + dir + "no es un directorio.");

	    return listaArchivos;
	}
	
	/**
	 * Devuelve en un vector los directorios o ficheros del directorio.
	 * @param dir
	 * @param tipo
	 * @return Vector con la lista del directorio
	 * @throws IOException
	 */
	public Vector listarDirectorioAsVector(String dir, String tipo) throws IOException
	{
		Vector v = new Vector();
		File[] lista = listarDirectorio(dir, tipo);
		// Unlike the filtered variant, a null result from listFiles is not checked here and throws
		// NullPointerException.
		for (int i=0; i < lista.length; ++i) {
			v.add(lista[i]);
		}		
		return v;		
	}
	/**
	Metodo que mueve un fichero de un directorio a otro. Si el directorio destino contiene el archivo a mover,
	el ficheroDestino pasa por encima. 
	Este metodo espera que el fichero a mover también incluya el path (absoluto).
	@param ficheroOrigen. fichero origen (path).
	@param ficheroDestino. fichero destino (path).
	@exception IOException. Si el fichero origen no existe,no tiene permiso de ejecucion sobre
	el directorio de ese fichero. O si no se tiene permiso de escritura sobre los directorios.
	O si se produce un error al mover el fichero.
	*/
	public static void mueveFichero(String ficheroOrigen, String ficheroDestino)
			throws IOException {
		//datos de los ficheros origen y destino para realizar la copia
		File objFicheroOrigen = null;
		File directorioOrigen = null;
		File objFicheroDestino = null;
		File directorioDestino = null;
		IOException excepcion = null;
		
		//Ajusta los separadores de la ruta origen a los de la plataforma
		ficheroOrigen = compruebaNombreDirectorio(ficheroOrigen);
		objFicheroOrigen = new File(ficheroOrigen);

		//Ajusta los separadores de la ruta destino a los de la plataforma
		ficheroDestino = compruebaNombreDirectorio(ficheroDestino);
		objFicheroDestino = new File(ficheroDestino);

		//hay que comprobar que el fichero origen existe y es un fichero,el
		//destino existe y es un directorio al que podemos escribir
		if (!objFicheroOrigen.isFile()) {
			System.out
					.println("APIComandos: El parámetro "
							+ objFicheroOrigen
							+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio si es un sistema UNIX");
			excepcion = new IOException(
					"APIComandos: El parámetro "
							+ objFicheroOrigen
							+ " no es un fichero o no existe o no tiene permiso de ejecucion sobre el directorio si es un sistema UNIX");
			throw excepcion;
		}
		//comprobamos que tenemos permiso de lectura sobre el fichero
		if (!objFicheroOrigen.canRead()) {
			System.out
					.println("APIComandos: No tiene permiso de lectura sobre el fichero "
							+ objFicheroOrigen);
			excepcion = new IOException(
					"APIComandos: No tiene permiso de lectura sobre el fichero "
							+ objFicheroOrigen);
			throw excepcion;
		}

		//comprobamos si tenemos permiso de escritura sobre el origen
		directorioOrigen = objFicheroOrigen.getAbsoluteFile().getParentFile();
		//comprobamos si tenemos permiso de escritura sobre el destino
		directorioDestino = objFicheroDestino.getAbsoluteFile().getParentFile();
		if (!directorioOrigen.canWrite()) {
			System.out
					.println("APIComandos : No tiene permiso de escritura en el directorio "
							+ directorioOrigen);
			excepcion = new IOException(
					"APIComandos : No tiene permiso de escritura en el directorio "
							+ directorioOrigen);
			throw excepcion;
		}
		//comprobamos si tenemos permiso de escritura sobre el destino
				if (!directorioDestino.canWrite()) {
					System.out
							.println("APIComandos : No tiene permiso de escritura en el directorio "
									+ directorioDestino);
					excepcion = new IOException(
							"APIComandos : No tiene permiso de escritura en el directorio "
									+ directorioDestino);
					throw excepcion;
				}
		//borramos el fichero destino
		if (objFicheroDestino.isFile()) {
			objFicheroDestino.delete();
		}
		// renameTo can fail across file systems or devices, and no copy fallback is made; false
		// becomes an IOException.
		if (!objFicheroOrigen.renameTo(objFicheroDestino)) {
			System.out.println("APIComandos : Se ha producido un error al mover el fichero ");
			excepcion = new IOException("APIComandos : Se ha producido un error al mover el fichero ");
			throw excepcion;
			
		}
		
	}
	
}
