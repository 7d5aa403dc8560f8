/*
 * Appends timestamped text lines to a log file through a PrintWriter over a BufferedWriter over an
 * appending FileWriter. openLog must run before escribeLOG, and closeLog afterwards so the
 * buffered text reaches the file. If no writer is open, escribeLOG writes nothing.
 */
package com.meltenix.ii.sf.gestionexcepciones;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class GestorLOG{ 

private String sDato = null;
private String sFichLOG = null;
private FileWriter fw = null;
private BufferedWriter bw = null;
private PrintWriter pw = null; 

public GestorLOG(){}

public GestorLOG(String sNewFichLOG){

	this.sFichLOG = sNewFichLOG;
}

public void closeLog(){

	try{
		pw.close();
		bw.close();	
		fw.close();
	}catch (IOException ioe){}

}


public int escribeLOG()
{ return(this.escribeLOG(this.sDato, this.sFichLOG)); }

public int escribeLOG(String sNewDato)
{ return(this.escribeLOG(sNewDato, this.sFichLOG)); }

/**
 * Writes one line: a timestamp, then each newline-separated piece of sNewDato after a tab. For
 * example, "a\nb" becomes timestamp, tab, a, tab, b, newline; empty pieces between consecutive
 * newlines are dropped. Returns 0 in every case, and any exception is swallowed.
 */
public int escribeLOG(String sNewDato, String sNewFichLOG){

	GregorianCalendar cal = new GregorianCalendar();
	String sDateTime;

	if(sNewDato == null)
		sNewDato = "java.lang.NullPointerException"; 
 
	int iCodErr = 0;

	try{	
		
		if(iCodErr == 0){

			// Calendar.MONTH is zero-based, hence the +1.
			int iMes = cal.get(Calendar.MONTH) + 1;
			int iDia = cal.get(Calendar.DAY_OF_MONTH);
			int iHor = cal.get(Calendar.HOUR_OF_DAY);
			int iMin = cal.get(Calendar.MINUTE);
			int iSeg = cal.get(Calendar.SECOND);
			int imls = cal.get(Calendar.MILLISECOND);

			StringTokenizer quitaIntros = new StringTokenizer(sNewDato, "\n");

			// Month, day and time fields are padded to two digits. Milliseconds are padded to
			// three: 7 becomes 007 and 45 becomes 045.
			sDateTime =
						 new StringBuffer
							(String.valueOf(cal.get(Calendar.YEAR))).append("-")
						 .append((iMes < 10) ? "0" + iMes : String.valueOf(iMes)).append("-")
						 .append((iDia < 10) ? "0" + iDia : String.valueOf(iDia)).append(' ')
						 .toString()+
						 (iHor < 10 ? "0" + iHor : String.valueOf(iHor)) + ':' +
						 (iMin < 10 ? "0" + iMin : String.valueOf(iMin)) + ':' +
						 (iSeg < 10 ? "0" + iSeg : String.valueOf(iSeg)) + '.' +
						 (imls < 100 ? ((imls < 10 ? "0" + "0" : "0")) : "") + String.valueOf(imls);

		
			pw.print(sDateTime);
			while(quitaIntros.hasMoreTokens()){
				pw.print('\t' + quitaIntros.nextToken());
			}
			pw.print('\n');	
		}
	}catch(Exception ej){}

	return(iCodErr);
}


public int openLog(String sNewFichLog){

	int iCodErr = 0;

	try{
		// Append mode keeps earlier entries; if the file cannot be opened, the method returns -1.
		fw = new FileWriter(sNewFichLog, true);	
		bw = new BufferedWriter(fw);
		pw = new PrintWriter(bw);
	}catch (IOException ioe){
		iCodErr = -1;
	}

	return(iCodErr);
}

public void setDato(String sNewDato){

	this.sDato = sNewDato;
}

public void setFichLOG(String sNewFichLOG){

	this.sFichLOG = sNewFichLOG;
}

}
