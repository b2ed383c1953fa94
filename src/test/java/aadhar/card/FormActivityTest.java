/*
 * Covers the first-start flow. HomeActivity with no stored email finishes and starts FormActivity,
 * and the tests build the form from that intent. They then submit an email and check the
 * preferences and which activity comes next. Robolectric gives each test a fresh application, so
 * the preferences start empty.
 */
package aadhar.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {

    /** Starts HomeActivity on a fresh install and opens the form it sends the user to. */
    private static FormActivity openForm() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no "zForm" entry stored, HomeActivity is expected to finish at once and hand over
        // to the form.
        assertTrue(home.isFinishing());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FormActivity.class, intent).setup().get();
    }

    private static FormActivity submit(FormActivity form, String email) {
        ((EditText) form.findViewById(R.id.etEmail)).setText(email);
        form.findViewById(R.id.btnSubmit).performClick();
        return form;
    }

    private static String storedEmail() {
        // The file name equals the package name, matching FormActivity's
        // getSharedPreferences(getPackageName()) call. Null means nothing was stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("aadhar.card", Context.MODE_PRIVATE)
                .getString("zForm", null);
    }

    @Test
    public void validEmailIsStoredAndLetsTheHomeScreenOpen() {
        FormActivity form = submit(openForm(), "user@example.com");
        assertEquals("user@example.com", storedEmail());
        assertTrue(form.isFinishing());
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // A new HomeActivity built from the form's intent now finds the stored email, so it stays
        // open and starts nothing else.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void invalidEmailIsRejectedAndTheFormStays() {
        // This address is expected to fail validation: a toast, nothing stored and the form still
        // open.
        FormActivity form = submit(openForm(), "user@example");
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
        assertNull(storedEmail());
        assertFalse(form.isFinishing());
    }
}
