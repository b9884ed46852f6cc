// Host platform stand-in.
package kd.bos.logging;

import java.util.logging.Logger;

public class Log {
	private final Logger logger;

	Log(String name) {
		logger = Logger.getLogger(name);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void error(String message) {
		logger.severe(message);
	}
}
