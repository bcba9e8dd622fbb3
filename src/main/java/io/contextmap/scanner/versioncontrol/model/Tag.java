/*
 * Holds a version-control tag's refs, name, previous tag name, creation date and commits, and
 * orders tags by creation date, with a missing date counting as 1 January 1970.
 */
package io.contextmap.scanner.versioncontrol.model;

import io.contextmap.model.CommitDetail;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;

public class Tag implements Comparable<Tag> {
    public Ref originalRef;
    public Ref peeledRef;
    public ObjectId objectId;
    public String name;
    public String previousTagName;
    public Date createdOn;
    public List<CommitDetail> commits;

    @Override
    public int compareTo(Tag o) {
        // Ascending order, so undated tags sort before any tag dated later.
        return getCreatedOnNullSafe().compareTo(o.getCreatedOnNullSafe());
    }

    private Date getCreatedOnNullSafe() {
        if (createdOn == null) {
            Calendar cal = Calendar.getInstance();
            // Clearing the time fields gives local midnight, so all undated tags compare as equal.
            cal.clear();
            cal.set(1970, Calendar.JANUARY, 1);
            return cal.getTime();
        }
        return createdOn;
    }
}
