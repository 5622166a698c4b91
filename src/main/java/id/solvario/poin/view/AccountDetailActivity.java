/*
 * Shows one of three cards in a single screen: profile settings, feedback reporting, or redeeming
 * points to a bank account. onCreate reads the launching intent and chooses the card, and every
 * button and picker field sends its clicks to the one onClick switch. The profile card validates
 * its fields, sends an edit request for each changed field, and returns the new name, gender,
 * community and avatar to the caller through the result intent. The redeem card converts points to
 * money as the user types and saves the bank account in a local database. It then hands off to a
 * confirmation popup. Saved accounts are loaded in the background and come back through the
 * LoadBankCallback methods.
 */
package id.solvario.poin.view;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.android.volley.RequestQueue;

import id.solvario.poin.R;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.MappingHelper;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.adapter.BankAdapter;
import id.solvario.poin.brain.callback.CheckServerAsyncResponse;
import id.solvario.poin.brain.callback.LoadBankCallback;
import id.solvario.poin.brain.db.BankHelper;
import id.solvario.poin.brain.db.DatabaseContract;
import id.solvario.poin.model.Bank;
import id.solvario.poin.model.RedeemItem;
import id.solvario.poin.model.User;
import id.solvario.poin.view.fragments.DatePickerFragment;
import id.solvario.poin.view.popup.PopUp;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as its own click listener, date listener and bank-load callback. The two menu flags
 * together decide what the back action does.
 */
public class AccountDetailActivity extends AppCompatActivity implements View.OnClickListener, DatePickerFragment.DialogDateListener, LoadBankCallback {
    final String DATE_PICKER_TAG = "DatePicker";
    private CardView cardEdit, cardReport, cardRedeem;
    private ImageButton btnCancelEditTop, btnBankHistory;
    private Button btnSave, btnSendBug, btnLogOut,
            btnReportBug, btnRedeem, btnCancelRedeem, btnEmergency, btnUrgencySlightly, btnUrgencyMedium, btnUrgencyHighly;
    private EditText edtFullName, edtPhoneNumber, edtEmail, edtPass, edtNewPass, edtReport, edtGender, edtBirthDate, edtCountry, edtCommunity;
    private EditText edtPointsRedeem, edtMoneyRedeem, edtAccountBank, edtAccountNumber, edtAccountName;
    private Spinner dropdown;
    private TextView txtBar;
    private TextView txtUrgencySlightly, txtUrgencyMedium, txtUrgencyHighly;
    private ImageView imgUrgencySlightly, imgUrgencyMedium, imgUrgencyHighly;
    private ProgressBar progressBar, progressBarFeedback;
    /**
     * Starts empty and is filled by init in onCreate. The prefilled fields, the country-based
     * rules and the change checks in the save step all read from it.
     */
    private User userData = new User();
    private RequestQueue requestQueue;
    private Helper helper;
    private BankHelper bankHelper;
    private RedeemItem redeemItem;
    private BankAdapter adapter;
    /**
     * True when back should leave the screen. It is false only after the report button opens the
     * feedback card from settings, so back then returns to settings.
     */
    private boolean isEditMenu = true;
    /**
     * Set only when a redeem item arrived in the intent. While it is true, back shows a cancel
     * popup instead of leaving.
     */
    private boolean isRedeemMenu = false;
    private TextView txtRedeemPoint;
    /**
     * The redeem minimum for Indonesia. Thailand and Malaysia use double this value, 4000.
     */
    private int minPointsRedeem = 2000;
    /**
     * Empty until one of the three urgency buttons is pressed. Sending feedback is refused while
     * it is still empty.
     */
    private String urgency = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        // Uses the shared request queue. The Helper built on it and the profile edit requests all
        // use this same queue.
        requestQueue = MySingleton.getInstance(AccountDetailActivity.this).getRequestQueue();
        // Must run before any field below is prefilled, because the getters read the data that
        // init loads.
        userData.init(AccountDetailActivity.this);
        helper = new Helper(requestQueue);
        progressBar = findViewById(R.id.progressBar);
        // Stays hidden until the emergency check is running. While the check runs it takes the
        // emergency button's place.
        progressBar.setVisibility(View.GONE);
        progressBarFeedback = findViewById(R.id.progressBarFeedback);
        txtBar = findViewById(R.id.textBar);
        txtRedeemPoint = findViewById(R.id.text_redeem_points);

        txtUrgencySlightly = findViewById(R.id.txt_slightly);
        txtUrgencyMedium = findViewById(R.id.txt_medium);
        txtUrgencyHighly = findViewById(R.id.txt_highly);

