/*
 * Holds the bibliographic data of one publication, set through chained setters. It renders that
 * data as a citation string, or as an HTML line with a DOI or URL link. getFormatedStr builds on
 * getCitation and on getDOI, which adds or strips the "doi:" prefix as asked.
 */
package com.calvetro.workflow.descriptors;

public class Publication {

    /**
     * Journal starts as an empty string, so a citation never prints null for it. The other text
     * fields start as null.
     */
    String journal = "";
    String title;
    String authers;
    int year;
    String volume;
    String issue;
    String pages;

    String DOI;
    String pubmed;
    String url;

    static final String DOI_PREFIX = "doi:";

    public String getPages() {
        return pages;
    }

    public Publication setPages(String pages) {
        this.pages = pages;
        return this;
    }

    public String getVolume() {
        return volume;
    }

    public Publication setVolume(String volume) {
        this.volume = volume;
        return this;
    }

    /**
     * The integer overloads store the number as text, so 12 becomes "12".
     */
    public Publication setVolume(int v) {
        this.volume = v + "";
        return this;
    }

    public String getIssue() {
        return issue;
    }

    public Publication setIssue(String issue) {
        this.issue = issue;
        return this;
    }

    public Publication setIssue(int issue) {
        this.issue = issue + "";
        return this;
    }

    public String getAuthers() {
        return authers;
    }

    public Publication setAuthors(String authers) {
        this.authers = authers;
        return this;
    }

    public int getYear() {
        return year;
    }

    public Publication setYear(int year) {
        this.year = year;
        return this;
    }

    public String getJournal() {
        return journal;
    }

    public Publication setJournal(String journal) {
        this.journal = journal;
        return this;
    }

    public String getDOI() {
        return this.getDOI(false);
    }

    /**
     * Normalizes the stored DOI. With removeDOIPrefix true, "doi:10.1/x" gives "10.1/x"; with
     * false, "10.1/x" gives "doi:10.1/x". A value already in the requested form comes back
     * unchanged, and so does null.
     */
    public String getDOI(boolean removeDOIPrefix) {
        if (DOI != null && removeDOIPrefix && DOI.startsWith(DOI_PREFIX)) {
            return DOI.substring(DOI_PREFIX.length());
        } else if (DOI != null && !removeDOIPrefix && !DOI.startsWith(DOI_PREFIX)) {
            return DOI_PREFIX + DOI;
        } else {
            return DOI;
        }
    }

    public Publication setDOI(String DOI) {
        this.DOI = DOI;
        return this;
    }

    public String getPubmed() {
        return pubmed;
    }

    public Publication setPubmed(String pubmed) {
        this.pubmed = pubmed;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Publication setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Publication setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * With no authors, the citation is just the trimmed title, so the title must be set in that
     * case. Otherwise the year is left out when it is 0, the issue is added only after a volume,
     * and a final dot is appended. For example, authors "A", year 0, title "T", journal "J",
     * volume "5", issue "2" and pages "1-9" give: A. "T." J, 5(2), 1-9.
     */
    public String getCitation() {

        String cite = "";
        if (this.authers != null) {
            if (year == 0) {
                cite = String.format("%s. \"%s.\" %s", authers, title, journal);
            } else {
                cite = String.format("%s, %d. \"%s.\" %s", authers, year, title, journal);
            }

            if (volume != null) {
                cite = String.format("%s, %s", cite, volume);

                if (issue != null) {
                    cite = String.format("%s(%s)", cite, issue);
                }
            }
            if (pages != null) {
                cite = String.format("%s, %s", cite, pages);
            }

            cite = String.format("%s.", cite);
        } else {
            return title.trim();
        }

        return cite.trim();
    }

    public String getFormatedStr() {
        String ref;
        // A DOI takes precedence over a URL, and the DOI link uses the bare DOI from getDOI(true).
        // With neither, the plain citation is returned.
        if (this.getDOI() != null) {
            ref = String.format("- %1$s. <a href=\"http://doi.org/%2$s\">doi:%2$s.</a>", this.getCitation(), this.getDOI(true));
        } else if (this.getUrl() != null) {
            ref = String.format("<a href=\"%s\">- %s</a>", this.getUrl(), this.getCitation());
        } else {
            ref = this.getCitation();
        }
        return ref;
    }

}
