// Stand-in for Sentry's file I/O instrumentation (crash reporting keeps nothing here): the stream is used as it is.
package io.sentry.instrumentation.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class SentryFileInputStream {
    private SentryFileInputStream() {
    }

    public static final class Factory {
        private Factory() {
        }

        public static FileInputStream create(FileInputStream delegate, File file) throws FileNotFoundException {
            // Sentry's factory wraps it so that reads can be traced as spans.
            return delegate;
        }
    }
}
