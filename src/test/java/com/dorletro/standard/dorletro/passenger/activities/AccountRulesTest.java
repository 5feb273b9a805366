/*
 * Exercises the refusals and error paths of the account flows, reaching each screen through
 * AccountJobsTest's static helpers. Private helpers read a field's error text, the id of the
 * focused view, and switch the active network of Robolectric's ConnectivityManager shadow. Most
 * checks tap a submit button and then compare a field error or dialog text with a string resource.
 * Server state is checked through server.codeFor, direct Retrofit calls and stored preferences, to
 * show whether a request was sent or not.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.requests.RegisterPhoneRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.dorletro.standard.dorletro.passenger.activities.AccountJobsTest.prefs;
import static com.dorletro.standard.dorletro.passenger.activities.AccountJobsTest.toCodeScreen;
import static com.dorletro.standard.dorletro.passenger.activities.AccountJobsTest.toCreateProfile;
import static com.dorletro.standard.dorletro.passenger.activities.AccountJobsTest.toPhoneStep;
import static com.dorletro.standard.dorletro.passenger.activities.AccountJobsTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths of the account jobs: phone, activation code, profile, language, driver sign-up. */
public class AccountRulesTest extends AppTestBase {

    private String error(String field) {
        // String.valueOf turns a missing error into "null", so a comparison with a resource string
        // fails instead of throwing.
        return String.valueOf(((EditText) host.find(field)).getError());
    }

