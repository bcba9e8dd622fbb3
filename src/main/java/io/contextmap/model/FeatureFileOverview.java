/*
 * A found feature file's path, file name and content hash.
 */
package io.contextmap.model;

import java.nio.file.Path;

public class FeatureFileOverview {
    public Path filePath;
    public String name;
    public String contentHash;
}
