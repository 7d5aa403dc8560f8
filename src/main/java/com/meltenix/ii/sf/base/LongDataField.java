/*
 * A DataField with its own stream layout: name, description and print value, then a Class object,
 * then the value. A DataElement value is written with its class and its own
 * writeObjectSerializable; any other value gets a null class, and Strings are written as
 * LongString chunks. readObjectSerializable reads in exactly this order, so the two methods must
 * change together. Any failure on either side is traced at level 8 and rethrown as an IOException
 * carrying the message.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.BTFSerializable;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 	Campo que serializa los valores String largos en trozos mediante LongString.
 *
 */
public class LongDataField extends DataField {


	// CONSTRUCTORES

	/**
	 * Constructor de clase.
	 */
	public LongDataField() {
	}


	/**
	 * Constructor de clase.
	 * 
	 * @param aName. String con el nombre.
	 * @throws IOException.
	 */
	public LongDataField(String aName) throws IOException {
		super(aName);
	}
	
	
	/**
	 * Lazily cached Class for BTFSerializable, shared by all instances and filled on the first
	 * non-null class read.
	 */
	static Class btfSerializableClass;

	/**
	 * Deserialization of the field.
	 *
	 * @param s The ObjectInputStream
	 * @exception IOException
	 */
	public void readObjectSerializable(ObjectInputStream s) throws java.io.IOException {
		try {
			setName((String) s.readObject());
			setDescription((String) s.readObject());
			setPrintValue((String) s.readObject());

			// A null class means the writer took the non-DataElement branch.
			Class clase = (Class) s.readObject();


			if (clase != null) {
				BTFSerializable serializable = null;
				Class c = btfSerializableClass;
				if (c == null) {
					try {
						c = Class.forName("com.ibm.dse.base.BTFSerializable");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					btfSerializableClass = c;
				}
				// The class is checked before newInstance is called. The IOException thrown here
				// is caught below and rewrapped with the error prefix.
				if (!c.isAssignableFrom(clase)) {
					StringBuffer buffer = new StringBuffer(String.valueOf(getClass().getName()));
					buffer = buffer.append("(readObjectSerializable):: Los objetos de la clase: ").append(clase.getName());
					buffer = buffer.append(" no implementan el interfaz ");
					throw new IOException(buffer.append(c.getName()).toString());
				}
				// The class needs a no-argument constructor; the new object then reads its own
				// fields from the same stream.
				Object objBTF = clase.newInstance();
				serializable = (BTFSerializable) objBTF;
				serializable.readObjectSerializable(s);
				setValue(objBTF);
			} else {
				Object obj = s.readObject();
				if ( obj instanceof String ) {
					// The "LongString" marker is followed by a chunk count and the chunks; any
					// other object, including null, becomes the value as read.
					if ( ( (String)obj ).equals("LongString") ) {
						LongString sL = new LongString();
						sL.deserialize(s);
						setValue( sL.getTheString() );
					} else setValue( obj );
				} else setValue( obj );
			}

		} catch (Throwable t) {
			String mError = getClass().getName() + "(readObjectSerializable):: Error al deserializar el objeto: " + t;
			Trace.trace(getClass().getName(), 8, "", mError);
			throw new IOException(mError);
		}

	}



	/**
	* Serialization of the field.
	*
	* @param s The ObjectOutputStream
	* @exception IOException
	 */
	public void writeObjectSerializable(ObjectOutputStream s) throws java.io.IOException {
		boolean objCBTF = false;
		DataElement dE = null;

		if (getValue() != null ) {
			try {
				// A failed cast is swallowed and leaves objCBTF false, so a non-DataElement value
				// takes the null-class branch.
				dE = (DataElement) getValue();
				objCBTF = true;
			} catch (Exception e) {}
		}

		try {
			s.writeObject(getName());
			s.writeObject(getDescription());
			s.writeObject(getPrintValue());

			if (objCBTF) {
				Class classValue = getValue().getClass();
				s.writeObject(classValue);
				dE.writeObjectSerializable(s);
			} else {
				s.writeObject((Class)null);
				
				// Every String goes through LongString, even a short one, so the reader sees the
				// marker. A null value fails instanceof and is written directly as null.
				if ( getValue() instanceof String ) {
					LongString sL = new LongString( (String)getValue() );
					sL.serialize(s);
				} else s.writeObject(getValue());
			}
		} catch (Throwable t) {
			String mError = getClass().getName() + "(writeObjectSerializable):: Error al serializar el objeto: " + t;
			Trace.trace(getClass().getName(), 8, "", mError);
			throw new IOException(mError);
		}
	}

}
