/*
 * Runs a DiagramVisitor over the base directory and returns at most 100 diagrams. A failure
 * anywhere in the walk is logged as a warning and gives an empty list.
 */
package io.contextmap.scanner.decisionrecords;

import io.contextmap.model.DiagramOverview;
import io.contextmap.scanner.versioncontrol.VersionControlLogger;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

public class DiagramsScanner {

    private static final int MAX_NR_OF_DIAGRAMS = 100;

    private final VersionControlLogger logger;

    public DiagramsScanner(VersionControlLogger logger) {
        this.logger = logger;
    }

    public List<DiagramOverview> scan(Path baseDir) {
        try {
            DiagramVisitor visitor = new DiagramVisitor(baseDir);
            Files.walkFileTree(baseDir, visitor);
            List<DiagramOverview> diagrams = visitor.getResults();


            if (diagrams.size() > MAX_NR_OF_DIAGRAMS) {
                logger.warn("Maximum number of diagrams is " + MAX_NR_OF_DIAGRAMS + ", some will be ignored");

                // Trims from the head of the visit order, so the last 100 diagrams visited are
                // kept; 101 found drops only the first.
                while (diagrams.size() > MAX_NR_OF_DIAGRAMS) {
                    diagrams.remove(0);
                }
            }

            return diagrams;
        } catch (Exception e) {
            logger.warn("Unable to scan for diagrams: " + e.getMessage());
            return Collections.emptyList();
        }

    }

}
