/*
 * Holds the architecture version string in one constant behind a getter, and main prints it to
 * standard output under a banner.
 */
package com.meltenix.ii.sf.base;

public final class VersionArquitectura {
  
    private static final String _Version = "9.3.2 (ABAD_12_03_2009)";

    public static final String getVersionArquitectura() {    
        return _Version;
    }
    
    public static void main(String[] args){
        System.out.println("----------------ARQUITECTURA DE BANCA A DISTANCIA BBVA----------------");
        System.out.println(new StringBuffer("Version de arquitectura:").append(getVersionArquitectura()).toString());
    }
}
