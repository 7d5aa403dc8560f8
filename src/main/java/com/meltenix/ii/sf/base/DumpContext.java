/*
 * Renders a Context tree as indented text and turns that text into HTML. dumpContext walks the
 * children recursively, each level's text indented with spaces by preAppendTabs, and scapeSlash
 * can then bold the context and kColl tokens and replace slashes and angle brackets with numeric
 * character references.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Context;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
* Class : DumpContext.java      
*/

public class DumpContext {

static public String dumpContext(Context ctx, int tabs){
	//nos ponemos al principio de la estructura
	StringBuffer sb = new StringBuffer();
	Enumeration e = ctx.getChildren().elements();
	
	// a la primera llamada le ponemos un titulo
	if( tabs == 0 )
	{
		StringBuffer sb3 = new StringBuffer();
		sb3.append("DUMP DE CONTEXTOS").append( "\n" );
		sb3.append(ctx.toString()).append( "\n" );
		sb3.append( ctx.getKeyedCollection().toString() ).append( "\n" );
		
		sb.append( preAppendTabs( sb3.toString(), tabs ) );
	}
	// The nested dump is built with the raised count and then the whole block is indented again by
	// the caller, so depths add up: children 3, grandchildren 3+6=9.
	tabs+=3;

	while (e.hasMoreElements() ){
		StringBuffer sb2 = new StringBuffer();
		Context child = (Context)e.nextElement();
		sb2.append(child.toString()).append( "\n" );
		sb2.append( child.getKeyedCollection().toString() ).append( "\n" );
		sb2.append(dumpContext(child,tabs));	//nos lo llamamos recursivamente
		sb.append( preAppendTabs( sb2.toString(), tabs ) );
	}	
	
	return sb.toString();
}   

private static String getTabs(int tabs)
{
	StringBuffer sb = new StringBuffer();
	while( tabs-- != 0 )
		sb.append( " " );
	return sb.toString();
} 

private static String preAppendTabs( String str, int tabs ) 
{
	StringBuffer sb = new StringBuffer();
	// Delimiters are not returned, so empty lines are dropped from the output.
	StringTokenizer strTok = new StringTokenizer( str, "\n", false );
	while( strTok.hasMoreElements() )
	{
		String line = strTok.nextToken();
		sb.append( getTabs( tabs ) ).append( line ).append( "\n" );
	}
	
	return sb.toString();
}

public static String scapeSlash( String str ) 
{
	StringTokenizer strTok = new StringTokenizer( str, "/<>\n", true );
	StringBuffer strBuiff = new StringBuffer();

	while ( strTok.hasMoreElements() ) {
		String b = strTok.nextToken();
		// Only text tokens are wrapped; single-character delimiter tokens go on to the escape
		// checks below.
		if ( b.indexOf("context") != -1 )
			b = " <font size=+1><b>" + b + "</b></font>";
		else if ( b.indexOf("kColl") != -1 )
			b = " <b>" + b + "</b>";
		
		if ( b.equals( "/" ) )
			strBuiff.append( "&#47" );
		else if ( b.equals( "<" ) )
			strBuiff.append( "&#60" );
		else if ( b.equals( ">" ) )
			strBuiff.append( "&#62" );
		else
			strBuiff.append( b );

	}//fin del while
	return strBuiff.toString();
} 
}
