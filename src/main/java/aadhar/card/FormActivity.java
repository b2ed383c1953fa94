/*
 * Reads the email field when the submit button is tapped. An address that Utils.isValidEmail
 * rejects only gets a short toast and the form stays. Otherwise the address is saved, HomeActivity
 * is started, and this activity is finished so Back does not reopen it.
 */
package aadhar.card;

import aadhar.card.util.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * First-start form. A valid email is stored under "zForm" in the preferences named after the
 * package, which lets HomeActivity open from then on.
 */
public class FormActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate so the anonymous click listener can pass the activity wherever a
     * context is needed.
     */
    private Activity mContext;
    private EditText etEmail;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        mContext = this;

        initView();
        initListener();
    }

    private void initView() {
        etEmail = findViewById(R.id.etEmail);
        btnSubmit = findViewById(R.id.btnSubmit);
    }

    private void initListener() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = etEmail.getText().toString();
                if (!Utils.isValidEmail(email)) {
                    Utils.showToast(mContext, "Please enter valid email", Toast.LENGTH_SHORT);
                    return;
                }
                // commit() writes before it returns, so the stored email is already in place by
                // the time HomeActivity is started on the next line.
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit()
                        .putString("zForm", email).commit();
                startActivity(new Intent(mContext, HomeActivity.class));
                finish();
            }
        });
    }
}
