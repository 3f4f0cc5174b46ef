// Stand-in for Helpshift's unsupported-OS failure.
package com.helpshift;

public class UnsupportedOSVersionException extends RuntimeException {
}
