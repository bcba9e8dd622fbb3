package io.contextmap.scanner.versioncontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the warnings a scanner reports, for the tests to check.
 */
public class RecordingLogger implements VersionControlLogger {

    public final List<String> warnings = new ArrayList<>();

    @Override
    public void warn(String message) {
        warnings.add(message);
    }

    @Override
    public void info(String message) {
    }

    @Override
    public void debug(String message) {
    }

}
