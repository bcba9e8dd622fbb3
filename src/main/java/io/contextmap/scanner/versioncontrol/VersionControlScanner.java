/*
 * Reads git data through JGit from the repository found by searching upward from the working
 * directory. Each public method opens its own Git with createGit and closes it, and turns a
 * failure into a warning plus an empty result. scan gathers commits from the last 90 days, capped
 * at 255, and groups them per calendar day into overviews. It then builds the tag list: tags are
 * peeled, named, dated, filtered and sorted, and each gets the commits between it and its
 * predecessor.
 */
package io.contextmap.scanner.versioncontrol;

import io.contextmap.model.CommitDetail;
import io.contextmap.model.CommitOverview;
import io.contextmap.scanner.versioncontrol.model.Tag;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

public class VersionControlScanner {

    private final VersionControlLogger logger;

    public VersionControlScanner(VersionControlLogger logger) {
        this.logger = logger;
    }

    public Optional<String> getRemoteOriginUrl() {
        try {
            try (Git git = createGit()) {
                // This is null when no remote named origin has a url, which gives an empty
                // Optional.
                String url = git.getRepository().getConfig().getString("remote", "origin", "url");
                return Optional.ofNullable(url);
            }
        } catch (Exception e) {
            logger.warn("Unable to find git repository");
            return Optional.empty();
        }
    }

    public Optional<String> getBranch() {
        try {
            try (Git git = createGit()) {
                String branch = git.getRepository().getBranch();
                return Optional.ofNullable(branch);
            }
        } catch (Exception e) {
            logger.warn("Unable to find git repository");
            return Optional.empty();
        }
    }

    public Optional<String> getRelativePathToVersionRoot(File currentDir) {
        try {
            try (Git git = createGit()) {
                File rootDir = git.getRepository().getWorkTree();
                // A bare repository has no work tree, so there is no relative path to report.
                if (rootDir == null)
                    return Optional.empty();

                Path rootPath = rootDir.toPath();
                Path currentPath = currentDir.toPath();
                // Example: root /repo and currentDir /repo/svc/a give "svc/a", and currentDir
                // equal to the root gives an empty string. A relative currentDir against the
                // absolute root makes relativize throw, which ends in the warning below.
                Path relativePath = rootPath.relativize(currentPath);

                return Optional.of(relativePath.toString());
            }
        } catch (Exception e) {
            logger.warn("Unable to find git repository");
            return Optional.empty();
        }
    }

    public VersionControlScan scan() {

        VersionControlScan scan = new VersionControlScan();

        Git git = null;

        try {
            // Without a repository, the returned scan keeps all three lists null.
            git = createGit();
        } catch (Exception e) {
            logger.warn("Unable to find git repository");

            // Return empty data structure
            return scan;

        }

        scan.commitDetailList = getCommits(git, true);

        // Details must be built first because the overviews are counted from them.
        scan.commitOverviewList = convertDetailsToOverviews(scan.commitDetailList);

        scan.tagList = getTags(git);

        // getCommits and getTags catch their own exceptions, so this close is reached once the
        // repository is open.
        git.close();

        return scan;

    }

