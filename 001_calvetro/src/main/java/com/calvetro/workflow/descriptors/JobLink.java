/*
 * A link attached to a job: a title, a URL and a type that defaults to Manual. All three are set
 * through chained setters, and the link is rendered as an HTML anchor.
 */
package com.calvetro.workflow.descriptors;

public class JobLink {

    String title;

    public static enum LinkType {

        Manual(2), Other(3), Tutorial(1);

        int id;

        LinkType(int id) {
            this.id = id;
        }

    };

    LinkType type = LinkType.Manual;
    String url;

    public String getTitle() {
        return title;
    }

    public LinkType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public JobLink setTitle(String title) {
        this.title = title;
        return this;
    }

    public JobLink setType(LinkType type) {
        this.type = type;
        return this;
    }

    public JobLink setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Manual and Tutorial get a label prefix and Other gets none. For example, type Tutorial,
     * title "Intro" and url "u" give: Tutorial : <a href="u">Intro</a>
     */
    public String getHTMLLink() {
        String prefix = "";
        if (type == LinkType.Manual) {
            prefix = "Manual : ";
        }
        if (type == LinkType.Tutorial) {
            prefix = "Tutorial : ";
        }

        return String.format("%s<a href=\"%s\">%s</a>", prefix, url, title);
    }
}
