/* Stand-in for the platform's Log, handing on to java.util.logging ("{}" marks an argument). */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message, Object... args) {
        if (logger.isLoggable(Level.INFO)) {
            for (Object arg : args) {
                message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
            }
            logger.info(message);
        }
    }
}
