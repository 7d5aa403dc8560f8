/*
 * Holds one dummy use case: an input collection with its MD5-based hash, an output collection, a
 * description and an ordinal. setInputData keeps the hash in step with the input. The default
 * empty input keeps an empty hash until setInputData or setHashCode is called. getUseCaseData
 * builds a summary record from these fields.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.KeyedCollection;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import java.util.Base64;

public class UseCaseDummyData {
	public static final String			UC_INPUT = "input";
	public static final String			UC_OUTPUT = "output";
	public static final String			UC_INPUT_HASH_CODE = "inputHashCode";
	public static final String			UC_DESCRIPTION = "description";
	private KeyedCollection						useCaseData;
	private KeyedCollection						inputData = new KeyedCollection();
	private KeyedCollection						outputData = null;
	private String												description;
	private String												hashCode = "";
	private int														ordinal;
	public void appendOutputData(DataElement newOutputData) {
		// The output collection is created on the first append, dynamic and named "temp";
		// getOutputData returns null before that.
		if (this.outputData == null) {
			this.outputData = new KeyedCollection();
			this.outputData.setName("temp");
			this.outputData.setDynamic("true");
		}
		this.outputData.addElement(newOutputData);
	}
	public String getDescription() {
		return description;
	}
	public String getHashCode() {
		return hashCode;
	}
	public static String getHashForKeyedCollection(KeyedCollection kColl) {
		try {
			// Hashes the collection's joined string form, encoded with the platform default
			// charset. The 16-byte MD5 digest base64-encodes to 24 characters, so the value
			// returned has 22. If MD5 is unavailable, the fixed text "NOT HASHED" is returned
			// instead.
			MessageDigest md = MessageDigest.getInstance("MD5");
			String collectionString = CapaControlDummyData.toOneString(kColl.toStrings());
			Base64.Encoder b64enc = Base64.getEncoder();
			String digest = b64enc.encodeToString(md.digest(collectionString.getBytes()));
			// drop the trailing two characters (base64 padding of the 16-byte digest)
			return digest.substring(0, digest.length() - 2);
		} catch (NoSuchAlgorithmException nsae) {
			CapaControlDummyData.trace("Error!. No se tiene el algoritmo de MD5");
			return "NOT HASHED";
		}
	}
	public KeyedCollection getInputData() {
		return inputData;
	}
	public int getOrdinal() {
		return ordinal;
	}
	public KeyedCollection getOutputData() {
		return outputData;
	}
	/**
	 * Builds a new collection on each call and replaces any value given to setUseCaseData. The
	 * input and output fields hold labels, not the data; for ordinal 3 they read "InputData-3" and
	 * "OutputData-3".
	 */
	public KeyedCollection getUseCaseData() {
		this.useCaseData = new KeyedCollection();
		this.useCaseData.setDynamic("true");
		
		DataField deDesc = new DataField();
		deDesc.setName(UC_DESCRIPTION);
		deDesc.setValue(getDescription());
		
		DataField deHash = new DataField();
		deHash.setName(UC_INPUT_HASH_CODE);
		deHash.setValue(getHashCode());
		
		DataField deInput = new DataField();
		deInput.setName(UC_INPUT);
		deInput.setValue("InputData-" + getOrdinal());
		
		DataField deOutput = new DataField();
		deOutput.setName(UC_OUTPUT);
		deOutput.setValue("OutputData-" + getOrdinal());
		
		DataField deOrdinal = new DataField();
		deOrdinal.setName("ordinal");
		deOrdinal.setValue(Integer.toString(getOrdinal()));
		
		this.useCaseData.addElement(deDesc);
		this.useCaseData.addElement(deHash);
		this.useCaseData.addElement(deInput);
		this.useCaseData.addElement(deOutput);
		this.useCaseData.addElement(deOrdinal);
		
		return this.useCaseData;
	}
	public void setDescription(String newDescription) {
		this.description = newDescription;
	}
	public void setHashCode(String newHashCode) {
		this.hashCode = newHashCode;
	}
	public void setInputData(KeyedCollection newInputData) {
		this.inputData = newInputData;
		// The hash is recomputed from the new collection on every call, so later changes made
		// inside that collection are not reflected until this is called again.
		setHashCode(getHashForKeyedCollection(newInputData));
	}
	public void setOrdinal(int newOrdinal) {
		this.ordinal = newOrdinal;
	}
	public void setUseCaseData(KeyedCollection newUseCaseData) {
		this.useCaseData = newUseCaseData;
	}
}
