// Stand-in for IBM WSBCC com.ibm.dse.base.Trace (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.File;
import java.io.IOException;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * Trace through log4j, one logger per component (class name). Levels: 2 info, 4 warning,
 * 8 error, 16 warning, 32 debug, 64 error; any other value debug.
 * Where it goes (read at Settings.reset): when traces.traceToFile is yes/si/true, the log4j
 * properties file traces.log4JCfg if it exists, else a file appender on traces.traceFileName;
 * when nothing configures log4j, the console.
 */
public class Trace {
	private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss,SSS} %-5p [%t] %c - %m%n";

	public Trace() {
	}

	/** Sets log4j up from the traces.* settings. */
	static synchronized void configure() {
		Settings s = Settings.getSettings();
		String toFile = setting(s, "traces.traceToFile");
		Logger root = Logger.getRootLogger();
		if (toFile != null && ("yes".equalsIgnoreCase(toFile) || "si".equalsIgnoreCase(toFile) || "true".equalsIgnoreCase(toFile))) {
			String cfg = setting(s, "traces.log4JCfg");
			String file = setting(s, "traces.traceFileName");
			if (cfg != null && new File(cfg).isFile()) {
				PropertyConfigurator.configure(cfg);
				return;
			}
			if (file != null && file.length() > 0) {
				try {
					root.removeAllAppenders();
					root.addAppender(new FileAppender(new PatternLayout(PATTERN), file, true));
					root.setLevel(Level.DEBUG);
					return;
				} catch (IOException e) {
					System.err.println("Trace: can not write to " + file + ": " + e);
				}
			}
		}
		ensureAppender();
	}

	private static String setting(Settings s, String aKey) {
		try {
			Object v = s.getValueAt(aKey);
			return v == null ? null : v.toString().trim();
		} catch (DSEObjectNotFoundException e) {
			return null;
		}
	}

	private static void ensureAppender() {
		Logger root = Logger.getRootLogger();
		if (!root.getAllAppenders().hasMoreElements())
			root.addAppender(new ConsoleAppender(new PatternLayout(PATTERN)));
	}

	private static boolean ready;

	private static Logger logger(String aComponent) {
		if (!ready) {
			synchronized (Trace.class) {
				if (!ready) {
					ensureAppender();
					ready = true;
				}
			}
		}
		return Logger.getLogger(aComponent == null ? "com.ibm.dse" : aComponent);
	}

	static Level levelOf(int aLevel) {
		switch (aLevel) {
		case 2: return Level.INFO;
		case 4: return Level.WARN;
		case 8: return Level.ERROR;
		case 16: return Level.WARN;
		case 64: return Level.ERROR;
		default: return Level.DEBUG;
		}
	}

	/** Trace of aComponent at aLevel; aTraceId (e.g. a transaction id), when given, prefixes the message. */
	public static void trace(String aComponent, int aLevel, String aTraceId, String aMessage) {
		String msg = aTraceId == null || aTraceId.length() == 0 ? aMessage : "[" + aTraceId + "] " + aMessage;
		logger(aComponent).log(levelOf(aLevel), msg);
	}

	public static void trace(String aComponent, int aLevel, String aMessage) {
		trace(aComponent, aLevel, null, aMessage);
	}

	public static void trace(int aLevel, String aComponent, String aMessage) {
		trace(aComponent, aLevel, null, aMessage);
	}

	public static void trace(int aLevel, String aMessage) {
		trace(null, aLevel, null, aMessage);
	}

	/** An error: a message, or a Throwable logged with its stack. */
	public static void error(String aComponent, Object aMessageOrThrowable) {
		if (aMessageOrThrowable instanceof Throwable)
			logger(aComponent).error(((Throwable) aMessageOrThrowable).toString(), (Throwable) aMessageOrThrowable);
		else
			logger(aComponent).error(aMessageOrThrowable);
	}

	public static void debug(String aComponent, String aMessage) {
		logger(aComponent).debug(aMessage);
	}

	public static void info(String aComponent, String aMessage) {
		logger(aComponent).info(aMessage);
	}
}
