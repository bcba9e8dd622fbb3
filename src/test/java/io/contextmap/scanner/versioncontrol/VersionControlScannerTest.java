/*
 * Builds one real git repository with JGit in the working directory before all tests, then checks
 * what the scanner reads from it. The checks cover the origin URL, the branch, relative paths,
 * recent commits with their per-day counts, and tags with the commits each one adds. Commit times
 * are set relative to today, so which commits count as recent does not change with the day the
 * tests run. The commits are kept in static fields because @BeforeAll creates them once and every
 * test compares the scan results against their short ids.
 */
package io.contextmap.scanner.versioncontrol;

import io.contextmap.model.CommitDetail;
import io.contextmap.model.CommitOverview;
import io.contextmap.scanner.versioncontrol.model.Tag;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The scanner searches upward from the working directory, which surefire sets to target/vcs-test
 * (see pom.xml). The repository is made there anew for each run.
 */
class VersionControlScannerTest {

    /**
     * The process working directory, where the repository is created and from which the scanner
     * searches upward.
     */
    private static final Path WORK_DIR = Path.of("").toAbsolutePath();
    /**
     * 200 characters, longer than the 150 the scanner is expected to keep.
     */
    private static final String LONG_MESSAGE = "x".repeat(200);

    private static RevCommit oldCommit, firstOfDay, secondOfDay, yesterday;

    private final VersionControlScanner scanner = new VersionControlScanner(new RecordingLogger());

    /**
     * Author and committer both use this identity with the given instant, so the tests control
     * every commit and tag date.
     */
    private static PersonIdent at(Instant when) {
        return new PersonIdent("Tester", "tester@localhost", when, ZoneId.systemDefault());
    }

    /**
     * The start of the day the given number of days back, plus the hour in the system zone; for
     * example, 3 and 9 give 09:00 three days ago.
     */
    private static Instant daysAgoAt(int days, int hour) {
        return LocalDate.now().minusDays(days).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant();
    }

    private static RevCommit commit(Git git, String message, Instant when) throws Exception {
        // setAllowEmpty allows commits without any file changes, since only messages and dates
        // matter here.
        return git.commit().setMessage(message).setAllowEmpty(true).setAuthor(at(when)).setCommitter(at(when)).call();
    }

    private static String shortId(RevCommit commit) {
        // The first 8 characters of the commit id, the form the scanner is expected to report as
        // shaHash.
        return commit.getName().substring(0, 8);
    }

    private static List<String> ids(List<CommitDetail> commits) {
        return commits.stream().map(commit -> commit.shaHash).collect(Collectors.toList());
    }

    @BeforeAll
    static void createRepository() throws Exception {
        // This guard stops the deletion below from running anywhere except the expected directory.
        assertEquals("vcs-test", WORK_DIR.getFileName().toString(), "run by surefire, which sets the working directory");
        try (Stream<Path> old = Files.walk(WORK_DIR)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when File.delete reaches it; the working directory itself is kept.
            old.filter(path -> !path.equals(WORK_DIR)).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        // The nested folder is used by the relative-path assertion.
        Files.createDirectories(WORK_DIR.resolve("services/api"));

        try (Git git = Git.init().setDirectory(WORK_DIR.toFile()).setInitialBranch("main").call()) {
            StoredConfig config = git.getRepository().getConfig();
            // The URL is only written into the config; no remote is ever contacted.
            config.setString("remote", "origin", "url", "https://git.localhost/scanner.git");
            config.save();

            // Made 200 days back, so the scan is expected to leave it out of the recent commits
            // while the first tag still contains it.
            oldCommit = commit(git, "old", Instant.now().minus(200, ChronoUnit.DAYS));
            firstOfDay = commit(git, "first of the day", daysAgoAt(3, 9));
            // Made one hour after firstOfDay on the same day, so that day counts 2 commits.
            secondOfDay = commit(git, LONG_MESSAGE, daysAgoAt(3, 10));
            yesterday = commit(git, "yesterday", daysAgoAt(1, 9));

            // Listed by name "new" comes before "old"; by date it is the other way round.
            git.tag().setName("old").setAnnotated(false).setObjectId(oldCommit).call();
            git.tag().setName("new").setMessage("new").setTagger(at(daysAgoAt(3, 11))).setObjectId(secondOfDay).call();
            // This tag on the newest commit is not expected to appear among the scanned tags.
            git.tag().setName("new-SNAPSHOT").setAnnotated(false).setObjectId(yesterday).call();
        }
    }

    @Test
    void originUrlBranchAndRelativePathComeFromTheRepositoryAboveTheWorkingDirectory() {
        assertEquals(Optional.of("https://git.localhost/scanner.git"), scanner.getRemoteOriginUrl());
        assertEquals(Optional.of("main"), scanner.getBranch());
        assertEquals(Optional.of("services" + File.separator + "api"),
                scanner.getRelativePathToVersionRoot(WORK_DIR.resolve("services/api").toFile()));
        // The repository root itself gives an empty string, not an empty Optional.
        assertEquals(Optional.of(""), scanner.getRelativePathToVersionRoot(WORK_DIR.toFile()));
    }

    @Test
    void scanKeepsRecentCommitsCutAndCountedPerDay() {
        VersionControlScan scan = scanner.scan();

        List<CommitDetail> commits = scan.commitDetailList;
        // Newest first, with oldCommit left out as not recent.
        assertEquals(List.of(shortId(yesterday), shortId(secondOfDay), shortId(firstOfDay)), ids(commits));
        // The 200-character message comes back cut to its first 150 characters.
        assertEquals(LONG_MESSAGE.substring(0, 150), commits.get(1).commitMessage);
        assertEquals("first of the day", commits.get(2).commitMessage);

        List<CommitOverview> days = scan.commitOverviewList.stream()
                .sorted(Comparator.comparing(overview -> overview.day)).collect(Collectors.toList());
        // Once sorted by day, the day three days ago counts 2 commits and yesterday counts 1.
        assertEquals(List.of(2, 1), days.stream().map(overview -> overview.amount).collect(Collectors.toList()));
    }

    @Test
    void scanSortsTagsByDateWithTheCommitsSinceThePreviousTag() {
        List<Tag> tags = scanner.scan().tagList;

        // A lightweight tag keeps its full ref name, an annotated one its short name.
        assertEquals(List.of("refs/tags/old", "new"), tags.stream().map(tag -> tag.name).collect(Collectors.toList()));

        Tag first = tags.get(0);
        assertNull(first.previousTagName);
        // With no earlier tag, the first tag holds only oldCommit.
        assertEquals(List.of(shortId(oldCommit)), ids(first.commits));

        Tag second = tags.get(1);
        assertEquals("refs/tags/old", second.previousTagName);
        // Commits after "old" up to "new", newest first; yesterday is absent because only the
        // unlisted new-SNAPSHOT points at it.
        assertEquals(List.of(shortId(secondOfDay), shortId(firstOfDay)), ids(second.commits));
    }

}
