/*
 * Plain holder for one nearby collector: four avatar settings as ints, and name, distance, last
 * update and points as strings, all filled by setters after the empty constructor.
 */
package id.solvario.poin.model;

/**
 * One nearby collector with the avatar settings needed to draw them.
 */
public class NearestItem {
    /**
     * Avatar values are stored as given, with no range check. Their meaning comes from the code
     * that draws the avatar.
     */
    private int hairStyle;
    private int hairColor;
    private int faceStyle;
    private int faceColor;
    private String name;
    /**
     * distance, lastUpdate and points are kept as strings and nothing here parses them, so any
     * comparison of them would be textual, not numeric.
     */
    private String distance;
    private String lastUpdate;
    private String points;

    public NearestItem() {
    }

    public int getHairStyle() {
        return hairStyle;
    }

    public void setHairStyle(int hairStyle) {
        this.hairStyle = hairStyle;
    }

    public int getHairColor() {
        return hairColor;
    }

    public void setHairColor(int hairColor) {
        this.hairColor = hairColor;
    }

    public int getFaceStyle() {
        return faceStyle;
    }

    public void setFaceStyle(int faceStyle) {
        this.faceStyle = faceStyle;
    }

    public int getFaceColor() {
        return faceColor;
    }

    public void setFaceColor(int faceColor) {
        this.faceColor = faceColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
