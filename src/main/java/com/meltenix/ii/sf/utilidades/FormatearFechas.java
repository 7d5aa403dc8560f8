package com.meltenix.ii.sf.utilidades;

/***********************

							NOTAS PARA FORMATOS DE FECHAS

				Letra  Date or Time Component  Presentation    Examples
				y      Year                    Year            1996; 96
				M      Month in year           Month           July; Jul; 07
				w      Week in year            Number          27
				W      Week in month           Number          2
				D      Day in year             Number          189
				d      Day in month            Number          10
				F      Day of week in month    Number          2
				E      Day in week             Text            Tuesday; Tue
				a      Am/pm marker            Text            PM
				H      Hour in day (0-23)      Number          0
				k      Hour in day (1-24)      Number          24
				K      Hour in am/pm (0-11)    Number          0
				h      Hour in am/pm (1-12)    Number          12
				m      Minute in hour          Number          30
				s      Second in minute        Number          55
				S      Millisecond             Number          978
				z      Time zone               General time    Pacific Standard T
				Z      Time zone               RFC 822         -0800
				
			Format Pattern  : "yyyy.MM.dd G 'at' HH:mm:ss z"
			Resulting Format: "1996.07.10 AD at 15:08:56 PDT"
			
			Pattern                         Result
			"yyyy.MM.dd G 'at' HH:mm:ss z"  1996.07.10 AD at 15:08:56 PDT
			"EEE, MMM d, ''yy"              Wed, July 10, '96
			"h:mm a"                        12:08 PM
			"hh 'o''clock' a, zzzz"         12 o'clock PM, Pacific Daylight Time
			"K:mm a, z"                     0:00 PM, PST
			"yyyyy.MMMMM.dd GGG hh:mm aaa"  1996.July.10 AD 12:08 PM
			
***********************/

public class FormatearFechas
{
/**
 * Convierte una fecha del formato de entrada al de salida
 * @return String
 */
public static String getFecha(String in, String out, String valor)
{
	String cad = "";
	try
	{
		java.text.SimpleDateFormat fIn = new java.text.SimpleDateFormat(in);
		java.text.SimpleDateFormat fOut = new java.text.SimpleDateFormat(out);
	
		// Only ParseException is caught and yields ""; an invalid pattern throws
		// IllegalArgumentException to the caller.
		cad = fOut.format(fIn.parse(valor));	
	}
	catch (java.text.ParseException e)
	{
		System.out.println(e+"");
	}
	
	return cad;
}
}