    private List<Tag> getTags(Git git) {
        try {
            Collection<Ref> localTags;

            try {
                logger.debug("Getting local tags");
                // A failure to list tags is not fatal here; the loop below then simply sees none.
                localTags = git.tagList().call();
                for (Ref localTag : localTags) {
                    logger.debug("Found local branch " + localTag.getName());
                }

            } catch (Exception e) {
                logger.warn("Unable to fetch local tags");
                localTags = Collections.emptyList();
            }

            Repository repository = git.getRepository();

            List<Tag> tags = new ArrayList<>();

            for (Ref ref : localTags) {

                Tag tag = new Tag();
                tag.originalRef = ref;

                // Peeling an annotated tag yields the id of the object it points at. A lightweight
                // tag has no peeled id, so the plain ref is kept.
                Ref peeledRef = repository.getRefDatabase().peel(ref);
                if (peeledRef.getPeeledObjectId() != null) {
                    tag.peeledRef = peeledRef;
                } else {
                    tag.peeledRef = ref;
                }

                // For annotated tags this is the target commit, not the tag object, so the log
                // ranges below work on commits.
                tag.objectId = getRefObjectId(tag.peeledRef);

                enrichTagWithInfo(repository,tag);

                // Matches SNAPSHOT anywhere in the name, case-sensitively, so "v1.0-SNAPSHOT" is
                // dropped but "v1.0-snapshot" is kept.
                if(tag.name == null || tag.name.contains("SNAPSHOT")) {
                    // We filter the tag

                    logger.debug("Skipping tag with name " + tag.name);
                } else {
                    // We keep the tag
                    tags.add(tag);
                }


            }

            // The loops below treat index i as the predecessor of i + 1, so this ordering, defined
            // by Tag itself, decides which commits each tag receives.
            Collections.sort(tags);

            if (!tags.isEmpty()) {
                Tag firstTag = tags.get(0);

                // The first tag gets every commit reachable from it, with no age limit but still
                // capped at 255.
                Iterable<RevCommit> logs = git.log().add(firstTag.objectId).call();
                firstTag.commits = getCommits(logs, false);
                logger.debug("Got " + firstTag.commits.size() + " commits for tag " + firstTag.name);
            }

            for (int i = 0; i < tags.size() - 1; i++) {
                Tag previousTag = tags.get(i);
                Tag currentTag = tags.get(i + 1);

                // addRange(previous, current) yields commits reachable from current but not from
                // previous; for tags v1 and v2, v2 gets the commits made after v1 up to v2.
                LogCommand logCommand = git.log().addRange(previousTag.objectId, currentTag.objectId);
                Iterable<RevCommit> logs = logCommand.call();

                currentTag.previousTagName = previousTag.name;
                currentTag.commits = getCommits(logs, false);
                logger.debug("Got " + currentTag.commits.size() + " commits for tag " + currentTag.name);
            }

            logger.info("Added " + tags.size() + " tags");
            return tags;

        } catch (Exception e) {
            // Any exception in the loops discards every tag, not only the one that failed.
            logger.warn("Unable to get tags");
            return Collections.emptyList();
        }
    }

    private void enrichTagWithInfo(Repository repository, Tag tag) throws Exception {
        // The default name is the full ref name, such as "refs/tags/v1"; only annotated tags are
        // renamed below to their short tag name.
        tag.name = tag.originalRef.getName();

        try (ObjectReader reader = repository.newObjectReader()) {
            try (RevWalk revWalk = new RevWalk(reader)) {
                Ref simpleTag = repository.findRef(tag.originalRef.getName());
                // The ref is looked up unpeeled, so parseAny sees the tag object itself for
                // annotated tags and the commit for lightweight ones.
                RevObject any = revWalk.parseAny(simpleTag.getObjectId());
                if (any instanceof RevCommit) {
                    RevCommit revCommit = (RevCommit) any;
                    tag.createdOn = revCommit.getCommitterIdent().getWhen();
                    tag.name = tag.originalRef.getName();
                } else if (any instanceof RevTag) {
                    RevTag revTag = (RevTag) any;
                    tag.createdOn = revTag.getTaggerIdent().getWhen();
                    tag.name = revTag.getTagName();
                } else {
                    // A tag on any other object type lands here and keeps the full ref name with
                    // no createdOn.
                    logger.warn("Unable to walk tag \"" + tag.originalRef.getName() + "\" since not recognized type: " + any);
                }
            }
        }
    }

    private ObjectId getRefObjectId(Ref ref) {
        if (ref.getPeeledObjectId() != null) {
            return ref.getPeeledObjectId();
        }
        return ref.getObjectId();
    }

