/*
 * Signs a user in with either an email and password or a Google account, then moves on to the main
 * screen. Email login checks the fields and sends a PATCH to the stored base URL plus "user". It
 * copies the returned token and profile keys into the shared User store, then marks the user
 * logged in. Google login launches the sign-in intent, gets the result in onActivityResult and
 * hands the ID token to Helper, which reports whether the account is registered. Each resume asks
 * Helper to check the server, which may reset the base URL from the stored country.
 */
package id.solvario.poin.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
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
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.callback.CheckServerAsyncResponse;
import id.solvario.poin.brain.callback.SignInWithGoogleAsyncResponse;
import id.solvario.poin.model.User;
import id.solvario.poin.view.popup.PopUp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * User store, loaded in onCreate through init(this); it holds the token, profile and base URL
     * that every request here reads and that a successful login overwrites.
     */
    private User userData = new User();

    private ImageButton signInButtonGoogle;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code given to startActivityForResult in signIn and matched in onActivityResult to
     * pick out the Google sign-in result from any other result.
     */
    public static final int RC_SIGN_IN = 9001;

    private Button btnLogin, btnToSignUpMenu, btnForgetPass;
    private ImageView imgLogo;
    private EditText edtEmail, edtPass;
    private ProgressBar progressBar, progressBarGoogle, progressBarEmergency;

    private RequestQueue requestQueue;
    private Helper helper;

    private int countEmergency = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Volley queue from the app-wide singleton, obtained with the application context; Helper
        // is built on the same queue, so login, Google sign-in and server checks all go through
        // one queue.
        requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        userData.init(this);

        helper = new Helper(requestQueue);

        // A user already marked logged in is sent straight to the main screen; toMainActivity
        // finishes this activity, but the rest of onCreate still runs in this call.
        if (userData.isLogin())
            toMainActivity();

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // A cached Google account is passed to updateUI, which signs it out, so every launch
        // starts without a Google session and a tap on the button runs a fresh sign-in.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        updateUI(account);

        btnLogin = findViewById(R.id.btn_login);
        btnToSignUpMenu = findViewById(R.id.btn_to_signUp);
        btnForgetPass = findViewById(R.id.btn_forgot_pass);

        edtEmail = findViewById(R.id.edit_text_email_log_in);
        edtPass = findViewById(R.id.edit_text_password_log_in);

        progressBar = findViewById(R.id.progressBar);
        progressBarGoogle = findViewById(R.id.progressBarGoogle);
        progressBarEmergency = findViewById(R.id.progressBarEmergency);
        progressBarEmergency.setVisibility(View.GONE);

        imgLogo = findViewById(R.id.img_login);

        signInButtonGoogle = findViewById(R.id.sign_in_with_google_button);
        signInButtonGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { signIn(); }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // on login button click

                // Hides the keyboard from whichever view has focus; getCurrentFocus returns null
                // when nothing is focused, hence the check before using its window token.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Both values are trimmed, so a password of only spaces counts as blank, and
                // leading or trailing spaces are never sent to the server.
                String email = edtEmail.getText().toString().trim();
                String password = edtPass.getText().toString().trim();
                // Errors are set on every bad field rather than stopping at the first, so blank
                // password and bad email are both shown in one tap.
                if (TextUtils.isEmpty(password)) { // check that both fields are filled
                    edtPass.setError("Field can not be blank");
                }

                if (TextUtils.isEmpty(email)) {
                    edtEmail.setError("Field can not be blank");
                } else if (!isEmailValid(email)) {
                    edtEmail.setError("Must be a valid email address");
                }

                // The request goes out only when all checks pass; the progress bar replaces the
                // button so it cannot be tapped again until the success or error listener restores
                // it.
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(email) && isEmailValid(email)) {
                    progressBar.setVisibility(View.VISIBLE);
                    btnLogin.setVisibility(View.GONE);
                    loginRequest(email, password);
                }
            }
        });

        btnToSignUpMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSignUp();
            }
        });

        btnForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PopUp(LoginActivity.this).forgotPassPopUp(requestQueue);
            }
        });
    }

    /**
     * Sends {"email": ..., "password": ...} as the body of a PATCH to the base URL from userData
     * plus "user"; that base URL may have been changed by an earlier login or by checkServer.
     */
    private void loginRequest(String email, String password) {
        try {
            String url = userData.getUserUrl() + "user";

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            jsonObject.put("password", password);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PATCH, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // this is the success response
                    try {
                        // The token is stored first; a reply without "token" throws JSONException
                        // and jumps to the catch, so no profile field is copied and the login flag
                        // is not set.
                        userData.setToken(response.getString("token"));

                        JSONObject userDataJson = response.getJSONObject("userData");
                        // Gson turns the userData object into a map only to list its keys; each
                        // known key then copies its value from the JSON into User, and keys
                        // missing from the reply leave the stored value unchanged.
                        HashMap resultMap = new Gson().fromJson(userDataJson.toString(), HashMap.class);
                        Set<String> key = resultMap.keySet();

                        for (String data : key) {
                            if (data.equals("fullName"))
                                userData.setFullName(response.getJSONObject("userData").getString("fullName"));
                            if (data.equals("status"))
                                userData.setStatus(response.getJSONObject("userData").getString("status"));
                            if (data.equals("email"))
                                userData.setEmail(response.getJSONObject("userData").getString("email"));
                            if (data.equals("city"))
                                userData.setCity(response.getJSONObject("userData").getString("city"));
                            // Country also picks the regional base URL for all later requests:
                            // Malaysia and Thailand get their own paths, every other country gets
                            // the default path. checkServer applies the same mapping.
                            if (data.equals("country")) {
                                userData.setCountry(response.getJSONObject("userData").getString("country"));

                                if (response.getJSONObject("userData").getString("country").equals("Malaysia")) {
                                    userData.setUserUrl("https://app-server.example/api-mys/");
                                } else if (response.getJSONObject("userData").getString("country").equals("Thailand")) {
                                    userData.setUserUrl("https://app-server.example/api-tha/");
                                } else {
                                    userData.setUserUrl("https://app-server.example/api/");
                                }
                            }
                            if (data.equals("collectorStatus"))
                                userData.setCollectorStatus(response.getJSONObject("userData").getString("collectorStatus"));
                            if (data.equals("gender")) {
                                userData.setGender(response.getJSONObject("userData").getString("gender"));
                            }
                            if (data.equals("birthday")) {
                                // Keeps only the date part before "T", e.g.
                                // "1990-05-01T00:00:00.000Z" is stored as "1990-05-01".
                                userData.setBirthDay(response.getJSONObject("userData").getString("birthday").split("T")[0]);
                            }
                            if (data.equals("community")) {
                                userData.setCommunity(response.getJSONObject("userData").getString("community"));
                            }
                            if (data.equals("phoneNumber")) {
                                userData.setPhoneNumber(response.getJSONObject("userData").getString("phoneNumber"));
                            }
                            if (data.equals("verified")) {
                                // The value is read as text and passed to parseBoolean, so only
                                // "true" in any letter case gives true; anything else gives false.
                                userData.setVerified(Boolean.parseBoolean(response.getJSONObject("userData").getString("verified")));
                            }
                            if (data.equals("avatar")) {
                                // The avatar array is read by position: 0 hair style, 1 hair
                                // colour, 2 face style, 3 face colour; each element must be
                                // numeric text for Integer.parseInt.
                                userData.setHairStyle(Integer.parseInt(response.getJSONObject("userData").getJSONArray("avatar").getString(0)));
                                userData.setHairColor(Integer.parseInt(response.getJSONObject("userData").getJSONArray("avatar").getString(1)));
                                userData.setFaceStyle(Integer.parseInt(response.getJSONObject("userData").getJSONArray("avatar").getString(2)));
                                userData.setFaceColor(Integer.parseInt(response.getJSONObject("userData").getJSONArray("avatar").getString(3)));
                            }
                        }

                        // The user counts as logged in only once the token and profile are stored.
                        userData.setLogin(true);
                        // go to main activity
                        toMainActivity();
                        // Runs after toMainActivity has already started the main screen and
                        // finished this activity.
                        progressBar.setVisibility(View.GONE);
                        btnLogin.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unreadable reply restores the button so the user can try again.
                        progressBar.setVisibility(View.GONE);
                        btnLogin.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // this is the error response
                    progressBar.setVisibility(View.GONE);
                    btnLogin.setVisibility(View.VISIBLE);

                    // When no reply arrived at all, networkResponse is null and reading its data
                    // throws; the outer catch then shows the connection toast.
                    if (error != null) {
                        try {
                            if (error.networkResponse.data != null) {
                                try {
                                    String body = new String(error.networkResponse.data, "UTF-8");
                                    try {
                                        // Pulls the first string value out of the body without a
                                        // JSON parser: for {"message":"Wrong password"} start is
                                        // where ":" with its quotes begins and end is where "}
                                        // begins, so substring(start + 3, end) gives Wrong
                                        // password. A missing marker makes indexOf return -1,
                                        // substring throws, and "Unexpected Error" is shown.
                                        int start = body.indexOf("\":\"");
                                        int end = body.indexOf("\"}");

                                        // show the server message as a toast
                                        body = body.substring(start + 3, end);
                                        helper.customToast(
                                                LoginActivity.this,
                                                R.drawable.ic_toast_warning,
                                                body
                                        );
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        helper.customToast(
                                                LoginActivity.this,
                                                R.drawable.ic_toast_warning,
                                                "Unexpected Error"
                                        );
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            helper.customToast(
                                    LoginActivity.this,
                                    R.drawable.ic_toast_warning,
                                    "Unable to connect. \nPlease check your internet"
                            );
                        }
                    }
                }
            });

            // Nothing is sent until the request is queued; Volley then delivers the response or
            // error to the listeners above on the main thread.
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * finish() takes login off the back stack, so pressing back on the main screen does not return
     * here.
     */
    private void toMainActivity() {
        Intent goToMainActivity = new Intent(this, MainActivity.class);
        startActivity(goToMainActivity);
        finish();
    }

    private static boolean isEmailValid(String email) {
        String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Sign-up opens on top without finishing this activity, so back from sign-up returns to login.
     */
    private void goToSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    /**
     * Back sends the user to the home screen instead of closing this activity or returning to an
     * earlier one.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    /**
     * The server is checked on every resume, which includes first start and returns from sign-up
     * or the Google account chooser.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * The result comes back through onActivityResult under RC_SIGN_IN.
     */
    public void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    // Sends the Google ID token to the backend; opens sign up if the account is not registered yet
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which leads to
            // the catch and updateUI(null).
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // updateUI signs the Google client out here; the account object and its ID token stay
            // in use below.
            updateUI(account);

            // The Google button is swapped for a progress bar until Helper's callback restores it.
            signInButtonGoogle.setVisibility(View.GONE);
            progressBarGoogle.setVisibility(View.VISIBLE);

            if (account != null) {
                // Helper gets the stored app token and the Google ID token and reports through the
                // callback whether the account is registered.
                helper.signInWithGoogle(userData.getToken(), this, account.getIdToken(), new SignInWithGoogleAsyncResponse() {
                    @Override
                    public void finishSignInWithGoogle(boolean registered) {
                        signInButtonGoogle.setVisibility(View.VISIBLE);
                        progressBarGoogle.setVisibility(View.GONE);

                        // Only an unregistered account is sent on, to sign-up carrying the ID
                        // token.
                        if (!registered)
                            signUpFirst(account.getIdToken());
                    }
                });
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            updateUI(null);
        }
    }

    /**
     * Both branches show the button; only a non-null account adds a sign-out.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            findViewById(R.id.sign_in_with_google_button).setVisibility(View.VISIBLE);
            signOut();
        } else {
            findViewById(R.id.sign_in_with_google_button).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Helper reports a boolean server condition; when true, the base URL is reset from the stored
     * country with the same mapping as login, otherwise the stored URL stays as it was.
     */
    private void checkServer() {
        helper.checkServer(userData.getToken(), this, new CheckServerAsyncResponse() {
            @Override
            public void finishCheckServer(boolean serverCondition) {
                if (serverCondition) {
                    // equals is called on getCountry, so the stored country must not be null when
                    // this callback runs.
                    if (userData.getCountry().equals("Malaysia")) {
                        userData.setUserUrl("https://app-server.example/api-mys/");
                    } else if (userData.getCountry().equals("Thailand")) {
                        userData.setUserUrl("https://app-server.example/api-tha/");
                    } else {
                        userData.setUserUrl("https://app-server.example/api/");
                    }
                } else {
                    if (userData.getCountry().equals("Malaysia")) {
                        if (userData.getUserUrl().equals("https://app-server.example/api-mys/")) {
                            userData.setUserUrl("https://app-server.example/api-mys/");
                        }
                    } else if (userData.getCountry().equals("Thailand")) {
                        if (userData.getUserUrl().equals("https://app-server.example/api-tha/")) {
                            userData.setUserUrl("https://app-server.example/api-tha/");
                        }
                    } else {
                        if (userData.getUserUrl().equals("https://app-server.example/api/")) {
                            userData.setUserUrl("https://app-server.example/api/");
                        }
                    }
                }
            }
        });
    }

    /**
     * The completion listener is tied to this activity and does nothing, so the sign-out runs
     * without any follow-up.
     */
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * The "token" extra carries the Google ID token, not the app's session token, to
     * SignUpActivity.
     */
    private void signUpFirst(String idToken) {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("token", idToken);
        startActivity(intent);
    }
}
