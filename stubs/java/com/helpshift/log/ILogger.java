// Stand-in for Helpshift's logger interface (R8-renamed members: a = message of a failure, b = debug, c = warning, d = error).
package com.helpshift.log;

public interface ILogger {
    String a(Throwable throwable);

    void b(String tag, String message, Throwable throwable);

    void c(String tag, String message, Throwable throwable);

    void d(String tag, String message, Throwable throwable);
}
