/*
 * Runs a multi-card sign-up wizard. Card A is shown on create, and openPage slides cards B, C and
 * D in as their validation steps pass or as Google sign-in returns a token. A ViewPager picks the
 * collector type, and the title it shows is sent with the form. Sign Up builds a JSON body and
 * POSTs it through the shared Volley queue to the stored user URL plus "user". A successful reply
 * copies the token and profile fields into a User and opens LoginActivity. onResume calls
 * checkServer, which sets the API base URL from the stored country.
 */
package id.solvario.poin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import id.solvario.poin.R;
import id.solvario.poin.brain.Animation;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.avatar.CustomizeAvatar;
import id.solvario.poin.brain.callback.CheckServerAsyncResponse;
import id.solvario.poin.brain.callback.SignInWithGoogleAsyncResponse;
import id.solvario.poin.model.User;
import id.solvario.poin.view.fragments.DatePickerFragment;
import id.solvario.poin.view.popup.PopUp;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every button and every tap-to-pick field by switching on the view id.
 * DialogDateListener receives the date chosen in DatePickerFragment.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, DatePickerFragment.DialogDateListener {
    /**
     * This tag is used when the date picker is added to the support fragment manager.
     */
    final String DATE_PICKER_TAG = "DatePicker";
    /**
     * signIn passes this request code to startActivityForResult, and onActivityResult handles only
     * results carrying it; other codes are passed to super and otherwise ignored.
     */
    public static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;

    private Button btnBackA, btnBackB, btnBackC, btnBackD, btnSignUp, btnNextA, btnNextB, btnNextC;
    private ImageButton btnSignUpWithGoogle;
    private ProgressBar progressBar, progressBarGoogle;
    private EditText edtFullName, edtEmail, edtPass,edtGender, edtBirthDate, edtCommunity, edtCountry, edtPhone;
    /**
     * userData is loaded with init(this) in onCreate. The avatar parts and the token are read from
     * it, and checkServer rewrites its URL. signUpRequest uses a separate local User instead.
     */
    private User userData = new User();
    private ConstraintLayout cardA, cardB, cardC, cardD;
    private TextView txtTitle, txtDesc;
    private Helper helper;
    private ImageView pageImage1, pageImage2, pageImage3;
    /**
     * The title and description arrays are indexed by pager position in onPageSelected. Their
     * length and order must match ImageAdapter.imageIds, because the pager's page count comes from
     * imageIds.
     */
    private int[] titleTexts = new int[]{ R.string.poi_collector, R.string.pa_collector, R.string.pa_poi_collector};
    private int[] descTexts = new int[]{R.string.poi_collector_desc, R.string.pa_collector_desc, R.string.pa_poi_collector_desc};
    private RequestQueue requestQueue;
    /**
     * googleIdToken is set either from the "token" intent extra or from a Google account. Whenever
     * it is non-null, signUpRequest adds it to the body as "googleToken".
     */
    private String googleIdToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // The queue comes from the singleton with the application context, so requests are not
        // tied to this activity instance. It must exist before Helper is built on the next lines.
        requestQueue = MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        userData.init(this);
        helper = new Helper(requestQueue);

        // Both the ID token and the email are requested. The ID token is what gets forwarded to
        // the backend later.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // If an account is already signed in, updateUI signs it out. Otherwise the button is
        // simply left visible.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        updateUI(account);

        final ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImageAdapter(this));
        viewPager.setCurrentItem(0);
        viewPager.setClipToPadding(false);
        // With clipToPadding off, 200 pixels of side padding let the neighbouring collector pages
        // show at the left and right edges.
        viewPager.setPadding(200, 0, 200, 0);
        viewPager.setPageMargin(20);

        progressBar = findViewById(R.id.progressBar);
        progressBarGoogle = findViewById(R.id.progressBarGoogle);

        btnBackA = findViewById(R.id.btn_back_a);
        btnBackA.setOnClickListener(this);

        btnBackB = findViewById(R.id.btn_back_b);
        btnBackB.setOnClickListener(this);

        btnBackC = findViewById(R.id.btn_back_c);
        btnBackC.setOnClickListener(this);

        btnBackD = findViewById(R.id.btn_back_d);
        btnBackD.setOnClickListener(this);

        btnNextA = findViewById(R.id.btn_next_a);
        btnNextA.setOnClickListener(this);

        btnNextB = findViewById(R.id.btn_next_b);
        btnNextB.setOnClickListener(this);

        btnNextC = findViewById(R.id.btn_next_c);
        btnNextC.setOnClickListener(this);

        btnSignUp = findViewById(R.id.btn_sign_up);
        btnSignUp.setOnClickListener(this);

        btnSignUpWithGoogle = findViewById(R.id.sign_up_with_google_button);
        btnSignUpWithGoogle.setOnClickListener(this);

        edtFullName = findViewById(R.id.full_name);

        edtGender = findViewById(R.id.gender);
        edtGender.setOnClickListener(this);

        edtBirthDate = findViewById(R.id.birth_date);
        edtBirthDate.setOnClickListener(this);

        edtCountry = findViewById(R.id.country);
        edtCountry.setOnClickListener(this);

        edtCommunity = findViewById(R.id.community);
        edtCommunity.setOnClickListener(this);

        edtEmail = findViewById(R.id.email_sign_up);
        edtPass = findViewById(R.id.password_sign_up);
        edtPhone = findViewById(R.id.phone_number);

        txtTitle = findViewById(R.id.txt_title);
        txtDesc = findViewById(R.id.txt_description);
        pageImage1 = findViewById(R.id.page1);
        pageImage2 = findViewById(R.id.page2);
        pageImage3 = findViewById(R.id.page3);

        cardA = findViewById(R.id.card_sign_up_a);
        cardB = findViewById(R.id.card_sign_up_b);
        cardC = findViewById(R.id.card_sign_up_c);
        cardD = findViewById(R.id.card_sign_up_d);
        // Page 1 only makes cardA visible. The other cards change only when openPage pushes them
        // or a back button pops them.
        openPage(1);

        // When the activity is started with a "token" extra, that token is kept for the request
        // body and card B is pushed straight away.
        if (getIntent().getStringExtra("token") != null) {
            googleIdToken = getIntent().getStringExtra("token");
            openPage(2);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // One position selects both the title and the description. Positions 0 to 2 each
                // mark exactly one indicator image as active.
                txtDesc.setText(getResources().getString(descTexts[position]));
                txtTitle.setText(getResources().getString(titleTexts[position]));
                if (position == 0) {
                    pageImage1.setImageResource(R.drawable.ic_page_active);
                    pageImage2.setImageResource(R.drawable.ic_page_non_active);
                    pageImage3.setImageResource(R.drawable.ic_page_non_active);
                } else if (position == 1) {
                    pageImage1.setImageResource(R.drawable.ic_page_non_active);
                    pageImage2.setImageResource(R.drawable.ic_page_active);
                    pageImage3.setImageResource(R.drawable.ic_page_non_active);
                } else if (position == 2) {
                    pageImage1.setImageResource(R.drawable.ic_page_non_active);
                    pageImage2.setImageResource(R.drawable.ic_page_non_active);
                    pageImage3.setImageResource(R.drawable.ic_page_active);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden from the focused view's window before a popup opens.
        Animation animation = new Animation();
        // All eight fields are read and trimmed on every click, whichever view was tapped, so
        // every branch below works from the same snapshot.
        String fullName, gender, birthDate, community, country, email, password, phone;
        fullName = edtFullName.getText().toString().trim();
        gender = edtGender.getText().toString().trim();
        birthDate = edtBirthDate.getText().toString().trim();
        community = edtCommunity.getText().toString().trim();
        country = edtCountry.getText().toString().trim();
        email = edtEmail.getText().toString().trim();
        password = edtPass.getText().toString().trim();
        phone = edtPhone.getText().toString().trim();
        PopUp popUp = new PopUp(this);
        View focusedView = this.getCurrentFocus();

        // Ids not listed here fall through and do nothing.
        switch (view.getId()) {
            case R.id.btn_back_a:
            case R.id.btn_back_b:
                animation.pop(cardB);
                break;
            case R.id.btn_back_c:
                animation.pop(cardC);
                break;
            case R.id.btn_back_d:
                animation.pop(cardD);
                break;
            case R.id.btn_next_a:
                // Each empty field gets its own error, so all missing entries show at once. The
                // combined check that follows then decides whether to advance.
                if (TextUtils.isEmpty(fullName)) {
                    edtFullName.setError("Field can not be blank");
                }
                if (TextUtils.isEmpty(gender)) {
                    edtGender.setError("Field can not be blank");
                }
                if (TextUtils.isEmpty(birthDate)) {
                    edtBirthDate.setError("Field can not be blank");
                }
                if (TextUtils.isEmpty(community)) {
                    edtCommunity.setError("Field can not be blank");
                }
                if (TextUtils.isEmpty(country)) {
                    edtCountry.setError("Field can not be blank");
                }
                if (TextUtils.isEmpty(phone)) {
                    edtPhone.setError("Field can not be blank");
                }

                if (!TextUtils.isEmpty(fullName) && !TextUtils.isEmpty(gender) && !TextUtils.isEmpty(birthDate) && !TextUtils.isEmpty(country) && !TextUtils.isEmpty(community) && !TextUtils.isEmpty(phone)) {
                    // A freshly initialised User, not the userData field, is handed to
                    // CustomizeAvatar before card C is pushed.
                    User user = new User();
                    user.init(this);
                    new CustomizeAvatar(this).changeAvatar(user);
                    openPage(3);
                }
                break;
            case R.id.btn_next_b:
                // A blank email reports "blank" only. The format check runs only when something
                // was typed.
                if (TextUtils.isEmpty(email)) {
                    edtEmail.setError("Field can not be blank");
                } else {
                    if (!isEmailValid(email)) {
                        edtEmail.setError("Must be a valid email address");
                    }
                }
                if (TextUtils.isEmpty(password)) {
                    edtPass.setError("Field can not be blank");
                }
                // Card B is pushed only when the email is non-empty and valid and the password is
                // non-empty.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && isEmailValid(email)) {
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                    openPage(2);
                }
                break;
            case R.id.btn_next_c:
                openPage(4);
                break;
            case R.id.btn_sign_up:
                // Only the profile fields are checked here. Email and password are sent as typed,
                // even when empty, because signUpRequest omits them only when null, and trimmed
                // getText strings never are.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(fullName) && !TextUtils.isEmpty(gender) && !TextUtils.isEmpty(birthDate) && !TextUtils.isEmpty(country) && !TextUtils.isEmpty(community)) {
                    // userData is re-read just before the four avatar values are collected, rather
                    // than reusing what was loaded in onCreate.
                    userData.init(this);
                    // The list order is hair style, hair colour, face style, face colour. Its
                    // toString gives text such as "[2, 0, 1, 3]", which is sent as a string and
                    // not as a JSON array.
                    ArrayList<Integer> avatar = new ArrayList<>(4);
                    avatar.add(0, userData.getHairStyle());
                    avatar.add(1, userData.getHairColor());
                    avatar.add(2, userData.getFaceStyle());
                    avatar.add(3, userData.getFaceColor());
                    signUpRequest(fullName, phone, email.toLowerCase(), password, txtTitle.getText().toString(), gender, birthDate, community, country, avatar.toString());

                    // The button is hidden and the spinner shown while the request is in flight.
                    // Both response listeners switch them back.
                    btnSignUp.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.sign_up_with_google_button:
                signIn();
                break;
            case R.id.gender:
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                popUp.selectGenderPopUp(edtGender);
                break;
            // The chosen date does not come back here. It arrives in onDialogDateSet, which writes
            // it into edtBirthDate.
            case R.id.birth_date:
                DialogFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.show(getSupportFragmentManager(), DATE_PICKER_TAG);
                break;
            case R.id.country:
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                popUp.selectCountryPopUp(edtCountry);
                break;
            case R.id.community:
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                popUp.selectCommunityPopUp(edtCommunity);
                break;
        }
    }

    private static boolean isEmailValid(String email) {
        final String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * A local User named userData shadows the field. The URL is built from its stored base plus
     * "user", and the success listener writes the reply into this local instance.
     */
    private void signUpRequest(String fullName, String phoneNumber, String email, String password, String collectorTitle, String gender, String birthday, String community, String country, String avatar) {
        try {
            User userData = new User();
            userData.init(this);
            String url = userData.getUserUrl() + "user";
            JSONObject body = new JSONObject();
            body.put("fullName", fullName);
            body.put("phoneNumber", phoneNumber);
            body.put("status", "Collector");
            if (email != null) {
                body.put("email", email);
            }
            if (password != null) {
                body.put("password", password);
            }
            body.put("birthday", birthday);
            body.put("community", community);
            body.put("gender", gender);
            body.put("country", country);
            body.put("avatar", avatar);
            if (googleIdToken != null) {
                body.put("googleToken", googleIdToken);
            }
            // The collector type is taken from the title the pager currently shows: "General
            // Collector" sends "poi and pa", "Places Collector" sends "poi", and any other text
            // sends "pa". The match is on displayed string-resource text, so a translated title
            // would fall through to "pa". The "status" field is always "Collector".
            body.put("collectorStatus", collectorTitle.equals("General Collector") ? "poi and pa" : collectorTitle.equals("Places Collector") ? "poi" : "pa");


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST,
                    url, body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Login is set to false before the token is stored, because success leads to
                    // LoginActivity rather than into the app.
                    userData.setLogin(false);
                    try {
                        // Gson is used only to list the reply's keys; every value is read from the
                        // JSONObject itself. Only keys that are present are copied, so a missing
                        // key leaves the User's earlier value in place.
                        Map userObject = new Gson().fromJson(response.toString(), HashMap.class);
                        for(Object o : userObject.keySet()) {
                            if (o.equals("message")) {
                                helper.customToast(SignUpActivity.this, R.drawable.ic_toast_welcome, response.getString("message"));
                            }
                            if (o.equals("token")) {
                                userData.setToken(response.getString("token"));
                            }
                            if (o.equals("userData")) {
                                JSONObject subUserObject = response.getJSONObject("userData");
                                Map subUserDataObject = new Gson().fromJson(subUserObject.toString(), HashMap.class);
                                for(Object oObject : subUserDataObject.keySet()) {

                                    if (oObject.equals("fullName")) {
                                        userData.setFullName(response.getJSONObject("userData").getString("fullName"));
                                    }
                                    if (oObject.equals("status")) {
                                        userData.setStatus(response.getJSONObject("userData").getString("status"));
                                    }
                                    if (oObject.equals("email")) {
                                        userData.setEmail(response.getJSONObject("userData").getString("email"));
                                    }
                                    if (oObject.equals("collectorStatus")) {
                                        userData.setCollectorStatus(response.getJSONObject("userData").getString("collectorStatus"));
                                    }
                                    if (oObject.equals("gender")) {
                                        userData.setGender(response.getJSONObject("userData").getString("gender"));
                                    }
                                    if (oObject.equals("birthday")) {
                                        // Only the part before "T" is kept, so
                                        // "1995-04-07T00:00:00.000Z" is stored as "1995-04-07".
                                        userData.setBirthDay(response.getJSONObject("userData").getString("birthday").split("T")[0]);

                                    }
                                    if (oObject.equals("community")) {
                                        userData.setCommunity(response.getJSONObject("userData").getString("community"));
                                    }
                                    if (oObject.equals("phoneNumber")) {
                                        userData.setPhoneNumber(response.getJSONObject("userData").getString("phoneNumber"));
                                    }
                                    // The returned country also selects the API base: Malaysia and
                                    // Thailand each get their own endpoint, and every other
                                    // country gets the default one.
                                    if (oObject.equals("country")) {
                                        userData.setCountry(response.getJSONObject("userData").getString("country"));
                                        if (response.getJSONObject("userData").getString("country").equals("Malaysia")) {
                                            userData.setUserUrl("https://backend.example/api-mys/");

                                        } else if(response.getJSONObject("userData").getString("country").equals("Thailand")) {
                                            userData.setUserUrl("https://backend.example/api-tha/");
                                        } else {
                                            userData.setUserUrl("https://backend.example/api/");

                                        }
                                    }
                                    if (oObject.equals("verified")) {
                                        // The value is read as a string and parsed, so only "true"
                                        // in any letter case gives true; anything else gives
                                        // false.
                                        userData.setVerified(Boolean.parseBoolean(response.getJSONObject("userData").getString("verified")));
                                    }
                                }
                            }

                        }
                        btnSignUp.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // LoginActivity is started without finishing this activity, so it stays on
                        // the back stack.
                        toLogInActivity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    btnSignUp.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    try{
                        String responseBody;
                        // When error.networkResponse is null, the NullPointerException skips the
                        // inner catch and reaches the outer one, which shows the generic toast.
                        // When data is null, no toast is shown.
                        if(error != null){
                            try{
                                if(error.networkResponse.data!=null){
                                    responseBody = new String(error.networkResponse.data, "UTF-8");
                                    try {
                                        // The text between the first quote-colon-quote and the
                                        // first quote-brace is shown, so {"message":"Email already
                                        // used"} displays "Email already used". If either marker
                                        // is missing, substring throws and the generic toast is
                                        // shown instead.
                                        String jsonValue = responseBody.substring(responseBody.indexOf("\":\"")+3, responseBody.indexOf("\"}"));
                                        helper.customToast(SignUpActivity.this, R.drawable.ic_toast_warning, jsonValue);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        helper.customToast(SignUpActivity.this, R.drawable.ic_toast_warning, "Please try again later");
                                    }
                                }
                            }catch (UnsupportedEncodingException e){
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        helper.customToast(SignUpActivity.this, R.drawable.ic_toast_warning, "Please try again later");
                    }
                }
            });
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Page 1 only sets cardA visible, pages 2 to 4 animate their card in with push, and any other
     * number does nothing.
     */
    private void openPage(int page) {
        Animation animation = new Animation();
        switch (page) {
            case 1:
                cardA.setVisibility(View.VISIBLE);
                break;
            case 2:
                animation.push(cardB);
                break;
            case 3:
                animation.push(cardC);
                break;
            case 4:
                animation.push(cardD);
                break;
        }
    }


    private void toLogInActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDialogDateSet(String tag, int year, int month, int dayOfMonth) {
        // Calendar.getInstance keeps the current time of day; only the date part reaches the
        // formatted text.
        Calendar calendar = Calendar.getInstance(Locale.US);
        // Calendar.set takes a zero-based month, so year 1995, month 3, day 7 is written as
        // "1995-04-07". Locale.US keeps the Gregorian year and Latin digits the server parses.
        calendar.set(year, month, dayOfMonth);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        edtBirthDate.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * The adapter inflates one pager_item per collector image. isViewFromObject and destroyItem
     * cast the page object to LinearLayout, so pager_item's root must be a LinearLayout.
     */
    private class ImageAdapter extends PagerAdapter{
        Context context;
        private int[] imageIds = new int[] {
                R.drawable.icon_poi,
                R.drawable.icon_pa,
                R.drawable.icon_poi_pa
        };
        LayoutInflater mLayoutInflater;

        ImageAdapter(Context context){
            this.context=context;
            mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so a plain
            // identity comparison is enough here.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            ImageView imageView = itemView.findViewById(R.id.image_collector_type_avatar);
            imageView.setImageResource(imageIds[position]);
            // The adapter must add the inflated view to the container itself; returning it alone
            // would leave the page blank.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout)object);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // checkServer runs on every resume, including when the Google account chooser returns to
        // this activity.
        checkServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // getSignedInAccountFromIntent wraps the result in a Task. handleSignInResult then
            // unwraps it and turns any failure into an ApiException.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            handleSignInResult(task);
        }
    }

    public void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result returns through onActivityResult with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, which leads to
            // updateUI(null) and leaves the button in place.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // updateUI with a non-null account signs the Google session out straight away. The ID
            // token read afterwards comes from this account object.
            updateUI(account);
            btnSignUpWithGoogle.setVisibility(View.GONE);
            progressBarGoogle.setVisibility(View.VISIBLE);

            if (account != null) {
                edtFullName.setText(account.getDisplayName());
                googleIdToken = account.getIdToken();
                // Helper receives the stored app token and the Google ID token. When the callback
                // reports false, card B is pushed so the user can carry on with the form. The
                // spinner is swapped back for the button in both cases.
                helper.signInWithGoogle(userData.getToken(), this, account.getIdToken(), new SignInWithGoogleAsyncResponse() {
                    @Override
                    public void finishSignInWithGoogle(boolean isDone) {
                        btnSignUpWithGoogle.setVisibility(View.VISIBLE);
                        progressBarGoogle.setVisibility(View.GONE);

                        if (!isDone) {
                            openPage(2);
                        }
                    }
                });
            }
        } catch (ApiException e) {
            updateUI(null);
        }
    }

    /**
     * Both branches show the Google button. The only difference is that a non-null account is
     * signed out.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            findViewById(R.id.sign_up_with_google_button).setVisibility(View.VISIBLE);
            signOut();
        } else {
            findViewById(R.id.sign_up_with_google_button).setVisibility(View.VISIBLE);
        }
    }

    private void signOut() {
        // The completion listener is empty, so nothing waits for the sign-out or checks whether it
        // succeeded.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * When the check reports true, the base URL is set from the stored country, choosing between
     * Malaysia, Thailand and the default endpoint. When it reports false, each branch writes back
     * the value the URL already holds, so the URL stays as it is. getCountry must not return null,
     * because equals is called on it.
     */
    private void checkServer() {
        helper.checkServer(userData.getToken(), this, new CheckServerAsyncResponse() {
            @Override
            public void finishCheckServer(boolean isDone) {
                if (isDone) {
                    if (userData.getCountry().equals("Malaysia")) {
                        userData.setUserUrl("https://backend.example/api-mys/");

                    } else if (userData.getCountry().equals("Thailand")) {
                        userData.setUserUrl("https://backend.example/api-tha/");
                    } else {
                        userData.setUserUrl("https://backend.example/api/");

                    }
                } else {
                    if (userData.getCountry().equals("Malaysia")) {
                        if (userData.getUserUrl().equals("https://backend.example/api-mys/")) {
                            userData.setUserUrl("https://backend.example/api-mys/");
                        }

                    } else if (userData.getCountry().equals("Thailand")) {
                        if (userData.getUserUrl().equals("https://backend.example/api-tha/")) {
                            userData.setUserUrl("https://backend.example/api-tha/");
                        }

                    }else {
                        if (userData.getUserUrl().equals("https://backend.example/api/")) {
                            userData.setUserUrl("https://backend.example/api/");
                        }

                    }
                }
            }
        });
    }
}
