/*
 * Drives AadharStatusActivity through Robolectric against the local StatusService over HTTPS. The
 * tests cover captcha loading, the refresh panel after failures, focus moving between the
 * enrolment-number parts, the date and time pickers, the order of form validation, the service's
 * answers and the no-connection path. Network replies are handled off the test thread and
 * delivered to the main looper, so helpers poll with await, which sleeps and idles that looper
 * until a condition holds. The expected captcha comes from the service's session table, keyed by
 * the activity's private sessionid field.
 */
package aadhar.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aadhar.card.util.Utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import status.StatusService;

/** Runs the screen against the status stand-in on this machine (see stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public class AadharStatusActivityTest {
    private AadharStatusActivity activity;

    /** Started in the sandbox, whose TLS provider the service must use too. */
    @Before
    public void startServiceAndNewQueue() throws Exception {
        // start() returns at once when the server is already up, so calling it before every test
        // is cheap. Tests that stop it restart it in a finally block so later tests still find it
        // running. The queue is cleared because initErrorWithoutCaptchaKeepsTheFormHidden installs
        // one built on a fake HTTP stack.
        StatusService.start();
        Utils.requestQueue = null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds in all, and idles the main looper each
        // round so replies posted there get handled.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Compared as text.equals(latest), so a null latest toast (none shown yet) just counts as
        // not done.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(AadharStatusActivity.class).setup().get();
        awaitCaptcha();
    }

    private void awaitCaptcha() throws InterruptedException {
        // The form counts as loaded once llContent is visible. The refresh panel must then be
        // gone, and the captcha ImageView must hold a decoded bitmap.
        await(() -> view(R.id.llContent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.llRefresh).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) view(R.id.ivCaptcha)).getDrawable()).getBitmap());
    }

    /** Picks the date and then the time in the two dialogs that tapping tvDate opens. */
    private void pickDateTime(int year, int month, int day, int... time) {
        view(R.id.tvDate).performClick();
        // Right after the tap, the date dialog is the most recently shown dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any main-thread work the OK click queued before the time dialog is fetched as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog timeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds the time picker as its first child. Its first three
        // children are the hour, minute and second NumberPickers, in that order, so time must hold
        // at least three values or the loop throws.
        ViewGroup picker = (ViewGroup) ((ViewGroup) timeDialog.findViewById(android.R.id.custom)).getChildAt(0);
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) picker.getChildAt(i)).setValue(time[i]);
        }
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fill(String one, String two, String three, String captcha) {
        ((EditText) view(R.id.etENOne)).setText(one);
        ((EditText) view(R.id.etENTwo)).setText(two);
        ((EditText) view(R.id.etENThree)).setText(three);
        ((EditText) view(R.id.etCaptcha)).setText(captcha);
    }

    /** Taps Check status and returns whether it sent a request (each one shows a progress dialog). */
    private boolean check() {
        // Each sent request shows a progress dialog, so a rise in the count of shown dialogs means
        // validation passed and the form was posted. A validation failure only toasts.
        int dialogs = ShadowDialog.getShownDialogs().size();
        view(R.id.btnCheckStatus).performClick();
        return ShadowDialog.getShownDialogs().size() > dialogs;
    }

    private String captcha() {
        // Each session entry is {captcha, formDate}, so element 0 is the captcha the service
        // expects for the session the activity opened.
        return StatusService.sessions.get((String) ReflectionHelpers.getField(activity, "sessionid"))[0];
    }

    @Test
    public void captchaLoadsAndTheRefreshPanelReloadsItAfterAFailure() throws Exception {
        // With the server stopped, the startup captcha request cannot connect, so the activity is
        // expected to toast and show the refresh panel instead of the form.
        StatusService.stop();
        try {
            activity = Robolectric.buildActivity(AadharStatusActivity.class).setup().get();
            awaitToast("Please try again");
            assertEquals(View.VISIBLE, view(R.id.llRefresh).getVisibility());
            assertEquals(View.GONE, view(R.id.llContent).getVisibility());
        } finally {
            StatusService.start();
        }
        // Tapping the panel asks the restarted service for a new captcha.
        view(R.id.llRefresh).performClick();
        awaitCaptcha();
    }

    @Test
    public void initErrorWithoutCaptchaKeepsTheFormHidden() throws Exception {
        // Every request gets HTTP 200 with an error body and no captcha fields. The test expects
        // that body's message as the toast and the form to stay hidden, as after a network
        // failure.
        Utils.requestQueue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(com.android.volley.Request<?> request, Map<String, String> headers) {
                return new HttpResponse(200, Collections.emptyList(),
                        "{\"error\":true,\"message\":\"Service unavailable\"}".getBytes());
            }
        });
        activity = Robolectric.buildActivity(AadharStatusActivity.class).setup().get();
        awaitToast("Service unavailable");
        assertEquals(View.VISIBLE, view(R.id.llRefresh).getVisibility());
        assertEquals(View.GONE, view(R.id.llContent).getVisibility());
    }

    @Test
    public void enrolmentNumberPartsMoveFocusWhenFull() throws Exception {
        open();
        ((EditText) view(R.id.etENOne)).setText("1234");
        assertTrue(view(R.id.etENTwo).hasFocus());
        ((EditText) view(R.id.etENTwo)).setText("12345");
        assertTrue(view(R.id.etENThree).hasFocus());
    }

    @Test
    public void dateAndTimePickersFillTheDate() throws Exception {
        open();
        // Month is zero-based here, so (2025, 0, 2) with 9:05:03 is expected to read 02/01/2025
        // 09:05:03 in tvDate.
        pickDateTime(2025, 0, 2, 9, 5, 3);
        assertEquals("02/01/2025 09:05:03", text(R.id.tvDate));
    }

    @Test
    public void checkStatusValidatesThenPostsTheFormAndToastsTheAnswer() throws Exception {
        open();
        // Shows the order of checks. The enrolment parts come first, even with a captcha present.
        // Then comes the date, even with the captcha empty. Last comes the captcha. Each failure
        // only toasts.
        fill("1234", "", "67890", "x");
        assertFalse(check());
        assertEquals("Please enter  valid enrollment number", ShadowToast.getTextOfLatestToast());
        fill("1234", "12345", "67890", "");
        assertFalse(check());
        assertEquals("Please valid date and time", ShadowToast.getTextOfLatestToast());
        pickDateTime(2024, 7, 15, 10, 30, 0);
        assertFalse(check());
        assertEquals("Please enter captcha", ShadowToast.getTextOfLatestToast());

        // captcha() is looked up just before each post, so it matches whatever session the
        // activity holds at that moment.
        fill("1234", "12345", "67890", captcha());
        assertTrue(check());
        awaitToast("Your Aadhaar has been generated");
        // One digit differs, so the service finds no matching line and echoes what it received.
        // The eid is joined as 1234/12345/67891, and the picked (2024, 7, 15) is August, giving
        // 15/08/2024 10:30:00.
        fill("1234", "12345", "67891", captcha());
        assertTrue(check());
        awaitToast("No enrolment found for 1234/12345/67891 at 15/08/2024 10:30:00");
        // The service compares captchas ignoring case, so an extra character is what makes this
        // one wrong.
        fill("1234", "12345", "67890", captcha() + "X");
        assertTrue(check());
        awaitToast("Wrong captcha");
    }

    @Test
    public void failedCheckClearsTheFormAndShowsTheRefreshPanel() throws Exception {
        open();
        pickDateTime(2024, 7, 15, 10, 30, 0);
        fill("1234", "12345", "67890", captcha());
        // Stopped only after the captcha loaded and the form was filled, so just the check request
        // fails.
        StatusService.stop();
        try {
            assertTrue(check());
            awaitToast("Please try again");
        } finally {
            StatusService.start();
        }
        assertEquals(View.VISIBLE, view(R.id.llRefresh).getVisibility());
        assertEquals(View.GONE, view(R.id.llContent).getVisibility());
        // A failed check is expected to empty all four fields and put tvDate back to its
        // placeholder text.
        assertEquals("", text(R.id.etENOne) + text(R.id.etENTwo) + text(R.id.etENThree) + text(R.id.etCaptcha));
        assertEquals("DD/MM/YYY HH:MM:SS", text(R.id.tvDate));
    }

    @Test
    public void withoutAConnectionNothingIsRequested() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the default network reported inactive, no request may go out on start, after a
        // refresh tap or after a check. Each attempt should toast instead.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        activity = Robolectric.buildActivity(AadharStatusActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet connection!!!", ShadowToast.getTextOfLatestToast());
        view(R.id.llRefresh).performClick();
        assertFalse(check());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet connection!!!", ShadowToast.getTextOfLatestToast());
        // No dialog was ever shown, so no progress dialog appeared and nothing was requested.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