    private int focus() {
        // The front activity must have a focused view when this is called.
        return host.front().getCurrentFocus().getId();
    }

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // On true, the shadow's wifi network info becomes the active one. On false, the active
        // network is null, which the app treats as a lost connection.
        shadowOf(cm).setActiveNetworkInfo(on ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null);
    }

    @Test
    public void phoneChecks() {
        toPhoneStep(host);
        host.tap("next_tv");
        // Tapping next with an empty field gives the required error, before any format check.
        assertEquals(str(R.string.required_phone_number), error("phone_number_edt"));
        // the replacement would register this number; the app's own check refuses it
        host.type("phone_number_edt", "84901235001");
        host.tap("next_tv");
        assertEquals(str(R.string.invalid_phone_number), error("phone_number_edt"));
        host.type("phone_number_edt", "0901235001");
        // The network goes off only after a valid number is typed, so the lost-connection dialog
        // is the only refusal left. The two null codes below show that neither number reached the
        // server.
        setNetwork(false);
        host.tap("next_tv");
        assertTrue(host.until(() -> host.screen().contains(str(R.string.lost_connection_content)), 2000));
        assertTrue(host.front() instanceof RegisterPhoneNumberActivity);
        assertNull(server.codeFor("84901235001"));
        assertNull(server.codeFor("0901235001"));
    }

    @Test
    public void codeJoinAndFocusWalk() {
        toCodeScreen(host, "0901235002");
        String code = server.codeFor("0901235002");
        int[] fields = {R.id.code_1_edt, R.id.code_2_edt, R.id.code_3_edt, R.id.code_4_edt};
        // a person types into the field that has the focus
        host.front().findViewById(R.id.code_1_edt).requestFocus();
        for (char c : code.toCharArray()) ((EditText) host.front().getCurrentFocus()).append(String.valueOf(c));
        for (int i = 0; i < 4; i++) assertEquals(code.substring(i, i + 1), text(fields[i]));
        assertEquals(R.id.code_4_edt, focus());
        ((EditText) host.front().getCurrentFocus()).setText("");
        assertEquals(R.id.code_3_edt, focus());
        for (int id : fields) ((EditText) host.front().findViewById(id)).setText("");
        // an empty code is refused at once, before any answer could come
        host.tap("next_tv");
        assertTrue(host.dialog() != null && host.screen().contains(str(R.string.invalid_active_code)));
        host.tap("positive_btn");
        // three digits are joined and sent; the server refuses them
        typeCode(host, "123");
        assertNull(host.dialog());
        // Right after the three digits the dialog is still absent; it appears only within the
        // wait, which shows the refusal came from the server's answer.
        assertTrue(host.until(() -> host.dialog() != null && host.screen().contains(str(R.string.invalid_active_code)), 5000));
        host.tap("positive_btn");
        host.tap("resent_active_code_tv");
        // Resending disables its own button and shows the countdown view.
        assertTrue(!host.find("resent_active_code_tv").isEnabled() && host.find("time_to_resend_tv") != null);
        // idleFor advances the main looper's clock by six seconds without real waiting. The next
        // wait then expects the server to hold a code different from the first one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(host.until(() -> !code.equals(server.codeFor("0901235002")), 5000));
        // leaving the screen during the countdown ends it: resend is offered again on return
        host.away(500);
        assertTrue(host.find("resent_active_code_tv").isEnabled());
        host.tap("back_img");
        assertTrue(host.until(() -> host.front() instanceof RegisterPhoneNumberActivity, 3000));
    }

    @Test
    public void aKnownPassengerGoesToTheMainScreenOrToTheJobInProgress() {
        // First case: a passenger who logged out signs in again and lands on the main screen with
        // the stored name. The host is then closed before the second case.
        knownPassenger("0901235003", "Lan", "lan@example.com");
        prefs().handleLogout();
        toCodeScreen(host, "0901235003");
        typeCode(host, server.codeFor("0901235003"));
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 5000));
        assertEquals("Lan", text(R.id.username_tv));
        host.close();

        knownPassenger("0901235013", "Binh", "binh@example.com");
        String id = booked("12 Le Loi", 10.762622, 106.660172);
        // The second passenger has a booking the server accepted, so signing in opens the
        // accepted-job screen. The wait is longer because of the extra step.
        server.command("accept " + id);
        prefs().handleLogout();
        toCodeScreen(host, "0901235013");
        typeCode(host, server.codeFor("0901235013"));
        assertTrue(host.until(() -> host.front() instanceof DriverAcceptActivity, 10000));
    }

    @Test
    public void createProfileChecks() {
        toCreateProfile(host, "0901235004");
        host.tap("update_btn");
        // The name is checked first; only once it is filled does the invalid email "abc@" get its
        // own error.
        assertEquals(str(R.string.input_full_name), error("full_name_edt"));
        host.type("full_name_edt", "Lan");
        host.type("email_edt", "abc@");
        host.tap("update_btn");
        assertEquals(str(R.string.invalid_email), error("email_edt"));
        // an empty email is asked about; "no" stays, "yes" sends it
        host.type("email_edt", "");
        host.tap("update_btn");
        // With an empty email the app asks first. The negative answer keeps the profile screen
        // with no dialog, and the positive one sends the profile.
        assertTrue(host.screen().contains(str(R.string.if_not_input_email)));
        host.tap("negative_btn");
        host.run(300);
        assertTrue(host.dialog() == null && host.front() instanceof CreateProfileActivity);
        host.tap("update_btn");
        host.tap("positive_btn");
        // the invite code: empty, unknown, then skipped
        assertTrue(host.until(() -> host.find("input_content_edt") != null, 5000));
        host.tap("positive_btn");
        // An empty invite code gets a field error, while an unknown code such as "X1" gets a
        // server error dialog. The dialog's negative button skips the code and goes to the main
        // screen.
        assertEquals(str(R.string.driver_code_empty), error("input_content_edt"));
        host.type("input_content_edt", "X1");
        host.tap("positive_btn");
        assertTrue(host.until(() -> host.screen().contains(str(R.string.driver_code_error)), 5000));
        host.tap("negative_btn");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 5000));
        // The null default separates a missing key from the empty string the app stored for the
        // skipped email.
        assertEquals("", prefs().getString("register_email", null));
    }

    @Test
    public void updateProfileChecks() {
        knownPassenger("0901235005", "Mai", "mai@example.com");
        toMainScreen();
        host.tap("avatar_img");
        assertTrue(host.until(() -> host.front() instanceof UpdateProfileActivity, 3000));
        host.type("full_name_edt", "");
        host.tap("update_btn");
        // Checks run in field order: name, then an empty phone, then a short phone such as
        // "12345", then an email missing its domain. Each one is cleared before the next is tried.
        assertEquals(str(R.string.input_full_name), error("full_name_edt"));
        host.type("full_name_edt", "Mai Tran");
        host.type("phone_edt", "");
        host.tap("update_btn");
        assertEquals(str(R.string.required_phone_number), error("phone_edt"));
        host.type("phone_edt", "12345");
        host.tap("update_btn");
        assertEquals(str(R.string.invalid_phone_number), error("phone_edt"));
        host.type("phone_edt", "0901235005");
        host.type("email_edt", "mai@");
        host.tap("update_btn");
        assertEquals(str(R.string.invalid_email), error("email_edt"));
        // the server refuses a phone another passenger has: the stored profile stays, "no" closes
        RetrofitAdapter.getApi().passengerRegister(new RequestMode(new RegisterPhoneRequest("other", "0901235015", "", ""))).toBlocking().first();
        host.type("email_edt", "mai@example.com");
        host.type("phone_edt", "0901235015");
        host.tap("update_btn");
        assertTrue(host.until(() -> host.screen().contains(str(R.string.update_profile_fail)), 5000));
        host.tap("negative_btn");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 3000));
        assertEquals("Mai", prefs().getString("register_full_name", ""));
        // After the refused update, the stored name and registered phone still hold the old
        // values.
        assertEquals("0901235005", prefs().getRegisteredPhone());
    }

    @Test
    @Config(qualifiers = "vi")
    public void languageChoice() {
        // a Vietnamese device stores Vietnamese at the start
        knownPassenger("0901235006", "Mai", "mai@example.com");
        toMainScreen();
        // The vi qualifier gives a Vietnamese device, so 0 is stored before the language screen is
        // opened.
        assertEquals(0, prefs().getDefaultLanguage());
        host.tap("menu_language");
        assertTrue(host.until(() -> host.front() instanceof LanguageActivity, 3000));
        assertTrue(host.find("vn_check_img") != null && host.find("en_check_img") == null);
        // a row only moves the check
        host.tap("en_language_container");
        // Tapping a row only swaps which check image exists; the stored language stays 0.
        assertTrue(host.find("vn_check_img") == null && host.find("en_check_img") != null);
        assertEquals(0, prefs().getDefaultLanguage());
        // the language in use changes nothing
        host.tap("vn_language_container");
        host.tap("change_language_btn");
        host.run(300);
        // Confirming the language already in use leaves LanguageActivity in front after 300 ms.
        assertTrue(host.front() instanceof LanguageActivity);
        host.tap("en_language_container");
        host.tap("change_language_btn");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 5000));
        assertEquals(1, prefs().getDefaultLanguage());
    }

    @Test
    public void driverSignUpChecks() {
        knownPassenger("0901235007", "Mai", "mai@example.com");
        toMainScreen();
        host.tap("menu_become_to_driver");
        assertTrue(host.until(() -> host.front() instanceof BecomeToDriverActivity, 3000));
        // The sign-up form opens with the focus on address_edt, while name and phone are prefilled
        // for the test to clear.
        assertEquals(R.id.address_edt, focus());
        host.type("full_name_edt", "");
        host.tap("register_btn");
        assertEquals(str(R.string.input_full_name), error("full_name_edt"));
        host.type("full_name_edt", "Mai");
        host.type("phone_edt", "");
        host.tap("register_btn");
        // An empty phone here uses input_phone_number, a different resource from the
        // required_phone_number used at login and profile update.
        assertEquals(str(R.string.input_phone_number), error("phone_edt"));
        host.type("phone_edt", "0123");
        host.tap("register_btn");
        assertEquals(str(R.string.invalid_phone_number), error("phone_edt"));
        host.type("phone_edt", "0901235007");
        host.tap("register_btn");
        assertEquals(str(R.string.input_address), error("address_edt"));
        host.run(200);
        // An empty host.outside after the last refusal shows that no mail intent was handed
        // outside.
        assertTrue(host.outside.isEmpty());
    }
}
