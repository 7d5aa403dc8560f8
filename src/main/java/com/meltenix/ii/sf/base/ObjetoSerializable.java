package com.meltenix.ii.sf.base;

import com.ibm.dse.base.BTFSerializable;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds a BTFSerializable that is not java.io.Serializable itself: the object is transient and
 * travels as bytes it writes itself, plus its class for rebuilding it.
 */
public class ObjetoSerializable implements Serializable {

	// Atributos
	protected transient BTFSerializable objeto;
	protected Class claseObjeto;
	protected byte[] objetoSerializado;

	// Constructores

	public ObjetoSerializable() {

		super();
		objeto = null;
		claseObjeto = null;
		objetoSerializado = null;
	}

	public ObjetoSerializable(BTFSerializable anObject) {
		super();
		objeto = null;
		claseObjeto = null;
		objetoSerializado = null;
		setObjeto(anObject);
	}

	// Metodos

	protected Class getClaseObjeto() {
		return claseObjeto;
	}

	public BTFSerializable getObjeto() {
		return objeto;
	}

	protected byte[] getObjetoSerializado() {
		return objetoSerializado;
	}

	/**
	 * Persistence counts as active only when the setting equals "activa", ignoring case; a missing
	 * setting means inactive.
	 */
	private boolean getPersistenciaFlag() {
		boolean persistencia = false;
		try {
			if (((String) Settings.getSettings().getValueAt("initialization.persistencia")).equalsIgnoreCase("activa"))
				persistencia = true;
		}

		catch (DSEObjectNotFoundException eF) {
		}
		return persistencia;
	}

	/*
	 * @param <ois> ObjectInputStream object <b>pre</b>: <ois> != null
	 * 
	 * <b>post</b>Realiza la deserializacion de atributos no transients del
	 * objeto serializado anteriormente, realiza la deserializacion del objeto y
	 * la almacena en el atributo "objeto", borra el objeto serializado.
	 */

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {

		BTFSerializable theObjeto = null;

		long tiempoIni = 0;
		long tiempoFin = 0;

		tiempoIni = System.currentTimeMillis();
		Trace.trace(getClass().getName(), 32, "", getClass().getName() + "(readObject):: Comienza la deserializacion del objeto");

		// Restores the class and the byte array first; both are needed to rebuild the transient
		// object.
		ois.defaultReadObject();

		try {
			// The stored class needs a no-argument constructor the caller can reach, otherwise
			// reading ends in an IOException.
			theObjeto = ((BTFSerializable) getClaseObjeto().newInstance());
			readObjectSerializable(theObjeto, getObjetoSerializado());
		}

		catch (InstantiationException iE) {
			throw new IOException(getClass().getName() + "(readObject):: Error al crear un objeto de la clase: \"" + getClaseObjeto().getName() + "\", Error: " + iE);
		}

		catch (IllegalAccessException iaE) {
			throw new IOException(getClass().getName() + "(readObject):: Error al crear un objeto de la clase: \"" + getClaseObjeto().getName() + "\", Error: " + iaE);
		}

		objeto = theObjeto;

		tiempoFin = System.currentTimeMillis();
		Trace.trace(getClass().getName(), 32, "", getClass().getName() + "(readObject):: Fin de la deserializacion del objeto, Tama"
				+ "ño: " + getObjetoSerializado().length + ", Tiempo: " + (tiempoFin - tiempoIni) / 1000.0 + " segundos");

		// The bytes are dropped after rebuilding, so a later write serializes the current object
		// state again.
		setObjetoSerializado(null);
	}

	/*
	 * @param <objectSerializable> <in> de tipo BTFSerializable, byte[] <b>pre</b>:
	 * <objectSerializable> != null, <in> != null
	 * 
	 * <b>post</b>Recibe un objeto serializado <objectSerializable> y un byte[]
	 * <in> con atributos no transients y realiza su deserializacion.
	 */

	public static void readObjectSerializable(BTFSerializable objectSerializable, byte[] in) throws IOException {

		ByteArrayInputStream bis = new ByteArrayInputStream(in);
		ObjectInputStream ois = new ObjectInputStream(bis);
		objectSerializable.readObjectSerializable(ois);

	}

