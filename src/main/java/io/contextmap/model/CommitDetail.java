/*
 * A commit's date, message and short hash from a scan.
 */
package io.contextmap.model;

import java.util.Date;

public class CommitDetail {
    public Date day;
    public String commitMessage;
    public String shaHash;
}
