/*
 * Carries one history row between components, and also holds the persisted paging state of the
 * history list. The eleven row fields travel through writeToParcel and the Parcel constructor in
 * matching order. page, totalPage and totalData are read from the default SharedPreferences by
 * init and written back by each of their setters. Objects made by either constructor have no
 * editor, so until init runs their paging setters change memory only. statusTab and statusTabPaPoi
 * are neither persisted nor parceled.
 */
package id.solvario.poin.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

/**
 * One history row, passed between components as a Parcelable. The same class also holds the
 * history paging state: page, totalPage and totalData are loaded by init and committed on set,
 * like User. Row setters never touch the preferences.
 */
public class HistoryItem implements Parcelable {
    /**
     * Created by init. While it is null, the three paging setters skip persisting.
     */
    private SharedPreferences.Editor edt;

    private String id;
    private String name;
    private String category;
    private String lat;
    private String lng;
    private String comment;
    private String time;
    private String address;
    private String photo;
    private String statusCollector;
    private String number;

    /**
     * Starts at "1" so a page is defined before init. init then replaces it with the stored value,
     * or with "1" again.
     */
    private String page = "1";
    private int totalPage;
    private int totalData;
    private String statusTab;
    private String statusTabPaPoi;

    public HistoryItem() {
    }

    /**
     * Must run before the paging setters persist anything. It reads the stored values with
     * defaults of "1", 0 and 0, so a fresh install gives page "1" and totalPage 0.
     */
    public void init(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        edt = pref.edit();
        page = pref.getString("history_page", "1");
        totalPage = pref.getInt("history_total_page", 0);
        totalData = pref.getInt("history_total_data", 0);
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        // The field changes first. commit writes synchronously, so the next init anywhere in the
        // app sees the new page.
        this.page = page;
        if (edt != null) {
            edt.putString("history_page", page);
            edt.commit();
        }
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        if (edt != null) {
            edt.putInt("history_total_page", totalPage);
            edt.commit();
        }
    }

    public int getTotalData() {
        return totalData;
    }

    public void setTotalData(int totalData) {
        this.totalData = totalData;
        if (edt != null) {
            edt.putInt("history_total_data", totalData);
            edt.commit();
        }
    }

    public String getStatusTab() {
        return statusTab;
    }

    /**
     * Tab status lives only in this object. It is lost when the object is recreated and is not
     * written to the parcel.
     */
    public void setStatusTab(String statusTab) {
        this.statusTab = statusTab;
    }

    public String getStatusTabPaPoi() {
        return statusTabPaPoi;
    }

    public void setStatusTabPaPoi(String statusTabPaPoi) {
        this.statusTabPaPoi = statusTabPaPoi;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getStatusCollector() {
        return statusCollector;
    }

    public void setStatusCollector(String statusCollector) {
        this.statusCollector = statusCollector;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parceled, so the flags are 0.
        return 0;
    }

    /**
     * Only the row fields are written. Paging state and tab status are left out, so a received
     * copy has page "1", zero totals and null tabs.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order as the Parcel constructor below.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(category);
        parcel.writeString(lat);
        parcel.writeString(lng);
        parcel.writeString(comment);
        parcel.writeString(time);
        parcel.writeString(address);
        parcel.writeString(photo);
        parcel.writeString(statusCollector);
        parcel.writeString(number);
    }

    /**
     * Field initializers still run here, which is why page comes back as "1". edt stays null, so
     * paging setters on the copy do not persist.
     */
    protected HistoryItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        category = in.readString();
        lat = in.readString();
        lng = in.readString();
        comment = in.readString();
        time = in.readString();
        address = in.readString();
        photo = in.readString();
        statusCollector = in.readString();
        number = in.readString();
    }

    /**
     * Android uses this to rebuild items from a Parcel, one at a time, or as arrays for parceled
     * lists.
     */
    public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };
}
