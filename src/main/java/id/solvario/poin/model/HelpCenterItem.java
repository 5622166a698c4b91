package id.solvario.poin.model;

/**
 * One help center card: a topic title and its description.
 */
public class HelpCenterItem {
    private String title;
    private String description;

    public HelpCenterItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
