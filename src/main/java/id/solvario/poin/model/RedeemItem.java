/*
 * Pairs an int point amount with a float multiplier so they can travel between Android components
 * as a Parcel. writeToParcel and the public Parcel constructor share one field order.
 */
package id.solvario.poin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RedeemItem implements Parcelable {
    private int redeemPoints;
    private float redeemMultiplier;

    public int getRedeemPoints() {
        return redeemPoints;
    }

    public void setRedeemPoints(int redeemPoints) {
        this.redeemPoints = redeemPoints;
    }

    public float getRedeemMultiplier() {
        return redeemMultiplier;
    }

    public void setRedeemMultiplier(float redeemMultiplier) {
        this.redeemMultiplier = redeemMultiplier;
    }

    public RedeemItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(redeemPoints);
        parcel.writeFloat(redeemMultiplier);
    }

    /**
     * Reads the int before the float, matching writeToParcel; reordering only one side would
     * misread both values.
     */
    public RedeemItem(Parcel in) {
        redeemPoints = in.readInt();
        redeemMultiplier = in.readFloat();
    }

    /**
     * Required by Parcelable; rebuilds items through the constructor above.
     */
    public static final Creator<RedeemItem> CREATOR = new Creator<RedeemItem>() {
        @Override
        public RedeemItem createFromParcel(Parcel in) {
            return new RedeemItem(in);
        }

        @Override
        public RedeemItem[] newArray(int size) {
            return new RedeemItem[size];
        }
    };
}
