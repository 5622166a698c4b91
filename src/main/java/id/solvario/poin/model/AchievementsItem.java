/*
 * Plain holder for a title and a description, both strings set through setters after the empty
 * constructor, with no checks.
 */
package id.solvario.poin.model;

/**
 * One achievement row: a badge title and its description.
 */
public class AchievementsItem {
    private String title;
    private String description;

    public AchievementsItem() {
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
