/*
 * Three-level message sink that the scanners report progress and failures through.
 */
package io.contextmap.scanner.versioncontrol;

public interface VersionControlLogger {

    void warn(String message);

    void info(String message);

    void debug(String message);

}
