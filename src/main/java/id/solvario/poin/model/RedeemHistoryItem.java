/*
 * Carries one redeem request between components as a Parcelable. Setters fill the eight string
 * fields after the empty constructor. writeToParcel writes them in a fixed order, the protected
 * Parcel constructor reads them back one for one, and CREATOR lets Android call that constructor.
 * Amounts such as units, redeemPoints and bonus stay strings, so no arithmetic happens here.
 */
package id.solvario.poin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One redeem request with its status, passed between components as a Parcelable.
 */
public class RedeemHistoryItem implements Parcelable {
    private String id;
    private String status;
    private String time;
    /**
     * Units, points and bonus are stored as text, exactly as the caller gives them.
     */
    private String units;
    private String redeemPoints;
    private String bonus;
    private String bank;
    private String name;

    public RedeemHistoryItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getRedeemPoints() {
        return redeemPoints;
    }

    public void setRedeemPoints(String redeemPoints) {
        this.redeemPoints = redeemPoints;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parceled, so the flags are 0.
        return 0;
    }

    /**
     * Adding a field means adding a write here and a read at the same position in the constructor.
     * A shifted order puts values into the wrong fields without any error.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order as the Parcel constructor below.
        parcel.writeString(id);
        parcel.writeString(status);
        parcel.writeString(time);
        parcel.writeString(units);
        parcel.writeString(redeemPoints);
        parcel.writeString(bonus);
        parcel.writeString(bank);
        parcel.writeString(name);
    }

    /**
     * Reads exactly the eight strings written above. A null field is written and read back as
     * null.
     */
    protected RedeemHistoryItem(Parcel in) {
        id = in.readString();
        status = in.readString();
        time = in.readString();
        units = in.readString();
        redeemPoints = in.readString();
        bonus = in.readString();
        bank = in.readString();
        name = in.readString();
    }

    /**
     * Android calls createFromParcel for each item, and newArray when a list or array of items is
     * unparceled.
     */
    public static final Creator<RedeemHistoryItem> CREATOR = new Creator<RedeemHistoryItem>() {
        @Override
        public RedeemHistoryItem createFromParcel(Parcel in) {
            return new RedeemHistoryItem(in);
        }

        @Override
        public RedeemHistoryItem[] newArray(int size) {
            return new RedeemHistoryItem[size];
        }
    };
}
