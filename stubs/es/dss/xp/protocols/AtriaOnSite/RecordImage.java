// Stand-in for the Atria On Site market-data client (es.dss.xp.protocols.AtriaOnSite, not served):
// snapshot of one record (a RIC and its field values).
package es.dss.xp.protocols.AtriaOnSite;

import java.util.Hashtable;

public class RecordImage {

	private final String symbol;
	private final Hashtable campos = new Hashtable();

	// Line of the wire and data file form: RIC, then FIELD=value items, tab separated.
	RecordImage(String linea) {
		String[] partes = linea.split("\t");
		symbol = partes[0];
		for (int i = 1; i < partes.length; i++) {
			int igual = partes[i].indexOf('=');
			if (igual > 0) campos.put(partes[i].substring(0, igual), partes[i].substring(igual + 1));
		}
	}

	public String getSymbol() {
		return symbol;
	}

	// Field value as text; null when the record has no such field.
	public Object get(String campo) {
		return campos.get(campo);
	}
}
