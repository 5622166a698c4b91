/*
 * Plain holder for the five text fields of a feed post, filled through setters after the empty
 * constructor.
 */
package id.solvario.poin.model;

/**
 * One feed post from the admins.
 */
public class FeedsItem {
    /**
     * All five fields, time and image included, are kept as strings exactly as set. Nothing here
     * parses or checks them.
     */
    private String title;
    private String description;
    private String time;
    private String adminName;
    private String image;

    public FeedsItem() {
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
