/*
 * Bank account record with an int id and three strings for number, name and bank, carried between
 * Android components as a Parcel. writeToParcel and the Parcel constructor serialise the four
 * fields in one fixed order, and CREATOR rebuilds instances from that stream.
 */
package id.solvario.poin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bank implements Parcelable {
    private int id;
    private String accountNumber;
    private String accountName;
    private String accountBank;

    public Bank(int id, String accountNumber, String accountName, String accountBank) {
        this.id = id;
        this.accountNumber = accountNumber;
        this.accountName = accountName;
        this.accountBank = accountBank;
    }

    public Bank() {    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountBank() {
        return accountBank;
    }

    public void setAccountBank(String accountBank) {
        this.accountBank = accountBank;
    }


    /**
     * Reads in the same order writeToParcel writes: the int id, then the number, name and bank
     * strings. Any change must be mirrored on both sides, or values land in the wrong fields.
     */
    protected Bank(Parcel in) {
        id = in.readInt();
        accountNumber = in.readString();
        accountName = in.readString();
        accountBank = in.readString();
    }

    /**
     * Android looks up this static field by name when unparcelling a Bank, so it must stay public
     * static final and be named CREATOR.
     */
    public static final Creator<Bank> CREATOR = new Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel in) {
            return new Bank(in);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(accountNumber);
        parcel.writeString(accountName);
        parcel.writeString(accountBank);
    }

}
