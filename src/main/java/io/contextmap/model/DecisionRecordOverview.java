/*
 * A found decision record's path, file name and content hash.
 */
package io.contextmap.model;

import java.nio.file.Path;

public class DecisionRecordOverview {
    public Path filePath;
    public String name;
    public String contentHash;
}
