/*
 * Lets a user check an enrollment status through a two-step exchange with a remote service. First
 * a Volley GET fetches a captcha image and session values (form action, form date, session id),
 * and the input form is revealed only once they arrive. The user then types three
 * enrollment-number parts, picks a date and then a time through chained dialogs, and enters the
 * captcha. validate packs these into shared fields, and getAadharStatus posts them together with
 * the session values. A failed status request clears all state and returns to the refresh panel,
 * so a fresh captcha is needed before retrying.
 */
package aadhar.card;

import aadhar.card.util.Utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AadharStatusActivity extends AppCompatActivity {

    private final String TAG = AadharStatusActivity.class.getSimpleName();
    private Activity mContext;
    private Dialog processDialog;
    private Toolbar toolbar;
    private ImageView ivCaptcha;
    private TextView tvDate, tvError;
    private EditText etCaptcha, etENOne, etENTwo, etENThree;
    private Button btnCheckStatus;
    private View llRefresh, llContent;
    /**
     * The year, month and day fields seed the date dialog. The hours, minutes and seconds fields
     * seed the time dialog and start at 0 until a time is chosen.
     */
    private int sYear, sMonth, sDay, sHours, sMin, sSec;
    /**
     * Both stay empty until their dialogs return, and validate treats an empty one as missing.
     */
    private String dateText = "", timeText = "";

    /**
     * formURL, formDate and sessionid come from the captcha response. eid, dateTime and captcha
     * are built in validate. getParams sends all six, and setEmpty blanks them.
     */
    private String formURL = "", formDate = "", eid = "", dateTime = "", captcha = "", sessionid = "";

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aadhar_status);
        mContext = this;

        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects; for example,
        // March gives 2.
        Calendar c = Calendar.getInstance();
        sYear = c.get(Calendar.YEAR);
        sMonth = c.get(Calendar.MONTH);
        sDay = c.get(Calendar.DAY_OF_MONTH);

        initView();
        initListener();

        // Only a successful captcha fetch reveals llContent, so without a network the form stays
        // hidden until the user taps refresh.
        if (Utils.isNetworkAvailable(mContext))
            getCaptcha();
        else
            Utils.showToast(mContext, Utils.no_internet, Toast.LENGTH_SHORT);


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Utils.showInterstitialAd(mContext);
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }


    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvError = findViewById(R.id.tvError);
        tvDate = findViewById(R.id.tvDate);
        ivCaptcha = findViewById(R.id.ivCaptcha);
        etENOne = findViewById(R.id.etENOne);
        etENTwo = findViewById(R.id.etENTwo);
        etENThree = findViewById(R.id.etENThree);
        etCaptcha = findViewById(R.id.etCaptcha);
        btnCheckStatus = findViewById(R.id.btnCheckStatus);
        llRefresh = findViewById(R.id.llRefresh);
        llContent = findViewById(R.id.llContent);
    }

    private void initListener() {
        // Each retry overwrites the stored session values with ones matching the new captcha
        // image.
        llRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(mContext)) {
                    getCaptcha();
                } else
                    Utils.showToast(mContext, Utils.no_internet, Toast.LENGTH_SHORT);
            }
        });

        // Move focus to the next enrollment number part once the current one is full
        etENOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus moves only when the length is exactly 4. Any other length, such as 3 or 6,
                // leaves focus in place.
                if (etENOne.getText().toString().length() == 4) {
                    etENTwo.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etENTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The second part jumps at 5 characters. The third part has no watcher, so it ends
                // the chain.
                if (etENTwo.getText().toString().length() == 5) {
                    etENThree.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 1 is the date picker in onCreateDialog. Its listener opens id 2, so one tap
                // leads through date and then time.
                showDialog(1);
            }
        });

        btnCheckStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(mContext)) {
                    // validate also fills eid, dateTime and captcha, so it must run before
                    // getAadharStatus, whose getParams reads those fields.
                    if (validate()) {
                        getAadharStatus();
                    }
                } else
                    Utils.showToast(mContext, Utils.no_internet, Toast.LENGTH_SHORT);
            }
        });

    }

    private boolean validate() {
        boolean isProper = false;
        // Built before any check, even when validation fails. For example, parts 1234, 12345 and
        // 12345 give 1234/12345/12345.
        eid = etENOne.getText().toString() + "/" + etENTwo.getText().toString() + "/" + etENThree.getText().toString();
        // Joins the DD/MM/YYYY date and the HH:MM:SS time with a single space.
        dateTime = dateText + " " + timeText;

        captcha = etCaptcha.getText().toString();

        // Checks run in order and only the first failure is shown. Only emptiness is tested, not
        // length or digits.
        if (etENOne.getText().toString().equals("") || etENTwo.getText().toString().equals("") || etENThree.getText().toString().equals("")) {
            Utils.showToast(mContext, "Please enter  valid enrollment number", Toast.LENGTH_SHORT);
        } else if (dateText.equals("") || timeText.equals("")) {
            Utils.showToast(mContext, "Please valid date and time", Toast.LENGTH_SHORT);
        } else if (captcha.equals("")) {
            Utils.showToast(mContext, "Please enter captcha", Toast.LENGTH_SHORT);
        } else {
            isProper = true;
        }

        return isProper;
    }

    private void getCaptcha() {

        // Each call stores a new dialog in the shared field. Both listeners dismiss whatever
        // processDialog holds when they run.
        processDialog = Utils.progressDialog(mContext);
        processDialog.show();

        StringRequest captchaRequest = new StringRequest(
                Request.Method.GET,
                "https://aadhar-status.example/api/aadhar-card-status-init",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.errorLog(mContext, TAG, response);

                        try {
                            JSONObject obj = new JSONObject(response);

                            // An error message is shown, but parsing goes on. If "src" or the
                            // other keys are missing, the JSONException below leaves the form
                            // hidden and the refresh panel showing.
                            if (obj.has("error")) {
                                // If "error" is present but not a boolean value, getBoolean
                                // throws, and the captcha fields below are skipped.
                                if (obj.getBoolean("error")) {
                                    Utils.showToast(mContext, obj.getString("message"), Toast.LENGTH_LONG);
                                }
                            }

                            // The result of Utils.base64ToBitmap for "src" is what the user reads
                            // the captcha from.
                            Bitmap b = Utils.base64ToBitmap(obj.getString("src"));
                            ivCaptcha.setImageBitmap(b);
                            // These must come from the same response as the image, because the
                            // status request sends them alongside the captcha the user typed.
                            formURL = obj.getString("action");
                            formDate = obj.getString("formDate");
                            sessionid = obj.getString("sessionid");
                            // The form is shown only once the captcha and session fields are in.
                            llRefresh.setVisibility(View.GONE);
                            llContent.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Dismissal sits after the try, so it runs whether parsing succeeded or
                        // not.
                        if (processDialog != null && processDialog.isShowing())
                            processDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (processDialog != null && processDialog.isShowing())
                            processDialog.dismiss();

                        // On a network error the form is hidden and the refresh panel shown. A
                        // parse failure, by contrast, leaves visibility as it was.
                        llRefresh.setVisibility(View.VISIBLE);
                        llContent.setVisibility(View.GONE);

                        Utils.showToast(mContext, Utils.response, Toast.LENGTH_LONG);
                    }
                });

        Utils.addStringRequestToQueue(captchaRequest, mContext);
    }

    private void getAadharStatus() {

        processDialog = Utils.progressDialog(mContext);
        processDialog.show();


        StringRequest statusRequest = new StringRequest(
                Request.Method.POST,
                "https://aadhar-status.example/api/aadhar-card-status",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.errorLog(mContext, TAG, response);

                        // Dismissed before parsing, so the spinner closes even when the body is
                        // not JSON.
                        if (processDialog != null && processDialog.isShowing())
                            processDialog.dismiss();

                        try {
                            JSONObject obj = new JSONObject(response);
                            // The server's "message" is shown whatever the outcome. Nothing here
                            // inspects success, so the typed input and session values are kept for
                            // another attempt.
                            Utils.showToast(mContext, obj.getString("message"), Toast.LENGTH_SHORT);

                            processDialog = Utils.progressDialog(mContext);

                        } catch (JSONException e) {
                            // A body that is not JSON, or one lacking "message", falls back to the
                            // generic Utils.response text.
                            Utils.showToast(mContext, Utils.response, Toast.LENGTH_SHORT);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (processDialog != null && processDialog.isShowing())
                            processDialog.dismiss();

                        // Because the session values are now blank, the user must fetch a new
                        // captcha through the refresh panel before submitting again.
                        setEmpty();

                        llRefresh.setVisibility(View.VISIBLE);
                        llContent.setVisibility(View.GONE);

                        Utils.showToast(mContext, Utils.response, Toast.LENGTH_LONG);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("formURL", formURL);
                params.put("formDate", formDate);
                params.put("sessionid", sessionid);

                params.put("captcha", captcha);
                params.put("eid", eid);
                params.put("dateTime", dateTime);

                return params;
            }
        };

        Utils.addStringRequestToQueue(statusRequest, mContext);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // The Activity creates each managed dialog once per id and then reuses it, so the initial
        // values passed here take effect on the first opening. Any id other than 1 or 2 gets null.
        if (id == 1) {
            return new DatePickerDialog(mContext, myDateListener, sYear,
                    sMonth, sDay);
        } else if (id == 2) {
            return new MyTimePickerDialog(this, myTimeListener,
                    sHours, sMin, sSec, true);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            sYear = year;
            // Stored one-based for display, so a picker month of 2 becomes sMonth 3 and shows as
            // 03.
            sMonth = month + 1;
            sDay = day;

            // For example, day 5 with picker month 2 formats as 05/03/ followed by the four-digit
            // year.
            dateText = String.format("%02d", sDay) + "/" + String.format("%02d", sMonth) + "/" + sYear;

            // timeText may still be empty at this point, which leaves a trailing space until a
            // time is picked.
            tvDate.setText(dateText + " " + timeText);
            // Opening the time picker straight away keeps date and time set together. If that
            // dialog is cancelled, timeText stays empty and validate rejects the form.
            showDialog(2);
        }
    };

    private MyTimePickerDialog.OnTimeSetListener myTimeListener = new MyTimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
            sHours = hourOfDay;
            sMin = minute;
            sSec = seconds;

            // Each part is zero-padded to two digits; for example, 9, 5 and 0 give 09:05:00.
            timeText = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds);

            tvDate.setText(dateText + " " + timeText);
        }

    };

    /**
     * Resets the text and request state to how onCreate starts. The captcha image and panel
     * visibility are left to the caller.
     */
    private void setEmpty() {
        dateText = "";
        timeText = "";
        formURL = "";
        formDate = "";
        eid = "";
        dateTime = "";
        captcha = "";
        sessionid = "";

        etENOne.setText("");
        etENTwo.setText("");
        etENThree.setText("");
        tvDate.setText("DD/MM/YYY HH:MM:SS");
        etCaptcha.setText("");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which by default finishes the activity, so the
        // interstitial is requested while the screen is closing.
        Utils.showInterstitialAd(mContext);
    }
}
