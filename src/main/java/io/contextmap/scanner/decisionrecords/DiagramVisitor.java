/*
 * Collects files with extension puml, iuml or plantuml in any letter case. For each, it stores the
 * path, the file name and an MD5 content hash, so a changed diagram shows up as a changed hash.
 */
package io.contextmap.scanner.decisionrecords;

import io.contextmap.model.DiagramOverview;

import java.nio.file.Path;

public class DiagramVisitor extends AbstractFileVisitor<DiagramOverview> {

    public DiagramVisitor(Path baseDir) {
        super(baseDir);
    }

    @Override
    protected boolean isExtensionToInclude(String fileExtension) {
        return "PUML".equals(fileExtension) || "IUML".equals(fileExtension) || "PLANTUML".equals(fileExtension);
    }

    @Override
    protected DiagramOverview convertToResult(Path file) throws Exception {
        DiagramOverview diagram = new DiagramOverview();

        diagram.filePath = file;
        diagram.name = file.getFileName().toString();
        diagram.contentHash = createContentHash(file);

        return diagram;
    }

}