        btnCancelEditTop = findViewById(R.id.img_back);
        btnCancelEditTop.setOnClickListener(this);
        btnSave = findViewById(R.id.btn_save_profile);
        btnSave.setOnClickListener(this);
        btnSendBug = findViewById(R.id.btn_send_bug);
        btnSendBug.setOnClickListener(this);
        btnLogOut = findViewById(R.id.button_log_out);
        btnLogOut.setOnClickListener(this);
        btnReportBug = findViewById(R.id.button_report_bug);
        btnReportBug.setOnClickListener(this);
        btnRedeem = findViewById(R.id.btn_redeem);
        btnRedeem.setOnClickListener(this);
        btnCancelRedeem = findViewById(R.id.btn_back);
        btnCancelRedeem.setOnClickListener(this);
        btnBankHistory = findViewById(R.id.btn_bank_history);
        btnBankHistory.setOnClickListener(this);
        btnEmergency = findViewById(R.id.button_emergency);
        btnEmergency.setOnClickListener(this);
        btnEmergency.setVisibility(View.VISIBLE);
        btnUrgencyHighly = findViewById(R.id.btn_urgency_highly);
        btnUrgencyHighly.setOnClickListener(this);
        btnUrgencyMedium = findViewById(R.id.btn_urgency_medium);
        btnUrgencyMedium.setOnClickListener(this);
        btnUrgencySlightly = findViewById(R.id.btn_urgency_slightly);
        // The three urgency buttons act like a radio group. Each click restyles all three and sets
        // urgency.
        btnUrgencySlightly.setOnClickListener(this);