	/*
	 * @throws IOException <b>pre</b>:
	 * 
	 * <b>post</b>Si el objeto serializado es nulo realiza la serializacion del objeto y
	 * almacena el objeto serializado en el atributo "objetoSerializado".
	 */

	protected void serializar() throws IOException {

		// Serializing happens only when no bytes are held; setObjeto clears them so changes to a
		// new object are not missed.
		if (getObjetoSerializado() == null) {

			long tiempoIni = 0;
			long tiempoFin = 0;

			tiempoIni = System.currentTimeMillis();
			Trace.trace(getClass().getName(), 32, "", getClass().getName() + "(serializar):: Comienza la serializacion del objeto");
			setObjetoSerializado(writeObjectSerializable(getObjeto()));

			tiempoFin = System.currentTimeMillis();
			Trace.trace(getClass().getName(), 32, "", getClass().getName() + "(serializar):: Fin de la serializacion del objeto, Tamaño:"
					+ " " + getObjetoSerializado().length + ", Tiempo: " + (tiempoFin - tiempoIni) / 1000.0 + " segundos");
		}

	}

	/*
	 * @param newClaseObjeto Class <b>pre</b>: newClaseObjeto != null
	 * 
	 * <b>post</b>Asigna un nuevo objeto newClaseObjeto al atributo "claseObjeto"
	 */

	protected void setClaseObjeto(Class newClaseObjeto) {
		claseObjeto = newClaseObjeto;
	}

	/*
	 * @param newObjeto BTFSerializable <b>pre</b>: newObjeto != null
	 * 
	 * <b>post</b>Asigna al atributo "objeto" el nuevo objeto newObjeto, asigna al
	 * atributo "claseObjeto" la clase del objeto newObjeto y borra el objeto
	 * serializado. Si los clones estan activos y la persistencia esta configurada
	 * serializa el objeto newObjeto.
	 */

	public void setObjeto(BTFSerializable newObjeto) {

		objeto = newObjeto;
		// setObjeto dereferences the argument, so a null object throws here.
		setClaseObjeto(objeto.getClass());
		setObjetoSerializado(null);

		// Bytes are created eagerly only when clones are active and persistence is on; a failure
		// is only traced, and the bytes are made again on write.
		if (UtilPersistencia.clonesActivos() && getPersistenciaFlag() )
			try {
				serializar();
			} catch (IOException ioE) {
				Trace.trace(getClass().getName(), 8, "", getClass().getName() + "(setObjeto):: Error en la serializacion, Error: " + ioE
						+ ", Objeto: " + objeto);
			}

	}

	/*
	 * @param newObjetoSerializado byte[] <b>pre</b>: newObjetoSerializado != null
	 * 
	 * <b>post</b>Asigna un nuevo objeto newObjetoSerializado al atributo
	 * "objetoSerializado".
	 */

	protected void setObjetoSerializado(byte[] newObjetoSerializado) {
		objetoSerializado = newObjetoSerializado;

	}

	/*
	 * @return String (retorna el contenido del objeto "objeto") <b>pre</b>:
	 * 
	 * <b>post</b>Retorna el objeto en formato String.
	 */

	public String toString() {
		// Throws when no object has been set.
		return getObjeto().toString();
	}

	/*
	 * @param oos ObjectOutputStream object <b>pre</b>: <oos> != null
	 * 
	 * <b>post</b>Realiza la serialización del objeto, y lo pasa a bytes a través
	 * del "stream", realiza la serialización de los atributos no transients y del
	 * objeto serializado anteriormente.
	 */

	private void writeObject(ObjectOutputStream oos) throws IOException {

		// Bytes must exist before defaultWriteObject, because the object field itself is transient
		// and is not written.
		serializar();

		oos.defaultWriteObject();

	}

	/*
	 * @param <objectSerializable> de tipo BTFSerializable @return byte[] (byte[]) <b>pre</b>:
	 * <objectSerializable> != null
	 * 
	 * <b>post</b>Recibe un objeto serializado <objectSerializable>, realiza la
	 * serializacion de atributos no transients y la devuelve en bytes.
	 */

	public static byte[] writeObjectSerializable(BTFSerializable objectSerializable) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		objectSerializable.writeObjectSerializable(oos);
		// Flush so buffered bytes reach the array before it is copied.
		oos.flush();
		return bos.toByteArray();
	}

}
