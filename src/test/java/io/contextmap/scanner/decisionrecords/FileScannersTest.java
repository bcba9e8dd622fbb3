/*
 * Tests the three file scanners against files written into the temporary directory that JUnit
 * provides for each test. The tests check which file endings are picked up in any letter case and
 * that each result carries its file's hash. They also check which subfolders are skipped, the cap
 * of one hundred decision records, and the warning for a folder that does not exist. Every file
 * holds the same text, so one constant is the expected hash throughout. The recording logger lets
 * a test assert on the exact warnings.
 */
package io.contextmap.scanner.decisionrecords;

import io.contextmap.model.DecisionRecordOverview;
import io.contextmap.model.DiagramOverview;
import io.contextmap.model.FeatureFileOverview;
import io.contextmap.scanner.versioncontrol.RecordingLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileScannersTest {

    // MD5 of "hello"
    private static final String HELLO_MD5 = "5D41402ABC4B2A76B9719D911017C592";

    @TempDir
    Path dir;

    private final RecordingLogger logger = new RecordingLogger();

    /**
     * Missing parent folders are created first, so nested names such as "docs/adr/in.md" can be
     * passed directly.
     */
    private void write(String... names) throws IOException {
        for (String name : names) {
            Path file = dir.resolve(name);
            Files.createDirectories(file.getParent());
            Files.writeString(file, "hello");
        }
    }

    @Test
    void decisionRecordsAreFoundInAnyCaseWithTheirHash() throws IOException {
        // d.txt, the file named just "md" and e.puml are decoys: only the .md, .ad and .adr
        // endings are expected, whatever their case.
        write("a.md", "b.Ad", "c.ADR", "d.txt", "md", "e.puml");

        List<DecisionRecordOverview> found = new DecisionRecordsScanner(logger).scan(dir);

        assertEquals(Set.of("a.md", "b.Ad", "c.ADR"), found.stream().map(overview -> overview.name).collect(Collectors.toSet()));
        for (DecisionRecordOverview adr : found) {
            assertEquals(HELLO_MD5, adr.contentHash);
            // The path is expected to be the file directly inside the scanned folder, under the
            // same name.
            assertEquals(dir.resolve(adr.name), adr.filePath);
        }
    }

    @Test
    void diagramsAreFoundInAnyCaseWithTheirHash() throws IOException {
        write("a.puml", "b.IUML", "c.PlantUml", "d.md", "e.uml");

        List<DiagramOverview> found = new DiagramsScanner(logger).scan(dir);

        assertEquals(Set.of("a.puml", "b.IUML", "c.PlantUml"), found.stream().map(overview -> overview.name).collect(Collectors.toSet()));
        found.forEach(diagram -> assertEquals(HELLO_MD5, diagram.contentHash));
    }

    @Test
    void featureFilesAreFoundInAnyCaseWithTheirHash() throws IOException {
        // c.features is left out, which shows that the match is on the whole ending and not on a
        // prefix.
        write("a.feature", "b.STORY", "c.features", "d.md");

        List<FeatureFileOverview> found = new FeatureFilesScanner(logger).scan(dir);

        assertEquals(Set.of("a.feature", "b.STORY"), found.stream().map(overview -> overview.name).collect(Collectors.toSet()));
        found.forEach(ff -> assertEquals(HELLO_MD5, ff.contentHash));
    }

    @Test
    void nestedModulesAndNodeModulesAreSkippedButTheBaseIsEntered() throws IOException {
        // The top pom.xml sits in the base, which is still searched. module/pom.xml marks a nested
        // module whose files are expected to be skipped. node_modules is skipped in any letter
        // case.
        write("pom.xml", "top.md", "docs/adr/in.md", "module/pom.xml", "module/docs/out.md",
                "web/node_modules/pkg/out.md", "web/Node_Modules/out.md");

        List<DecisionRecordOverview> found = new DecisionRecordsScanner(logger).scan(dir);

        assertEquals(Set.of("top.md", "in.md"), found.stream().map(overview -> overview.name).collect(Collectors.toSet()));
    }

    @Test
    void moreThanOneHundredKeepsTheLastVisitedAndWarns() throws IOException {
        for (int i = 0; i < 101; i++)
            write("adr-" + i + ".md");
        List<String> visitOrder;
        // Files.list gives the order in which the scanner is expected to visit the files, so the
        // assertion does not depend on file-system ordering.
        try (Stream<Path> files = Files.list(dir)) {
            visitOrder = files.map(file -> file.getFileName().toString()).collect(Collectors.toList());
        }

        List<DecisionRecordOverview> found = new DecisionRecordsScanner(logger).scan(dir);

        // With 101 files, the first visited one is dropped and the remaining 100 are kept in visit
        // order, along with exactly one warning.
        assertEquals(visitOrder.subList(1, 101), found.stream().map(adr -> adr.name).collect(Collectors.toList()));
        assertEquals(List.of("Maximum number of decision records is 100, some will be ignored"), logger.warnings);
    }

    @Test
    void aMissingFolderGivesAnEmptyListAndAWarning() {
        // A missing folder must not throw: the result is empty and exactly one warning is logged.
        assertTrue(new DecisionRecordsScanner(logger).scan(dir.resolve("missing")).isEmpty());
        assertEquals(1, logger.warnings.size());
        assertTrue(logger.warnings.get(0).startsWith("Unable to scan for decision records"));
    }

}
