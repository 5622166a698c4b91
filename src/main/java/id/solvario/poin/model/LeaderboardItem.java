/*
 * Holds one leaderboard row: a ranking, a name, points held as text, a gender string and four
 * avatar indices for hair and face style and colour. It moves between Android components as a
 * Parcel: writeToParcel emits the eight fields in a fixed order, and CREATOR rebuilds a row
 * through the Parcel constructor.
 */
package id.solvario.poin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaderboardItem implements Parcelable {
    private int ranking;
    private String name;
    /**
     * Points are text, so any numeric use needs parsing first.
     */
    private String points;
    private String gender;
    private int hairStyle;
    private int hairColor;
    private int faceStyle;
    private int faceColor;

    public LeaderboardItem() {
    }

    public String getGender() {
        return gender;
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

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is a contract with the Parcel constructor below: ranking, name, points, gender,
     * then hair style, hair colour, face style and face colour.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ranking);
        parcel.writeString(name);
        parcel.writeString(points);
        parcel.writeString(gender);
        parcel.writeInt(hairStyle);
        parcel.writeInt(hairColor);
        parcel.writeInt(faceStyle);
        parcel.writeInt(faceColor);
    }

    /**
     * Must read in exactly writeToParcel's order. Five fields are ints, so swapping two of them
     * would not fail but would silently mix values.
     */
    protected LeaderboardItem(Parcel in) {
        ranking = in.readInt();
        name = in.readString();
        points = in.readString();
        gender = in.readString();
        hairStyle = in.readInt();
        hairColor = in.readInt();
        faceStyle = in.readInt();
        faceColor = in.readInt();
    }

    /**
     * Android finds this public static CREATOR by name when unparcelling a row.
     */
    public static final Creator<LeaderboardItem> CREATOR = new Creator<LeaderboardItem>() {
        @Override
        public LeaderboardItem createFromParcel(Parcel in) {
            return new LeaderboardItem(in);
        }

        @Override
        public LeaderboardItem[] newArray(int size) {
            return new LeaderboardItem[size];
        }
    };
}
