/*
 * Collects .feature and .story files, matched case-insensitively through the uppercased extension.
 * For each, it records the path, the file name and an MD5 content hash.
 */
package io.contextmap.scanner.decisionrecords;

import io.contextmap.model.FeatureFileOverview;

import java.nio.file.Path;

public class FeatureFileVisitor extends AbstractFileVisitor<FeatureFileOverview> {

    public FeatureFileVisitor(Path baseDir) {
        super(baseDir);
    }

    @Override
    protected boolean isExtensionToInclude(String fileExtension) {
        return "FEATURE".equals(fileExtension) || "STORY".equals(fileExtension);
    }

    @Override
    protected FeatureFileOverview convertToResult(Path file) throws Exception {
        FeatureFileOverview ff = new FeatureFileOverview();

        ff.filePath = file;
        ff.name = file.getFileName().toString();
        ff.contentHash = createContentHash(file);

        return ff;
    }

    @Override
    protected void addResult(Path file) throws Exception {
        results.add(convertToResult(file));
    }

}
