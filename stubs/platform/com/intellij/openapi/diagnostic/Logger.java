// Stand-in for the IDE platform's Logger: prints each message to stderr with its category; error does not throw.
package com.intellij.openapi.diagnostic;

public class Logger {
    private final String myCategory;

    private Logger(String category) {
        myCategory = category;
    }

    public static Logger getInstance(Class<?> cl) {
        return new Logger(cl.getName());
    }

    public void info(String message) {
        print("INFO", message, null);
    }

    public void warn(String message) {
        print("WARN", message, null);
    }

    public void error(String message) {
        print("ERROR", message, null);
    }

    public void error(String message, Throwable t) {
        print("ERROR", message, t);
    }

    private void print(String level, String message, Throwable t) {
        synchronized (System.err) {
            System.err.println(level + " [" + myCategory + "] " + message);
            if (t != null) t.printStackTrace();
        }
    }
}
