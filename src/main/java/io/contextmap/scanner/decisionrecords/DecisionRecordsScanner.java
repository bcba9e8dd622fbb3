/*
 * Walks the base directory with a DecisionRecordVisitor and returns what it collected, capped at
 * 100 entries. Any exception, such as an unreadable file aborting the walk, is logged as a warning
 * and yields an empty list instead of a partial one.
 */
package io.contextmap.scanner.decisionrecords;

import io.contextmap.model.DecisionRecordOverview;
import io.contextmap.scanner.versioncontrol.VersionControlLogger;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

public class DecisionRecordsScanner {

    private static final int MAX_NR_OF_DECISION_RECORDS = 100;

    private final VersionControlLogger logger;

    public DecisionRecordsScanner(VersionControlLogger logger) {
        this.logger = logger;
    }

    public List<DecisionRecordOverview> scan(Path baseDir) {
        try {
            DecisionRecordVisitor visitor = new DecisionRecordVisitor(baseDir);
            Files.walkFileTree(baseDir, visitor);
            List<DecisionRecordOverview> decisionRecords = visitor.getResults();


            if (decisionRecords.size() > MAX_NR_OF_DECISION_RECORDS) {
                logger.warn("Maximum number of decision records is " + MAX_NR_OF_DECISION_RECORDS + ", some will be ignored");

                // Removes from the front, so the first-visited records are dropped and the last
                // 100 stay: 130 found means 30 removed.
                while (decisionRecords.size() > MAX_NR_OF_DECISION_RECORDS) {
                    decisionRecords.remove(0);
                }
            }
            return decisionRecords;
        } catch (Exception e) {
            logger.warn("Unable to scan for decision records: " + e.getMessage());
            return Collections.emptyList();
        }

    }

}
