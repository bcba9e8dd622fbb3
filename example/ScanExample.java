/*
 * Runs the three file scanners over one directory and prints the name and content hash of each
 * result. It then asks the version control scanner for the origin URL, the branch and the
 * directory's path relative to the repository root. Last, it prints the commits, per-day counts
 * and tags of a full scan. One logger, shared by every scanner, writes its messages to standard
 * output alongside the results. The output stops before the commits when the scan has no commit
 * list.
 */
import io.contextmap.model.CommitDetail;
import io.contextmap.model.CommitOverview;
import io.contextmap.model.DecisionRecordOverview;
import io.contextmap.model.DiagramOverview;
import io.contextmap.model.FeatureFileOverview;
import io.contextmap.scanner.decisionrecords.DecisionRecordsScanner;
import io.contextmap.scanner.decisionrecords.DiagramsScanner;
import io.contextmap.scanner.decisionrecords.FeatureFilesScanner;
import io.contextmap.scanner.versioncontrol.VersionControlLogger;
import io.contextmap.scanner.versioncontrol.VersionControlScan;
import io.contextmap.scanner.versioncontrol.VersionControlScanner;
import io.contextmap.scanner.versioncontrol.model.Tag;

import java.nio.file.Path;

/**
 * Plays the library's caller: scans the directory given as argument for decision records, diagrams
 * and feature files, and the git repository around the working directory. See README.md.
 */
public class ScanExample {

    public static void main(String[] args) {
        // Each level gets a prefix, so the scanners' own messages can be told apart from the
        // printed results on the same stream.
        VersionControlLogger logger = new VersionControlLogger() {
            public void warn(String message) { System.out.println("[warn] " + message); }
            public void info(String message) { System.out.println("[info] " + message); }
            public void debug(String message) { System.out.println("[debug] " + message); }
        };
        // With no argument the current directory is used. Making the path absolute and normalized
        // means the relative-path lookup below gets a full path without "." or ".." segments.
        Path dir = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();

        for (DecisionRecordOverview adr : new DecisionRecordsScanner(logger).scan(dir))
            System.out.println("decision record " + adr.name + " " + adr.contentHash);
        for (DiagramOverview diagram : new DiagramsScanner(logger).scan(dir))
            System.out.println("diagram " + diagram.name + " " + diagram.contentHash);
        for (FeatureFileOverview ff : new FeatureFilesScanner(logger).scan(dir))
            System.out.println("feature file " + ff.name + " " + ff.contentHash);

        VersionControlScanner vcs = new VersionControlScanner(logger);
        // Each lookup returns an Optional, and an empty one prints as "(none)".
        System.out.println("origin url: " + vcs.getRemoteOriginUrl().orElse("(none)"));
        System.out.println("branch: " + vcs.getBranch().orElse("(none)"));
        // For the repository root itself the tests expect an empty string, which prints as nothing
        // rather than "(none)".
        System.out.println("relative path: " + vcs.getRelativePathToVersionRoot(dir.toFile()).orElse("(none)"));

        VersionControlScan scan = vcs.scan();
        // A null commit list ends the output here, so the per-day counts and tags are not printed
        // either.
        if (scan.commitDetailList == null)
            return;
        for (CommitDetail commit : scan.commitDetailList)
            System.out.println("commit " + commit.shaHash + " " + commit.day + " " + commit.commitMessage.trim());
        for (CommitOverview overview : scan.commitOverviewList)
            System.out.println("commits on " + overview.day + ": " + overview.amount);
        for (Tag tag : scan.tagList)
            System.out.println("tag " + tag.name + " after " + tag.previousTagName + ": " + tag.commits.size() + " commits");
    }

}
