/*
 * Walks the base directory with a FeatureFileVisitor and returns up to 100 feature files. Any
 * exception during the walk is reported through the logger, and an empty list is returned rather
 * than a partial result.
 */
package io.contextmap.scanner.decisionrecords;

import io.contextmap.model.FeatureFileOverview;
import io.contextmap.scanner.versioncontrol.VersionControlLogger;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

public class FeatureFilesScanner {

    private static final int MAX_NR_OF_FEATURE_FILES = 100;

    private final VersionControlLogger logger;

    public FeatureFilesScanner(VersionControlLogger logger) {
        this.logger = logger;
    }

    public List<FeatureFileOverview> scan(Path baseDir) {
        try {
            FeatureFileVisitor visitor = new FeatureFileVisitor(baseDir);
            Files.walkFileTree(baseDir, visitor);
            List<FeatureFileOverview> featureFiles = visitor.getResults();


            if (featureFiles.size() > MAX_NR_OF_FEATURE_FILES) {
                logger.warn("Maximum number of feature files is " + MAX_NR_OF_FEATURE_FILES + ", some will be ignored");

                // The earliest-visited entries are the ones removed: with 120 feature files, the
                // first 20 in walk order are discarded.
                while (featureFiles.size() > MAX_NR_OF_FEATURE_FILES) {
                    featureFiles.remove(0);
                }
            }
            return featureFiles;
        } catch (Exception e) {
            logger.warn("Unable to scan for feature files: " + e.getMessage());
            return Collections.emptyList();
        }

    }

}
