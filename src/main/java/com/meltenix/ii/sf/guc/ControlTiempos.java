/*
 * ControlTiempos records four millisecond marks for a session, turns them into three consecutive
 * intervals plus a total, and reports them with the sent and received detail counts. The setters
 * are meant to be called in order setT0, setT1, setT2, setT3; each one also copies its time into
 * the later marks, so a mark that is never set leaves its interval at zero.
 * escribirDiarioRendimientoTiempos computes the intervals before each output, writes a journal
 * record when time collection is enabled, and appends a CSV line when a statistics file is
 * configured. Failures in either output are rethrown as GucException.
 */
package com.meltenix.ii.sf.guc;

import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.utilidades.FechaHora;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;

import java.io.FileWriter;

public class ControlTiempos {

	protected String   idSesion  = null;
	protected long     t0        = 0,
	                   t1        = 0,
	                   t2        = 0,
	                   t3        = 0;
	/**
	 * The counts are stored as given and only appear in the journal text and the CSV line.
	 */
	protected int      enviados  = 0, // Detalles enviados
	                   recibidos = 0; // Detalles recibidos
	
	public ControlTiempos(String pidSesion) {
		super();
		idSesion= pidSesion;
	}
	
	/**
	 * Calling only setT0 leaves every interval at zero.
	 */
	public void setT0(){
		t0 = System.currentTimeMillis();
		t1 = t0;
		t2 = t0;
		t3 = t0;
	}
	
	/**
	 * If setT2 and setT3 are never called, tred and ts2 stay 0 and ttotal equals ts1.
	 */
	public void setT1(){
		t1 = System.currentTimeMillis();
		t2 = t1;		
		t3 = t1;
	}

	public void setT2(){
		t2 = System.currentTimeMillis();
		t3 = t2;
	}
	
	public void setT3(){
		t3 = System.currentTimeMillis();	
	}

	public void setEnviados(int i){
		enviados = i;
	}
	
	public void setRecibidos(int i){
		recibidos = i;
	}	
	
	public String getIdSesion(){
		return idSesion;
	}
	
	public void setIdSesion(String s){
		idSesion = s;
	}

	// Intervalos en milisegundos calculados a partir de t0..t3
	protected long     ts1       = 0,
					   ts2       = 0,
	                   tred      = 0,
	                   ttotal    = 0; 	
	
	/**
	 * Example: t0=1000, t1=1200, t2=1500, t3=1550 gives ts1=200, tred=300, ts2=50, ttotal=550.
	 * ttotal is always the sum of the three intervals.
	 */
	protected void calcularTiempos(){
		ts1 			= t1 - t0;
		tred	 		= t2 - t1;
		ts2 			= t3 - t2;
		ttotal 			= t3 - t0;
	}
	
	/**
	 * Escribe los tiempos en el diario si est&aacute; activada su recogida y, si se ha
	 * configurado "gucEstadisticas", a&ntilde;ade una l&iacute;nea CSV a ese fichero.
	 * */	
	public void escribirDiarioRendimientoTiempos() throws GucException {
		// Escribir Diario (DiarioDataGuc)
		if(FuncionesGuc.estaActivadoTiempos() == true){
			try{
				calcularTiempos();
				// Preparar el registro del diario
				KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataGuc");
				datos.setValueAt("info_capa", "G");
				datos.setValueAt("timestamp", FechaHora.fechahoraactual());
				datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());
				datos.setValueAt("om", "<<Guc>>");
				datos.setValueAt("gravedad", "TIEMPOS");
				datos.setValueAt("sesion", idSesion);
				datos.setValueAt("info", new StringBuffer(" Detalles enviados: ").append(enviados).append(" Detalles recibidos: ").append(recibidos).toString());
				datos.setValueAt("detalle", new StringBuffer(" Tservidor1: ").append(ts1).append("ms, Tred: ").append(tred).append("ms, Tservidor2: ").append(ts2).append("ms, Ttotal: ").append(ttotal).append("ms ").toString());
				Diario.write(datos);
			}catch(Throwable th){
				FuncionesGuc.lanzarGucException(th, "|Codigo: GUC-01-01023| Error escribiendo Tiempos en el Diario");
			}
		}
		
		// Escribir fichero de estadisticas		
		String nFich = FuncionesGuc.getPref("gucEstadisticas");
		// The intervals are computed from t0..t3 before the line is written.
		if (nFich != null && nFich.length() > 0){
			// The intervals are recomputed here so the file line matches the marks at the moment
			// of writing, even when the journal branch was skipped.
			calcularTiempos();
			FileWriter out = null;
			try {
				// The true argument opens the file in append mode, so each call adds one line
				// after the existing ones.
				out = new FileWriter(nFich, true);
				out.write(new StringBuffer(Long.toString(ts1)).append(",").
									   append(tred).append(",").
									   append(ts2).append(",").
									   append(ttotal).append(",").
									   append(enviados).append(",").
									   append(recibidos).append("\n").
									   toString());
				out.close();
			}catch(Throwable th){
				FuncionesGuc.lanzarGucException(th, "|Codigo: GUC-01-01023| Error al escribir la estadistica de tiempos");
			}finally {
				try{
					out.close();
				}catch(Throwable th2){
					; // Silencio, nada que hacer
				}
			}
		}		
	}	
}
