package com.ibm.urbancode.zos.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Turns on java.util.logging output of chosen classes, printed to the step's output.
 */
public final class LogConfigurator {
    // LogManager holds loggers weakly; a collected logger would lose its level and handler.
    private static final Map<String, Logger> LOGGERS = new HashMap<>();

    // Looks up System.out at each record, so the lines pass through whatever stream is installed.
    private static final Handler STDOUT_HANDLER = new Handler() {
        @Override
        public void publish(LogRecord record) {
            System.out.println(" [" + record.getLevel() + "] " + record.getLoggerName() + ": " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    private LogConfigurator() {
    }

    /**
     * @param classesWithLogLevel one "class.Name=LEVEL" a line, LEVEL a java.util.logging level
     *            such as FINE or ALL.
     */
    public static void addClassesToLoggerMap(String classesWithLogLevel) {
        for (String line : classesWithLogLevel.split("\\r?\\n")) {
            String[] classAndLevel = line.split("=", 2);
            if (classAndLevel.length < 2) {
                continue;
            }
            Logger logger = Logger.getLogger(classAndLevel[0].trim());
            logger.setLevel(Level.parse(classAndLevel[1].trim().toUpperCase()));
            // The root handler would print the same records again, to stderr.
            logger.setUseParentHandlers(false);
            logger.addHandler(STDOUT_HANDLER);
            LOGGERS.put(logger.getName(), logger);
        }
    }
}
