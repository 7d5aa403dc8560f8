// Stand-in for IBM VisualAge's Tivoli TEC adapter (com.ibm.ivj.tivoli, not served): a TEC event (class
// name, message, severity); sendEvent puts its text on the default handle through ServerInterface.
package com.ibm.ivj.tivoli.events;

import com.ibm.ivj.tivoli.EventAdapterRegistry;
import com.ibm.ivj.tivoli.SendException;
import com.ibm.ivj.tivoli.ServerInterface;

public class TivoliEvent {

	private String name;
	private String message;
	private String severity;
	private String errorNumber;

	public TivoliEvent() {
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getSeverity() { return severity; }
	public void setSeverity(String severity) { this.severity = severity; }
	public void setErrorNumber(String errorNumber) { this.errorNumber = errorNumber; }

	// The kind of event follows from its TEC class name.
	public boolean isApplicationStart() {
		return name != null && name.toLowerCase().endsWith("_startup");
	}

	public boolean isApplicationStop() {
		return name != null && name.toLowerCase().endsWith("_shutdown");
	}

	public boolean isApplicationError() {
		return name != null && name.toLowerCase().endsWith("_error");
	}

	public String lookUpSource() { return ""; }
	public String lookUpSubSource() { return ""; }
	public String getAdditionalEventParameters() { return ""; }

	// TEC event text: CLASS;attribute='value';...END
	public String buildEventString() throws Exception {
		return getName() + ";source='" + lookUpSource() + "';sub_source='" + lookUpSubSource() + "';msg='" + getMessage()
				+ "';severity='" + getSeverity() + "';" + getAdditionalEventParameters() + "\nEND\n";
	}

	public void sendEvent() throws SendException {
		try {
			ServerInterface.tecPutEvent(EventAdapterRegistry.getHandle(null), buildEventString());
		} catch (SendException e) {
			throw e;
		} catch (Exception e) {
			throw new SendException(e.toString());
		}
	}
}
