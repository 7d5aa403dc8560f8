package com.meltenix.ii.sf.modelo;

import com.ibm.ivj.db.base.DatabaseQuerySpec;

import java.util.Hashtable;

/**
 * TablaPersistente que contiene el resultado de una query.
 */
public class ResultTable extends com.meltenix.ii.sf.modelo.TablaPersistente{

	/**
	 * Especificación de la consulta.
	 */
    private DatabaseQuerySpec querySpec = new DatabaseQuerySpec (new String());

/**
 * The query specification starts with an empty statement until setSQL or setQuerySpec is called.
 */
public ResultTable() 
{
	super();
}
/**
 * Crea la tabla con la vida indicada.
 */
public ResultTable(long vida) 
{
	super(vida);
}
/**
 * Crea la tabla a partir de otra tabla y con la vida indicada.
 */
public ResultTable(Hashtable tabla, long vida) 
{
	super(tabla,vida);
}
/**
 * Getter de la clase.
 */
public DatabaseQuerySpec getQuerySpec() {
	return querySpec;
}
/**
 * Getter de la clase.
 */
public String getSQL() {
	// The result reflects whichever specification is current, including one replaced through
	// setQuerySpec.
	return querySpec.getStatement();
}
/**
 * Indica a la especificación de la consulta que devuelva una tabla de resultados.
 */
public void returnResultTable () {
	// This flag is set on the current specification. After setQuerySpec it must be set again on
	// the new one.
	querySpec.returnResultTable(true);
}
/**
 * Setter de la clase.
 */
public void setQuerySpec(DatabaseQuerySpec newQuerySpec) {
	querySpec = newQuerySpec;
}
/**
 * Setter de la clase.
 */
public void setSQL(String newSQL) {
	// This changes the statement of the current specification rather than replacing it, so any
	// flags already set are kept.
	querySpec.setStatement(newSQL);
}
}
