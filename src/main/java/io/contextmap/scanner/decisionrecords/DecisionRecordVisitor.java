/*
 * Collects files ending in .md, .ad or .adr in any letter case, because the base class uppercases
 * the extension before the check. For each, it records the path, the bare file name and an MD5
 * hash of the contents.
 */
package io.contextmap.scanner.decisionrecords;

import io.contextmap.model.DecisionRecordOverview;

import java.nio.file.Path;

public class DecisionRecordVisitor extends AbstractFileVisitor<DecisionRecordOverview> {

    public DecisionRecordVisitor(Path baseDir) {
        super(baseDir);
    }

    @Override
    protected boolean isExtensionToInclude(String fileExtension) {
        return "MD".equals(fileExtension) || "AD".equals(fileExtension) || "ADR".equals(fileExtension);
    }

    @Override
    protected DecisionRecordOverview convertToResult(Path file) throws Exception {
        DecisionRecordOverview adr = new DecisionRecordOverview();

        adr.filePath = file;
        adr.name = file.getFileName().toString();
        adr.contentHash = createContentHash(file);

        return adr;
    }

}
