package io.contextmap.model;

import java.util.Date;

/**
 * The number of commits made on one day.
 */
public class CommitOverview {
    public Date day;
    public int amount;
}
