/*
 * Keeps the signed-in user's profile, avatar choices, counters and a top-three leaderboard cache
 * in memory, mirrored in the app's default SharedPreferences. init must run first: it loads each
 * field from its key, falls back to fixed defaults, and stores the editor that every setter uses.
 * Each setter updates its field, puts the same value under its key and commits. clearData wipes
 * that preferences file but leaves the fields in memory untouched.
 */
package id.solvario.poin.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class User {
    /**
     * Editor obtained in init. It stays null if init was never called or failed before reaching
     * it, and then every setter and clearData throw NullPointerException.
     */
    private SharedPreferences.Editor edt;
    private boolean isLogin;

    private String lastLocationLat;
    private String lastLocationLng;

    private String fullName;
    private String status;
    private String email;
    private String token;
    private String collectorStatus;
    private String birthDay;
    private String city;
    private String gender;
    private String community;
    private String phoneNumber;
    private String userUrl;
    private String country;
    private String totalCollected;
    private String totalCollectedPa;
    private String totalValidated;
    private String totalRejected;
    private boolean isVerified;

    /**
     * Avatar indices; the fallback for hairStyle in init depends on gender.
     */
    private int hairStyle;
    private int faceStyle;
    private int hairColor;
    private int faceColor;

    /**
     * Points and rank are strings, so this class never checks that they are numeric.
     */
    private String points;
    private String rank;
    private boolean isCancelAllowed;
    private boolean resendEmail;
    private int feedsCount;

    /**
     * Cached names and scores for places one to three, each under its own key and defaulting to an
     * empty string.
     */
    private String top1Name;
    private String top1Score;
    private String top2Name;
    private String top2Score;
    private String top3Name;
    private String top3Score;

    /**
     * Reads every field from the default preferences, using the literal fallback given for each
     * absent key. A failure partway, for example a ClassCastException when a key holds another
     * type, is caught and printed. The fields after that point keep Java defaults such as null, 0
     * or false.
     */
    public void init(Context context) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The editor comes from the same preferences object, so setters write to the file read
            // here.
            edt = pref.edit();
            // Absent strings come back as the text "empty", not null, so a check for a missing
            // name, token, phone, status or email must compare against that text.
            fullName = pref.getString("full_name", "empty");
            token = pref.getString("token", "empty");
            phoneNumber = pref.getString("phone", "empty");
            status = pref.getString("status", "empty");
            email = pref.getString("email", "empty");

            isLogin = pref.getBoolean("login", false);
            collectorStatus = pref.getString("collector_status", "poi");
            birthDay = pref.getString("birthday", "1970-01-01");
            city = pref.getString("city", "Jakarta");
            country = pref.getString("country", "Indonesia");
            // country is read first because it picks the fallback URL: Malaysia and Thailand get
            // their own base paths, and any other country gets the default one. A saved user_url
            // always wins. For example, country "Thailand" with no user_url key gives a path
            // ending in api-tha/.
            if (country.equals("Malaysia")) {
                userUrl = pref.getString("user_url", "https://backend.example/api-mys/");
            } else if (country.equals("Thailand")) {
                userUrl = pref.getString("user_url","https://backend.example/api-tha/");
            } else {
                userUrl = pref.getString("user_url", "https://backend.example/api/");
            }

            hairColor = pref.getInt("hair_color", 0);
            faceColor = pref.getInt("face_color", 0);
            faceStyle = pref.getInt("face_style", 2);

            // gender must be read before hair_style because the fallback depends on it: "Male"
            // gives 1, "Female" 7, and any other text 3. equals is case-sensitive, so "male" also
            // gets 3. A saved hair_style overrides all three.
            gender = pref.getString("gender", "Other");
            if (gender.equals("Male")) {
                hairStyle = pref.getInt("hair_style", 1);
            } else if (gender.equals("Female")) {
                hairStyle = pref.getInt("hair_style", 7);
            } else {
                hairStyle = pref.getInt("hair_style", 3);
            }

            community = pref.getString("community", "Poineer");
            totalCollected = pref.getString("tot_collected", "0");
            totalCollectedPa = pref.getString("tot_collected_pa", "0");
            totalValidated = pref.getString("tot_validated", "0");
            totalRejected = pref.getString("tot_rejected", "0");

            // Without a saved location, the pair falls back to the fixed latitude -6.908129 and
            // longitude 107.627894.
            lastLocationLat = pref.getString("last_lat", "-6.908129");
            lastLocationLng = pref.getString("last_lng", "107.627894");
            isVerified = pref.getBoolean("is_verified", false);
            points = pref.getString("user_points", "0");
            rank = pref.getString("user_rank", "0");
            // Unlike the other flags, resend_email falls back to true, so it stays on until
            // something stores false.
            isCancelAllowed = pref.getBoolean("cancel_redeem", false);
            resendEmail = pref.getBoolean("resend_email", true);
            feedsCount = pref.getInt("feeds_count", 0);

            top1Name = pref.getString("poin_top_1_name", "");
            top2Name = pref.getString("poin_top_2_name", "");
            top3Name = pref.getString("poin_top_3_name", "");

            top1Score = pref.getString("poin_top_1_score", "");
            top2Score = pref.getString("poin_top_2_score", "");
            top3Score = pref.getString("poin_top_3_score", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every key in the default preferences file, including keys this class never writes,
     * and commits at once. The fields in memory keep their old values until init runs again.
     */
    public void clearData() {
        edt.clear();
        edt.commit();
    }

    /**
     * Getters return only the in-memory copy; a change written by another User instance is not
     * seen until this one calls init again.
     */
    public String getTop1Name() {
        return top1Name;
    }

    /**
     * Every setter follows one order: update the field, put the value under its key, then call
     * commit(). commit() writes synchronously on the calling thread, so each setter call costs one
     * disk write.
     */
    public void setTop1Name(String top1Name) {
        this.top1Name = top1Name;
        edt.putString("poin_top_1_name", top1Name);
        edt.commit();
    }

    public String getTop2Name() {
        return top2Name;
    }

    public void setTop2Name(String top2Name) {
        this.top2Name = top2Name;
        edt.putString("poin_top_2_name", top2Name);
        edt.commit();
    }

    public String getTop3Name() {
        return top3Name;
    }

    public void setTop3Name(String top3Name) {
        this.top3Name = top3Name;
        edt.putString("poin_top_3_name", top3Name);
        edt.commit();
    }

    public String getTop1Score() {
        return top1Score;
    }

    /**
     * A place's name and score are committed separately, so each is saved even if the other setter
     * is never called.
     */
    public void setTop1Score(String top1Score) {
        this.top1Score = top1Score;
        edt.putString("poin_top_1_score", top1Score);
        edt.commit();
    }

    public String getTop2Score() {
        return top2Score;
    }

    public void setTop2Score(String top2Score) {
        this.top2Score = top2Score;
        edt.putString("poin_top_2_score", top2Score);
        edt.commit();
    }

    public String getTop3Score() {
        return top3Score;
    }

    public void setTop3Score(String top3Score) {
        this.top3Score = top3Score;
        edt.putString("poin_top_3_score", top3Score);
        edt.commit();
    }

    public int getFeedsCount() {
        return feedsCount;
    }

    public void setFeedsCount(int feedsCount) {
        this.feedsCount = feedsCount;
        edt.putInt("feeds_count", feedsCount);
        edt.commit();
    }

    public boolean isResendEmail() {
        return resendEmail;
    }

    public void setResendEmail(boolean resendEmail) {
        this.resendEmail = resendEmail;
        edt.putBoolean("resend_email", resendEmail);
        edt.commit();
    }

    public boolean isCancelAllowed() {
        return isCancelAllowed;
    }

    /**
     * Persisted under cancel_redeem; init falls back to false when that key is absent.
     */
    public void setCancelAllowed(boolean allowed) {
        isCancelAllowed = allowed;
        edt.putBoolean("cancel_redeem", allowed);
        edt.commit();
    }

    public int getHairStyle() {
        return hairStyle;
    }

    /**
     * Once saved, this replaces the gender-based fallback chosen in init, and setGender does not
     * reset it.
     */
    public void setHairStyle(int hairStyle) {
        this.hairStyle = hairStyle;
        edt.putInt("hair_style", hairStyle);
        edt.commit();
    }

    public int getFaceStyle() {
        return faceStyle;
    }

    public void setFaceStyle(int faceStyle) {
        this.faceStyle = faceStyle;
        edt.putInt("face_style", faceStyle);
        edt.commit();
    }

    public int getHairColor() {
        return hairColor;
    }

    public void setHairColor(int hairColor) {
        this.hairColor = hairColor;
        edt.putInt("hair_color", hairColor);
        edt.commit();
    }

    public int getFaceColor() {
        return faceColor;
    }

    public void setFaceColor(int faceColor) {
        this.faceColor = faceColor;
        edt.putInt("face_color", faceColor);
        edt.commit();
    }

    public String getRank() {
        return rank;
    }

    /**
     * Stored under user_rank as text, with "0" as the fallback in init.
     */
    public void setRank(String rank) {
        this.rank = rank;
        edt.putString("user_rank", rank);
        edt.commit();
    }

    public String getPoints() {
        return points;
    }

    /**
     * Any text is accepted and stored under user_points; no numeric check is made.
     */
    public void setPoints(String points) {
        this.points = points;
        edt.putString("user_points", points);
        edt.commit();
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
        edt.putBoolean("is_verified", verified);
        edt.commit();
    }

    public String getUserUrl() {
        return userUrl;
    }

    /**
     * Once stored, this value overrides the country-based fallback URL chosen in init.
     */
    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
        edt.putString("user_url", userUrl);
        edt.commit();
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * init reads this with the fallback false, so a fresh or cleared install starts logged out.
     */
    public void setLogin(boolean login) {
        isLogin = login;
        edt.putBoolean("login", login);
        edt.commit();
    }

    public String getLastLocationLat() {
        return lastLocationLat;
    }

    /**
     * Latitude and longitude are committed in separate calls, so each coordinate is saved on its
     * own.
     */
    public void setLastLocationLat(String lastLocationLat) {
        this.lastLocationLat = lastLocationLat;
        edt.putString("last_lat", lastLocationLat);
        edt.commit();
    }

    public String getLastLocationLng() {
        return lastLocationLng;
    }

    public void setLastLocationLng(String lastLocationLng) {
        this.lastLocationLng = lastLocationLng;
        edt.putString("last_lng", lastLocationLng);
        edt.commit();
    }

    public String getTotalCollectedPa() {
        return totalCollectedPa;
    }

    public void setTotalCollectedPa(String totalCollectedPa) {
        this.totalCollectedPa = totalCollectedPa;
        edt.putString("tot_collected_pa", totalCollectedPa);
        edt.commit();
    }

    public String getTotalCollected() {
        return totalCollected;
    }

    public void setTotalCollected(String totalCollected) {
        this.totalCollected = totalCollected;
        edt.putString("tot_collected", totalCollected);
        edt.commit();
    }

    public String getTotalValidated() {
        return totalValidated;
    }

    public void setTotalValidated(String totalValidated) {
        this.totalValidated = totalValidated;
        edt.putString("tot_validated", totalValidated);
        edt.commit();
    }

    public String getTotalRejected() {
        return totalRejected;
    }

    public void setTotalRejected(String totalRejected) {
        this.totalRejected = totalRejected;
        edt.putString("tot_rejected", totalRejected);
        edt.commit();
    }

    public String getCountry() {
        return country;
    }

    /**
     * Does not touch userUrl. The country only picks a fallback URL inside init, and only while no
     * user_url key is saved.
     */
    public void setCountry(String country) {
        this.country = country;
        edt.putString("country", country);
        edt.commit();
    }

    public String getToken() {
        return token;
    }

    /**
     * When this key is absent, init gives the text "empty", so callers see that text rather than
     * null before any token is set.
     */
    public void setToken(String token) {
        this.token = token;
        edt.putString("token", token);
        edt.commit();
    }


    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
        edt.putString("full_name", fullName);
        edt.commit();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
        edt.putString("status", status);
        edt.commit();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        edt.putString("email", email);
        edt.commit();
    }

    public String getCollectorStatus() {
        return collectorStatus;
    }

    public void setCollectorStatus(String collectorStatus) {
        this.collectorStatus = collectorStatus;
        edt.putString("collector_status", collectorStatus);
        edt.commit();
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
        edt.putString("birthday", birthDay);
        edt.commit();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
        edt.putString("city", city);
        edt.commit();
    }

    public String getGender() {
        return gender;
    }

    /**
     * Changing gender does not change hairStyle; the gender-based fallback only applies in init
     * while no hair_style key exists.
     */
    public void setGender(String gender) {
        this.gender = gender;
        edt.putString("gender", gender);
        edt.commit();
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
        edt.putString("community", community);
        edt.commit();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        edt.putString("phone", phoneNumber);
        edt.commit();
    }
}