    private List<CommitOverview> convertDetailsToOverviews(List<CommitDetail> details) {
        Map<String, CommitOverview> dayToCounterMap = new HashMap<>();
        // Day keys use the JVM default time zone. Three commits on one day become one overview
        // whose amount is raised three times and whose day is the timestamp of the first of them
        // seen.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        for (CommitDetail commitDetail : details) {
            String key = formatter.format(commitDetail.day);

            CommitOverview commitOverview = dayToCounterMap.get(key);
            if (commitOverview == null) {
                commitOverview = new CommitOverview();
                commitOverview.day = commitDetail.day;
                dayToCounterMap.put(key, commitOverview);
            }

            commitOverview.amount++;
        }

        // HashMap order is unspecified, so the days come back in no particular order.
        return new ArrayList<>(dayToCounterMap.values());
    }

    private List<CommitDetail> getCommits(Git git, boolean limitToRecentCommits) {
        List<CommitDetail> commitDetails = new ArrayList<>();

        try {
            // log() with no start point walks from HEAD.
            Iterable<RevCommit> log = git.log().call();

            commitDetails = getCommits(log, limitToRecentCommits);

            logger.info("Added " + commitDetails.size() + " git commits");
        } catch (Exception e) {
            // A failure leaves the list empty rather than null, so the overview step still runs.
            logger.warn("Unable to scan git commits");
        }

        return commitDetails;
    }

    private List<CommitDetail> getCommits(Iterable<RevCommit> log, boolean limitToRecentCommits) {
        List<CommitDetail> commitDetails = new ArrayList<>();
        final int maxLengthCommitMessage = 150;
        final int maxAgeCommitInDays = 90;
        final int maxNrOfCommitsToTrack = 255;

        Calendar calendar = Calendar.getInstance();
        // The cutoff is now minus 90 days, computed once per call; older commits are skipped, but
        // the whole history is still iterated.
        calendar.add(Calendar.DAY_OF_MONTH, -1 * maxAgeCommitInDays);
        final Date dateAfterWhichCommitsAreAllowed = calendar.getTime();

        for (RevCommit rc : log) {
            boolean addCommit = false;

            // Commits without a committer or a commit time are skipped in both modes.
            PersonIdent committer = rc.getCommitterIdent();

            // When limited to recent commits, only commits newer than maxAgeCommitInDays are kept.
            if (limitToRecentCommits) {
                if (committer != null && committer.getWhen() != null) {
                    Date whenCommitHappened = committer.getWhen();
                    if (whenCommitHappened.after(dateAfterWhichCommitsAreAllowed)) {
                        addCommit = true;
                    }
                }
            } else {
                if (committer != null && committer.getWhen() != null) {
                    addCommit = true;
                }
            }

            if (addCommit) {
                CommitDetail commitDetail = new CommitDetail();

                commitDetail.day = committer.getWhen();

                commitDetail.commitMessage = rc.getFullMessage();
                if (commitDetail.commitMessage != null && commitDetail.commitMessage.length() > maxLengthCommitMessage) {
                    // Messages keep only their first 150 characters.
                    commitDetail.commitMessage = commitDetail.commitMessage.substring(0, maxLengthCommitMessage);
                }

                if (rc.getId().getName() != null) {
                    commitDetail.shaHash = rc.getId().getName();
                    if (commitDetail.shaHash.length() > 8) {
                        // Shortens the 40-character id to its first 8 hex characters.
                        commitDetail.shaHash = commitDetail.shaHash.substring(0, 8);
                    }
                }

                commitDetails.add(commitDetail);
            }
        }

        if (commitDetails.size() > maxNrOfCommitsToTrack) {
            // Keeps the first 255 commits in the order the log yields them; subList is a view
            // backed by the full list.
            commitDetails = commitDetails.subList(0, maxNrOfCommitsToTrack);
        }

        return commitDetails;
    }

    private Git createGit() throws IOException {
        FileRepositoryBuilder builder = new FileRepositoryBuilder();
        // setMustExist(true) makes build throw when no repository is found, which callers turn
        // into the "Unable to find git repository" warning.
        Repository repository = builder.setMustExist(true).findGitDir().build();

        // Closing the Git also closes the repository.
        return new Git(repository, true);
    }
}
