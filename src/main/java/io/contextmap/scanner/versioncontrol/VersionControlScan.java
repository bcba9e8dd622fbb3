/*
 * Result holder filled by VersionControlScanner.scan; all three lists stay null when no git
 * repository is found.
 */
package io.contextmap.scanner.versioncontrol;

import io.contextmap.model.CommitDetail;
import io.contextmap.model.CommitOverview;
import io.contextmap.scanner.versioncontrol.model.Tag;

import java.util.List;

public class VersionControlScan {

    public List<CommitOverview> commitOverviewList;

    public List<CommitDetail> commitDetailList;

    public List<Tag> tagList;

}