        dropdown = findViewById(R.id.spinner_feedback);
        // The feedback categories come from a string array resource. The selected item's text is
        // sent as the category.
        String[] items = getResources().getStringArray(R.array.feedback_type);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, items);
        dropdown.setAdapter(spinnerAdapter);

        imgUrgencySlightly = findViewById(R.id.img_slightly);
        imgUrgencyMedium = findViewById(R.id.img_medium);
        imgUrgencyHighly = findViewById(R.id.img_highly);

        cardEdit = findViewById(R.id.card_edit);
        cardReport = findViewById(R.id.card_report);
        cardRedeem = findViewById(R.id.card_redeem);
        edtFullName = findViewById(R.id.profile_name);
        // Each profile field starts with the stored value. The save step later compares the
        // trimmed text against these same stored values.
        edtFullName.setText(userData.getFullName());
        edtGender = findViewById(R.id.profile_gender);
        edtGender.setText(userData.getGender());
        // Gender, birth date, country and community are handled in onClick, which opens a picker
        // popup or a date dialog that writes into the field.
        edtGender.setOnClickListener(this);
        edtBirthDate = findViewById(R.id.profile_birth_date);
        edtBirthDate.setText(userData.getBirthDay());
        edtBirthDate.setOnClickListener(this);
        edtCountry = findViewById(R.id.profile_country);
        edtCountry.setText(userData.getCountry());
        edtCountry.setOnClickListener(this);
        edtCommunity = findViewById(R.id.profile_community);
        edtCommunity.setText(userData.getCommunity());
        edtCommunity.setOnClickListener(this);
        edtPhoneNumber = findViewById(R.id.profile_phone);
        edtPhoneNumber.setText(userData.getPhoneNumber());
        edtEmail = findViewById(R.id.profile_email);
        edtEmail.setText(userData.getEmail());
        // The password fields start empty. A password change is sent only when both of them are
        // filled.
        edtPass = findViewById(R.id.profile_pass);
        edtNewPass = findViewById(R.id.new_profile_pass);
        edtReport = findViewById(R.id.report_edit_text);
        edtPointsRedeem = findViewById(R.id.edit_text_points_redeem);
        edtMoneyRedeem = findViewById(R.id.edit_text_money_redeem);
        edtAccountBank = findViewById(R.id.edit_text_bank_name);
        edtAccountName = findViewById(R.id.edit_text_bank_account_name);
        edtAccountNumber = findViewById(R.id.edit_text_bank_account_number);


        // bank
        adapter = new BankAdapter(this);
        // Opened here and closed in onDestroy. The background load and the redeem duplicate check
        // both depend on it being open.
        bankHelper = BankHelper.getInstance(getApplicationContext());
        bankHelper.open();


        // The redeem extra wins over the edit extra. With neither extra present, no menu method
        // runs, so the cards keep their layout visibility.
        String source = getIntent().getStringExtra("edit");
        redeemItem = getIntent().getParcelableExtra("redeem");
        isEditMenu = true;
        if (redeemItem == null) {
            if (source != null) {
                isRedeemMenu = false;
                // Any value other than "edit" opens the feedback card. isEditMenu stays true, so
                // back from there leaves the screen.
                if (source.equals("edit")) {
                    openEditAccountMenu();
                } else {
                    openReportErrorMenu();
                }
            }
        } else {
            openRedeemMenu();
            isRedeemMenu = true;
        }

        // Loads the saved bank accounts in every mode. The history button stays hidden until
        // postExecute finds at least one account.
        new LoadBankAsync(bankHelper, this).execute();

    }

    @Override
    public void onClick(View v) {
        // A new popup helper is made on every click, but only the country, community and gender
        // cases use it.
        PopUp popUp = new PopUp(AccountDetailActivity.this);
        switch (v.getId()) {
            case R.id.btn_bank_history:
                // Gives the adapter the three account fields, so picking a saved account can fill
                // them.
                adapter.bankHistoryPopUp(AccountDetailActivity.this, adapter, edtAccountName, edtAccountNumber, edtAccountBank);
                break;
            case R.id.btn_redeem:
                // Each blank field gets its own error mark, so the user sees every missing field
                // at once, not just the first.
                if (edtPointsRedeem.getText().toString().isEmpty()) {
                    edtPointsRedeem.setError("Field can not be blank");
                }
                if (edtAccountNumber.getText().toString().isEmpty()) {
                    edtAccountNumber.setError("Field can not be blank");
                }
                if (edtAccountName.getText().toString().isEmpty()) {
                    edtAccountName.setError("Field can not be blank");
                }
                if (edtAccountBank.getText().toString().isEmpty()) {
                    edtAccountBank.setError("Field can not be blank");
                }
                // Indonesian users must have all four fields filled to reach the amount checks.
                // For any country other than Indonesia, Thailand or Malaysia, neither branch runs,
                // and the click does nothing beyond the blank-field marks.
                if (!edtPointsRedeem.getText().toString().isEmpty() &&
                        !edtAccountBank.getText().toString().isEmpty() &&
                        !edtAccountName.getText().toString().isEmpty() &&
                        !edtAccountNumber.getText().toString().isEmpty() &&
                        userData.getCountry().equals("Indonesia")) {
                    // "> minPointsRedeem - 1" means at least 2000. Checks run in order: minimum,
                    // then multiple of 10, then the available balance. For example, 2005 fails on
                    // the multiple of 10, and 2010 passes only if redeemItem holds at least 2010
                    // points. The layout caps the field at nine digits, so the text fits an int.
                    if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) > minPointsRedeem - 1) {
                        if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) % 10 == 0) {
                            if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) <= redeemItem.getRedeemPoints()) {
                                requestRedeem();
                            } else {
                                edtPointsRedeem.setError("Must be below your redeem points");
                            }
                        } else {
                            edtPointsRedeem.setError("Must be a multiple of 10");
                        }
                    } else {
                        edtPointsRedeem.setError("Must be " + minPointsRedeem + " Points or above");
                    }
                } else if (!edtPointsRedeem.getText().toString().isEmpty() &&
                        !edtAccountBank.getText().toString().isEmpty() &&
                        !edtAccountName.getText().toString().isEmpty() &&
                        !edtAccountNumber.getText().toString().isEmpty() &&
                        (userData.getCountry().equals("Thailand") || userData.getCountry().equals("Malaysia"))
                        ) {
                    // (minPointsRedeem * 2) - 1 is 3999, so Thailand and Malaysia need at least
                    // 4000. For example, 3990 fails the minimum, and 4010 goes on to the
                    // multiple-of-ten and balance checks.
                    if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) > (minPointsRedeem * 2) - 1) {
                        if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) % 10 == 0) {
                            if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) <= redeemItem.getRedeemPoints()) {
                                requestRedeem();
                            } else {
                                edtPointsRedeem.setError("Must be below your redeem points");
                            }
                        } else {
                            edtPointsRedeem.setError("Must be a multiple of 10");
                        }
                    } else {
                        edtPointsRedeem.setError("Must be " + (minPointsRedeem * 2) + " Points or above");
                    }
                }
                break;
            case R.id.btn_back:
                // The text back button and the top image both go through onBackPressed, so they
                // get the same redeem and menu handling.
                onBackPressed();
                break;
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.button_emergency:
                // Hides the button while the check runs so it cannot be pressed twice. The
                // callback shows it again.
                btnEmergency.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                helper.checkServer(userData.getToken(), AccountDetailActivity.this, new CheckServerAsyncResponse() {
                    @Override
                    public void finishCheckServer(boolean isNeeded) {
                        btnEmergency.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // The confirmation popup is shown only when the server answers false. A
                        // true answer gives a warning toast instead.
                        if (!isNeeded) {
                            PopUp popUp = new PopUp(AccountDetailActivity.this);
                            popUp.emergencyConfirmationPopUp(AccountDetailActivity.this);
                        } else if (isNeeded) {
                            helper.customToast(AccountDetailActivity.this, R.drawable.ic_toast_warning, "You are not required \nto use emergency feature.");
                        }
                    }
                });
                break;
            case R.id.button_log_out:
                logOut();
                break;
            case R.id.profile_birth_date:
                // The picked date comes back through onDialogDateSet, which writes it into the
                // birth date field.
                DialogFragment datePicker = new DatePickerFragment();
                datePicker.show(getSupportFragmentManager(), DATE_PICKER_TAG);
                break;
            case R.id.profile_country:
                popUp.selectCountryPopUp(edtCountry);
                break;
            case R.id.profile_community:
                popUp.selectCommunityPopUp(edtCommunity);
                break;
            case R.id.profile_gender:
                popUp.selectGenderProfilePopUp(edtGender);
                break;
            case R.id.button_report_bug:
                // Clearing isEditMenu makes the next back return to settings, not close the
                // screen.
                isEditMenu = false;
                openReportErrorMenu();
                break;
            case R.id.btn_send_bug:
                // The text must not be empty and an urgency must be chosen, in that order. Only
                // then does Helper send the feedback, with this activity passed both as context
                // and as host, plus the button and progress bar it controls.
                String feedback = edtReport.getText().toString();
                String category = dropdown.getSelectedItem().toString();
                if (TextUtils.isEmpty(feedback)) {
                    helper.customToast(this, R.drawable.ic_toast_warning, "Field can not be blank");
                } else if (urgency.equals("")) {
                    helper.customToast(this, R.drawable.ic_toast_warning, "Please choose urgency category");
                } else {
                    helper.sendFeedback(feedback, urgency, category, userData.getToken(), this, this, btnSendBug, progressBarFeedback);
                }
                break;
            case R.id.btn_save_profile:
                // Every value is trimmed, so text that is only spaces counts as blank below.
                String fullName = edtFullName.getText().toString().trim();
                String phoneNumber = edtPhoneNumber.getText().toString().trim();
                String email = edtEmail.getText().toString().trim();
                // The passwords start empty and are filled only if both password fields have text.
                // Any request sent before that point carries empty passwords.
                String password = "";
                String newPassword = "";
                String gender = edtGender.getText().toString().trim();
                String birthDay = edtBirthDate.getText().toString().trim();
                String country = edtCountry.getText().toString().trim();
                String community = edtCommunity.getText().toString().trim();

                // Checks stop at the first blank field and return without sending anything or
                // finishing the screen.
                if (TextUtils.isEmpty(fullName)) {
                    edtFullName.setError("Field can not be blank");
                    return;
                }
                if (TextUtils.isEmpty(phoneNumber)) {
                    edtPhoneNumber.setError("Field can not be blank");
                    return;
                }
                if (TextUtils.isEmpty(email)) {
                    edtEmail.setError("Field can not be blank");
                    return;
                }
                if (TextUtils.isEmpty(birthDay)) {
                    edtBirthDate.setError("Field can not be blank");
                    return;
                }
                if (TextUtils.isEmpty(gender)) {
                    edtGender.setError("Field can not be blank");
                    return;
                }
                if (TextUtils.isEmpty(community)) {
                    edtCommunity.setError("Field can not be blank");
                    return;
                }
                if (TextUtils.isEmpty(country)) {
                    edtCountry.setError("Field can not be blank");
                    return;
                }
                // One edit request goes out for each changed field, each carrying the full set of
                // current values. Changing name and email, for example, sends two requests.
                if (!edtFullName.getText().toString().isEmpty()) {
                    if (!fullName.equals(userData.getFullName())) {
                        helper.editProfileRequest(fullName, phoneNumber, email, password, newPassword, "", userData.getCity(), country, gender, birthDay, community, "", AccountDetailActivity.this, requestQueue);
                    }
                }

                if (!edtPhoneNumber.getText().toString().isEmpty()) {
                    if (!phoneNumber.equals(userData.getPhoneNumber())) {
                        helper.editProfileRequest(fullName, phoneNumber, email, password, newPassword, "", userData.getCity(), country, gender, birthDay, community, "", AccountDetailActivity.this, requestQueue);
                    }
                }
                if (!edtEmail.getText().toString().isEmpty()) {
                    if (!email.equals(userData.getEmail())) {
                        helper.editProfileRequest(fullName, phoneNumber, email, password, newPassword, "", userData.getCity(), country, gender, birthDay, community, "", AccountDetailActivity.this, requestQueue);
                    }
                }
                // A password change sends a request even if no other field changed. Requests made
                // after this point also carry both passwords.
                if (!edtPass.getText().toString().isEmpty() && !edtNewPass.getText().toString().isEmpty()) {
                    password = edtPass.getText().toString().trim();
                    newPassword = edtNewPass.getText().toString().trim();
                    helper.editProfileRequest(fullName, phoneNumber, email, password, newPassword, "", userData.getCity(), country, gender, birthDay, community, "", AccountDetailActivity.this, requestQueue);
                }
                if (!edtGender.getText().toString().isEmpty()) {
                    if (!gender.equals(userData.getGender())) {
                        helper.editProfileRequest(fullName, phoneNumber, email, password, newPassword, "", userData.getCity(), country, gender, birthDay, community, "", AccountDetailActivity.this, requestQueue);
                    }
                }
                if (!edtBirthDate.getText().toString().isEmpty()) {
                    if (!birthDay.equals(userData.getBirthDay())) {
                        helper.editProfileRequest(fullName, phoneNumber, email, password, newPassword, "", userData.getCity(), country, gender, birthDay, community, "", AccountDetailActivity.this, requestQueue);
                    }
                }
                if (!edtCommunity.getText().toString().isEmpty()) {
                    if (!community.equals(userData.getCommunity())) {
                        helper.editProfileRequest(fullName, phoneNumber, email, password, newPassword, "", userData.getCity(), country, gender, birthDay, community, "", AccountDetailActivity.this, requestQueue);
                    }
                }
                if (!edtCountry.getText().toString().isEmpty()) {
                    if (!country.equals(userData.getCountry())) {
                        helper.editProfileRequest(fullName, phoneNumber, email, password, newPassword, "", userData.getCity(), country, gender, birthDay, community, "", AccountDetailActivity.this, requestQueue);
                    }
                }

                // The caller gets the trimmed name, gender and community as extras, plus a
                // four-entry avatar list.
                Intent data = new Intent();
                data.putExtra("full_name", edtFullName.getText().toString().trim());
                data.putExtra("gender", edtGender.getText().toString().trim());
                data.putExtra("community", edtCommunity.getText().toString().trim());

                // The list order is hair style, hair color, face style, face color.
                ArrayList<Integer> avatarSet = new ArrayList<>();
                // A changed gender resets the avatar to that gender's default: Male gives 1,0,2,0,
                // Female gives 7,0,2,0, and Other gives 3,0,2,0. Any other text keeps the current
                // avatar values.
                if (!userData.getGender().equals(edtGender.getText().toString().trim())) {
                    userData.setGender(edtGender.getText().toString().trim());
                    if (edtGender.getText().toString().trim().equals("Male")) {
                        userData.setHairStyle(1);
                        userData.setHairColor(0);
                        userData.setFaceStyle(2);
                        userData.setFaceColor(0);
                        avatarSet.add(0, 1);
                        avatarSet.add(1, 0);
                        avatarSet.add(2, 2);
                        avatarSet.add(3, 0);
                        data.putExtra("avatar", avatarSet);
                    } else if (edtGender.getText().toString().trim().equals("Female")) {
                        userData.setHairStyle(7);
                        userData.setHairColor(0);
                        userData.setFaceStyle(2);
                        userData.setFaceColor(0);
                        avatarSet.add(0, 7);
                        avatarSet.add(1, 0);
                        avatarSet.add(2, 2);
                        avatarSet.add(3, 0);
                        data.putExtra("avatar", avatarSet);
                    } else if (edtGender.getText().toString().trim().equals("Other")) {
                        userData.setHairStyle(3);
                        userData.setHairColor(0);
                        userData.setFaceStyle(2);
                        userData.setFaceColor(0);
                        avatarSet.add(0, 3);
                        avatarSet.add(1, 0);
                        avatarSet.add(2, 2);
                        avatarSet.add(3, 0);
                        data.putExtra("avatar", avatarSet);
                    } else {
                        avatarSet.add(0, userData.getHairStyle());
                        avatarSet.add(1, userData.getHairColor());
                        avatarSet.add(2, userData.getFaceStyle());
                        avatarSet.add(3, userData.getFaceColor());
                        data.putExtra("avatar", avatarSet);
                    }
                } else {
                    // An unchanged gender returns the stored avatar as it is.
                    avatarSet.add(0, userData.getHairStyle());
                    avatarSet.add(1, userData.getHairColor());
                    avatarSet.add(2, userData.getFaceStyle());
                    avatarSet.add(3, userData.getFaceColor());
                    data.putExtra("avatar", avatarSet);
                }
                // Finishes right after the requests are queued. The result does not wait for the
                // server to answer.
                setResult(RESULT_OK, data);
                finish();
                break;
            // Fills the chosen button and greys the other two, and sets the matching icon and text
            // colors. The three cases differ only in which button is chosen and in the urgency
            // word they store.
            case R.id.btn_urgency_slightly:
                btnUrgencySlightly.setBackground(getResources().getDrawable(R.drawable.button_fill));
                btnUrgencyMedium.setBackground(getResources().getDrawable(R.drawable.button_not_fill_gray));
                btnUrgencyHighly.setBackground(getResources().getDrawable(R.drawable.button_not_fill_gray));

                imgUrgencySlightly.setColorFilter(getResources().getColor(R.color.white));
                imgUrgencyMedium.setColorFilter(getResources().getColor(R.color.colorPrimary));
                imgUrgencyHighly.setColorFilter(getResources().getColor(R.color.colorPrimary));

                txtUrgencySlightly.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtUrgencyMedium.setTextColor(getResources().getColor(R.color.grey_dark));
                txtUrgencyHighly.setTextColor(getResources().getColor(R.color.grey_dark));
                urgency = "Slightly";
                break;
            case R.id.btn_urgency_medium:
                btnUrgencyMedium.setBackground(getResources().getDrawable(R.drawable.button_fill));
                btnUrgencySlightly.setBackground(getResources().getDrawable(R.drawable.button_not_fill_gray));
                btnUrgencyHighly.setBackground(getResources().getDrawable(R.drawable.button_not_fill_gray));

                imgUrgencySlightly.setColorFilter(getResources().getColor(R.color.colorPrimary));
                imgUrgencyMedium.setColorFilter(getResources().getColor(R.color.white));
                imgUrgencyHighly.setColorFilter(getResources().getColor(R.color.colorPrimary));

                txtUrgencySlightly.setTextColor(getResources().getColor(R.color.grey_dark));
                txtUrgencyMedium.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtUrgencyHighly.setTextColor(getResources().getColor(R.color.grey_dark));
                urgency = "Medium";
                break;
            case R.id.btn_urgency_highly:
                btnUrgencyHighly.setBackground(getResources().getDrawable(R.drawable.button_fill));
                btnUrgencySlightly.setBackground(getResources().getDrawable(R.drawable.button_not_fill_gray));
                btnUrgencyMedium.setBackground(getResources().getDrawable(R.drawable.button_not_fill_gray));

                imgUrgencySlightly.setColorFilter(getResources().getColor(R.color.colorPrimary));
                imgUrgencyMedium.setColorFilter(getResources().getColor(R.color.colorPrimary));
                imgUrgencyHighly.setColorFilter(getResources().getColor(R.color.white));

                txtUrgencySlightly.setTextColor(getResources().getColor(R.color.grey_dark));
                txtUrgencyMedium.setTextColor(getResources().getColor(R.color.grey_dark));
                txtUrgencyHighly.setTextColor(getResources().getColor(R.color.colorPrimary));
                urgency = "Highly";
                break;
        }
    }

    /**
     * Reached only after the amount checks pass. It reads the four redeem fields and checks
     * whether the account number is already saved. If not, it inserts the account and then opens
     * the confirmation popup with the points, the money, and a three-line account summary.
     */
    public void requestRedeem() {
        String name = edtAccountName.getText().toString().trim();
        String num = edtAccountNumber.getText().toString().trim();
        String bank = edtAccountBank.getText().toString().trim();
        String redeemPoint = edtPointsRedeem.getText().toString().trim();
        String redeemMoney = edtMoneyRedeem.getText().toString().trim();

        // Strips the ".0 CUR" suffix the text watcher adds, so "1000.0 THB" becomes "1000". If the
        // float has a fraction, such as "1000.5 THB", the pattern does not match and the whole
        // text is kept.
        if (userData.getCountry().equals("Thailand")) {
            redeemMoney = edtMoneyRedeem.getText().toString().trim().split("\\.0 THB")[0];
        } else if (userData.getCountry().equals("Malaysia")) {
            redeemMoney = edtMoneyRedeem.getText().toString().trim().split("\\.0 MYR")[0];
        } else {
            redeemMoney = edtMoneyRedeem.getText().toString().trim().split("\\.0 IDR")[0];
        }

        Bank bank1 = new Bank();
        BankHelper bankDbHelper = BankHelper.getInstance(getApplicationContext());
        bank1.setAccountName(name);
        bank1.setAccountNumber(num);
        bank1.setAccountBank(bank);

        ContentValues values = new ContentValues();
        values.put(DatabaseContract.BankColumns.ACCOUNT_NAME, name);
        values.put(DatabaseContract.BankColumns.ACCOUNT_NUMBER, num);
        values.put(DatabaseContract.BankColumns.ACCOUNT_BANK, bank);

        // An account number that is already stored skips the insert and goes straight to
        // confirmation.
        if (bankDbHelper.isRecordExistInDatabase(num)) {
            PopUp popUp = new PopUp(this);
            popUp.confirmationRedeemPopUp(this, redeemPoint, redeemMoney, name + "\n" + bank + "\n" + num, num, name, bank, requestQueue);
        } else {
            // The popup opens only when the insert returns a positive row id. Any other result
            // shows nothing.
            long result = bankDbHelper.insert(values);
            if (result > 0) {
                bank1.setId((int) result);
                PopUp popUp = new PopUp(AccountDetailActivity.this);
                popUp.confirmationRedeemPopUp(AccountDetailActivity.this, redeemPoint, redeemMoney, name + "\n" + bank + "\n" + num, num, name, bank, requestQueue);
            }
        }
    }


    /**
     * The only place that sets isEditMenu back to true, so back from settings leaves the screen.
     */
    private void openEditAccountMenu() {
        txtBar.setText("Settings");
        isEditMenu = true;
        cardReport.setVisibility(View.GONE);
        cardEdit.setVisibility(View.VISIBLE);
        cardRedeem.setVisibility(View.GONE);
    }

    /**
     * Leaves isEditMenu unchanged. The caller decides whether back should return to settings.
     */
    private void openReportErrorMenu() {
        txtBar.setText("Feedback");
        cardReport.setVisibility(View.VISIBLE);
        cardEdit.setVisibility(View.GONE);
        cardRedeem.setVisibility(View.GONE);
    }

    /**
     * Requires redeemItem to be non-null. onCreate calls this only when the redeem extra is
     * present.
     */
    private void openRedeemMenu() {
        txtBar.setText("Redeem");
        cardReport.setVisibility(View.GONE);
        cardEdit.setVisibility(View.GONE);
        cardRedeem.setVisibility(View.VISIBLE);
        // Read once here. The watcher closes over these copies, so they must be effectively final.
        int redeemPoints = redeemItem.getRedeemPoints();
        float multiplier = redeemItem.getRedeemMultiplier();

        // All three callbacks recompute the money field and the point errors from the current
        // text. beforeTextChanged still sees the old text, and afterTextChanged runs last, so its
        // output is what stays on screen.
        edtPointsRedeem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!edtPointsRedeem.getText().toString().isEmpty()) {
                    // Points times multiplier, as a float. For example, with a multiplier of 0.5,
                    // 2000 points gives 1000.0, shown as "1000.0 IDR". String.valueOf is passed to
                    // MessageFormat, so no grouping separators are added. The field takes digits
                    // only, at most nine, so Integer.parseInt always succeeds.
                    float result = (multiplier * Integer.parseInt(edtPointsRedeem.getText().toString().trim()));
                    if (userData.getCountry().equals("Thailand")) {
                        edtMoneyRedeem.setText(MessageFormat.format("{0} THB", String.valueOf(result)));
                    } else if (userData.getCountry().equals("Malaysia")) {
                        edtMoneyRedeem.setText(MessageFormat.format("{0} MYR", String.valueOf(result)));
                    } else {
                        edtMoneyRedeem.setText(MessageFormat.format("{0} IDR", String.valueOf(result)));
                    }
                    // Same rules as the redeem click, checked in the same order: minimum, then
                    // multiple of ten, then balance. Countries other than the three named get no
                    // error.
                    if (userData.getCountry().equals("Indonesia")) {
                        if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) < minPointsRedeem) {
                            edtPointsRedeem.setError("Must be " + minPointsRedeem + " Points or above");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) % 10 != 0) {
                            edtPointsRedeem.setError("Must be a multiple of 10");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) > redeemItem.getRedeemPoints()) {
                            edtPointsRedeem.setError("Must be below your redeem points");
                        }
                    } else if (userData.getCountry().equals("Malaysia") || userData.getCountry().equals("Thailand")) {
                        if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) < (minPointsRedeem * 2)) {
                            edtPointsRedeem.setError("Must be " + (minPointsRedeem * 2) + " Points or above");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) % 10 != 0) {
                            edtPointsRedeem.setError("Must be a multiple of 10");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) > redeemItem.getRedeemPoints()) {
                            edtPointsRedeem.setError("Must be below your redeem points");
                        }
                    }
                } else {
                    edtMoneyRedeem.setText("");
                }
            }

            // Runs between the other two callbacks with the new text. Its money text is replaced
            // when afterTextChanged runs.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!edtPointsRedeem.getText().toString().isEmpty()) {
                    float result = (multiplier * Integer.parseInt(edtPointsRedeem.getText().toString().trim()));
                    if (userData.getCountry().equals("Thailand")) {
                        edtMoneyRedeem.setText(MessageFormat.format("{0} MYR", String.valueOf(result)));
                    } else if (userData.getCountry().equals("Malaysia")) {
                        edtMoneyRedeem.setText(MessageFormat.format("{0} MYR", String.valueOf(result)));
                    } else {
                        edtMoneyRedeem.setText(MessageFormat.format("{0} IDR", String.valueOf(result)));
                    }
                    if (userData.getCountry().equals("Indonesia")) {
                        if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) < minPointsRedeem) {
                            edtPointsRedeem.setError("Must be " + minPointsRedeem + " Points or above");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) % 10 != 0) {
                            edtPointsRedeem.setError("Must be a multiple of 10");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) > redeemItem.getRedeemPoints()) {
                            edtPointsRedeem.setError("Must be below your redeem points");
                        }
                    } else if (userData.getCountry().equals("Malaysia") || userData.getCountry().equals("Thailand")) {
                        if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) < (minPointsRedeem * 2)) {
                            edtPointsRedeem.setError("Must be " + (minPointsRedeem * 2) + " Points or above");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) % 10 != 0) {
                            edtPointsRedeem.setError("Must be a multiple of 10");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) > redeemItem.getRedeemPoints()) {
                            edtPointsRedeem.setError("Must be below your redeem points");
                        }
                    }
                } else {
                    edtMoneyRedeem.setText("");
                }
            }

            // Runs last for each edit, so its currency suffix and errors are the ones the user
            // sees. requestRedeem depends on this "x.0 CUR" format.
            @Override
            public void afterTextChanged(Editable s) {
                if (!edtPointsRedeem.getText().toString().isEmpty()) {
                    float result = (multiplier * Integer.parseInt(edtPointsRedeem.getText().toString().trim()));
                    if (userData.getCountry().equals("Thailand")) {
                        edtMoneyRedeem.setText(MessageFormat.format("{0} THB", String.valueOf(result)));
                    } else if (userData.getCountry().equals("Malaysia")) {
                        edtMoneyRedeem.setText(MessageFormat.format("{0} MYR", String.valueOf(result)));
                    } else {
                        edtMoneyRedeem.setText(MessageFormat.format("{0} IDR", String.valueOf(result)));
                    }
                    if (userData.getCountry().equals("Indonesia")) {
                        if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) < minPointsRedeem) {
                            edtPointsRedeem.setError("Must be " + minPointsRedeem + " Points or above");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) % 10 != 0) {
                            edtPointsRedeem.setError("Must be a multiple of 10");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) > redeemItem.getRedeemPoints()) {
                            edtPointsRedeem.setError("Must be below your redeem points");
                        }
                    } else if (userData.getCountry().equals("Malaysia") || userData.getCountry().equals("Thailand")) {
                        if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) < (minPointsRedeem * 2)) {
                            edtPointsRedeem.setError("Must be " + (minPointsRedeem * 2) + " Points or above");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) % 10 != 0) {
                            edtPointsRedeem.setError("Must be a multiple of 10");
                        } else if (Integer.valueOf(edtPointsRedeem.getText().toString().trim()) > redeemItem.getRedeemPoints()) {
                            edtPointsRedeem.setError("Must be below your redeem points");
                        }
                    }
                } else {
                    edtMoneyRedeem.setText("");
                }
            }
        });

        // Shows the balance with grouping separators for the default locale. For example, 12500
        // shows as "12,500" under a US locale.
        try {
            long value = Long.parseLong(String.valueOf(redeemPoints));
            String result = String.format("%,d", value);
            txtRedeemPoint.setText(result);
        } catch (NumberFormatException ignored) {
            txtRedeemPoint.setText(String.valueOf(redeemPoints));
        }

    }

    /**
     * Redeem mode always asks for confirmation first. Otherwise back leaves the screen from
     * settings, or returns to settings from feedback opened by the report button.
     */
    @Override
    public void onBackPressed() {
        if (isRedeemMenu) {
            PopUp popUp = new PopUp(this);
            popUp.cancelRedeemPopUp(this);
        } else {
            if (isEditMenu) {
                super.onBackPressed();
            } else {
                openEditAccountMenu();
            }
        }
    }

    /**
     * The tag is ignored. month is zero-based, as Calendar expects, so year 1995, month 0 and day
     * 7 become "1995-01-07".
     */
    @Override
    public void onDialogDateSet(String tag, int year, int month, int dayOfMonth) {
        // Mendapatkan waktu saat ini
        Calendar calendar = Calendar.getInstance(Locale.US);
        // Set Calendar
        calendar.set(year, month, dayOfMonth);
        // Konversi Date Picker dari tipe tanggal ke string
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateString = dateFormat.format(calendar.getTime());
        // EditText edtBirthDate diset tanggal dari DatePicker
        edtBirthDate.setText(dateString);
    }

    /**
     * Clears the stored user data before opening the login screen as a new task, so back does not
     * return to the signed-out screens.
     */
    private void logOut() {
        // Runs before the login screen starts, so the login screen never sees the old user.
        userData.clearData();
        Intent intent = new Intent(AccountDetailActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Hides the history button while the load runs. runOnUiThread makes the change happen on the
     * main thread.
     */
    @Override
    public void preExecute() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnBankHistory.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void postExecute(ArrayList<Bank> bankArrayList) {
        // The button becomes visible only when at least one account is saved. An empty list still
        // resets the adapter to empty.
        if (bankArrayList.size() > 0) {
            btnBankHistory.setVisibility(View.VISIBLE);
            adapter.setListBank(bankArrayList);
        } else {
            adapter.setListBank(new ArrayList<>());
        }
    }

    /**
     * Closes the helper opened in onCreate. A load still running could then query a closed helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bankHelper.close();
    }

    /**
     * Static and holding only weak references, so the task keeps no strong link to the activity or
     * the helper.
     */
    private static class LoadBankAsync extends AsyncTask<Void, Void, ArrayList<Bank>> {
        private final WeakReference<BankHelper> weakBankHelper;
        private final WeakReference<LoadBankCallback> weakCallback;

        private LoadBankAsync(BankHelper bankHelper, LoadBankCallback callback) {
            weakBankHelper = new WeakReference<>(bankHelper);
            weakCallback = new WeakReference<>(callback);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the query starts.
            weakCallback.get().preExecute();
        }

        @Override
        protected ArrayList<Bank> doInBackground(Void... voids) {
            // Runs off the main thread. It queries every saved account and maps the cursor rows to
            // Bank objects.
            Cursor dataCursor = weakBankHelper.get().queryAll();
            return MappingHelper.mapCursorToArrayList(dataCursor);
        }

        @Override
        protected void onPostExecute(ArrayList<Bank> bankArrayList) {
            super.onPostExecute(bankArrayList);
            // Hands the list back on the main thread to postExecute, which updates the adapter and
            // the history button.
            weakCallback.get().postExecute(bankArrayList);
        }
    }
}
