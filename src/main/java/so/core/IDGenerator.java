package so.core;

/**
 * Generador de identificadores. SOTransaction solo declara un campo de este tipo (siempre nulo);
 * los identificadores que usa (secUUID) salen de SOTransaction.getUUID().
 */
public class IDGenerator {
}
