/*
 * Drives the passenger app through its account flows end to end on the shared host, then checks
 * the screen in front, view texts, stored preferences and the intents the app hands outside. The
 * static helpers build on each other: toPhoneStep reaches the phone step, toCodeScreen adds a
 * phone and waits for the code screen, typeCode fills the code fields, and toCreateProfile reads
 * the code the server issued for that phone. AccountRulesTest imports these static helpers and
 * prefs(), so their signatures and the screen each one ends on matter to both classes. Each test
 * uses a distinct phone number.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.app.Activity;
import android.content.Intent;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.Host;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.utils.AppPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 2-5 and 14-16 from the app's start: register by phone, activate, create profile, sign in
 * with Google or Facebook, update profile and log out, language, about the app, become a driver,
 * call the operator.
 */
public class AccountJobsTest extends AppTestBase {

    /** From the start through the login screen's phone row to the phone step. */
    static void toPhoneStep(Host host) {
        // The start waits up to 10000 ms for the login screen, more than the later waits allow; a
        // false result from host.until fails the assertion.
        host.start();
        assertTrue(host.until(() -> host.front() instanceof LoginActivity, 10000));
        // No wait is asserted after this tap; the 200 ms run is all that comes before callers type
        // into phone_number_edt.
        host.tap("phone_ll");
        host.run(200);
    }

    /** From the start to the code screen of this phone. */
    static void toCodeScreen(Host host, String phone) {
        toPhoneStep(host);
        host.type("phone_number_edt", phone);
        host.tap("next_tv");
        assertTrue(host.until(() -> host.front() instanceof EnterActiveCodeActivity, 5000));
    }

    static void typeCode(Host host, String code) {
        // Field ids are 1-based, so the code "1234" puts "1" into code_1_edt and "4" into
        // code_4_edt. A shorter code leaves the remaining fields as they are, which
        // codeJoinAndFocusWalk relies on with three digits. Nothing here waits for the answer;
        // callers do that.
        for (int i = 0; i < code.length(); i++) host.type("code_" + (i + 1) + "_edt", code.substring(i, i + 1));
        host.tap("next_tv");
    }

    /** A new passenger from the start to the create-profile screen. */
    static void toCreateProfile(Host host, String phone) {
        toCodeScreen(host, phone);
        // server.codeFor must run after toCodeScreen, because the code exists only once next_tv
        // has sent the phone.
        typeCode(host, server.codeFor(phone));
        assertTrue(host.until(() -> host.front() instanceof CreateProfileActivity, 5000));
    }

    void toMainScreen(String phone, String name) {
        knownPassenger(phone, name, name.toLowerCase() + "@example.com");
        toMainScreen();
    }

    static AppPreferences prefs() {
        // Read through the app singleton on each call, so it reflects whatever the app has stored
        // by then, such as a cleared token after logout.
        return TaxiApp.getInstance().getAppPreferences();
    }

    @Test
    public void registerByPhone() {
        toCodeScreen(host, "0901234001");
        // The resource text carries markup, and the regex removes every tag so the comparison is
        // against the plain text auth_tv shows.
        assertEquals(str(R.string.please_authenticate, "0901234001").replaceAll("<[^>]*>", ""), text(R.id.auth_tv));
        assertNotNull(server.codeFor("0901234001"));
    }

    @Test
    public void activateANewPassenger() {
        toCreateProfile(host, "0901234002");
        // After activation, and before any profile exists, the app already holds a non-empty
        // token.
        assertFalse(prefs().getToken().isEmpty());
    }

    @Test
    public void createProfile() {
        toCreateProfile(host, "0901234003");
        host.type("full_name_edt", "Lan Nguyen");
        host.type("email_edt", "lan@example.com");
        host.tap("update_btn");
        // The update opens a dialog with input_content_edt; a code typed there and confirmed leads
        // to the main screen. AccountRulesTest covers the empty and the refused code.
        assertTrue(host.until(() -> host.find("input_content_edt") != null, 5000));
        host.type("input_content_edt", "D501");
        host.tap("positive_btn");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 5000));
        assertEquals("Lan Nguyen", text(R.id.username_tv));
        assertEquals("0901234003", text(R.id.phone_number_tv));
        assertEquals("lan@example.com", prefs().getString(AppPreferences.KEY_PREFS_EMAIL, ""));
    }

    @Test
    public void signInWithGoogle() {
        host.start();
        assertTrue(host.until(() -> host.front() instanceof LoginActivity, 10000));
        host.tap("google_ll");
        host.run(200);
        // host.answer replies to the request the Google row started. The display_name extra
        // reaches RegisterPhoneNumberActivity as its user_name extra.
        host.answer(Activity.RESULT_OK, new Intent().putExtra("display_name", "Hoa Le").putExtra("email", "hoa@example.com"));
        assertTrue(host.until(() -> host.front() instanceof RegisterPhoneNumberActivity, 3000));
        assertEquals("Hoa Le", host.front().getIntent().getStringExtra("user_name"));
        host.type("phone_number_edt", "0901234004");
        host.tap("next_tv");
        assertTrue(host.until(() -> host.front() instanceof EnterActiveCodeActivity, 5000));
        typeCode(host, server.codeFor("0901234004"));
        // the name and email from Google make a known passenger
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 5000));
        assertEquals("Hoa Le", text(R.id.username_tv));
        assertEquals("hoa@example.com", prefs().getString(AppPreferences.KEY_PREFS_EMAIL, ""));
    }

    @Test
    public void signInWithFacebookAndTheRefusals() {
        host.start();
        assertTrue(host.until(() -> host.front() instanceof LoginActivity, 10000));
        host.tap("facebook_ll");
        host.run(200);
        // RESULT_OK with an "error" extra still counts as a failed Facebook login. A cancelled
        // Google request with no data also fails, and both failures keep LoginActivity in front.
        host.answer(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertTrue(host.until(() -> host.screen().contains(str(R.string.can_not_login_with_facebook)), 3000));
        host.tap("google_ll");
        host.run(200);
        host.answer(Activity.RESULT_CANCELED, null);
        assertTrue(host.until(() -> host.screen().contains(str(R.string.can_not_login_with_google)), 3000));
        assertTrue(host.front() instanceof LoginActivity);
        host.tap("facebook_ll");
        host.run(200);
        // A non-null pending request shows that the third tap started a new request, so the
        // following answer has something to reply to.
        assertNotNull(host.pendingResultRequest);
        host.answer(Activity.RESULT_OK, new Intent().putExtra("id", "77").putExtra("name", "Kim").putExtra("email", "kim@example.com"));
        assertTrue(host.until(() -> host.front() instanceof RegisterPhoneNumberActivity, 3000));
        assertEquals("Kim", host.front().getIntent().getStringExtra("user_name"));
        assertEquals("kim@example.com", host.front().getIntent().getStringExtra("email"));
    }

    @Test
    public void updateProfileAndLogOut() {
        toMainScreen("0901234005", "Mai");
        host.tap("avatar_img");
        assertTrue(host.until(() -> host.front() instanceof UpdateProfileActivity, 3000));
        assertEquals("Mai", text(R.id.full_name_edt));
        assertEquals("0901234005", text(R.id.phone_edt));
        assertEquals("mai@example.com", text(R.id.email_edt));
        host.type("full_name_edt", "Mai Tran");
        host.type("email_edt", "mai.tran@example.com");
        host.tap("update_btn");
        assertTrue(host.until(() -> host.screen().contains(str(R.string.update_profile_success)), 5000));
        host.tap("back_img");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 3000));
        assertEquals("Mai Tran", text(R.id.username_tv));
        host.tap("avatar_img");
        assertTrue(host.until(() -> host.front() instanceof UpdateProfileActivity, 3000));
        host.tap("logout_tv");
        assertTrue(host.until(() -> host.front() instanceof LoginActivity, 10000));
        // Logout leaves exactly one activity, the login screen, and the stored token becomes the
        // empty string.
        assertEquals(1, host.stack.size());
        assertEquals("", prefs().getToken());
    }

    @Test
    public void language() {
        toMainScreen("0901234006", "Mai");
        host.tap("menu_language");
        assertTrue(host.until(() -> host.front() instanceof LanguageActivity, 3000));
        host.tap("vn_language_container");
        host.tap("change_language_btn");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 5000));
        // Vietnamese is stored as 0, and languageChoice shows English as 1. The rebuilt main
        // screen is alone on the stack and shows the Vietnamese label.
        assertEquals(0, prefs().getDefaultLanguage());
        assertEquals(1, host.stack.size());
        assertEquals("Chọn điểm đến", text(R.id.book_car_btn));
    }

    @Test
    public void aboutTheApp() {
        toMainScreen("0901234007", "Mai");
        host.tap("menu_info_app");
        assertTrue(host.until(() -> host.front() instanceof AboutAppActivity, 3000));
        // The expected text is R.string.version_app formatted with "1.0.1".
        assertEquals(str(R.string.version_app, "1.0.1"), text(R.id.version_app_tv));
        host.tap("hotline_tv");
        host.tap("email_tv");
        host.tap("link_to_dorletro_rl");
        host.run(200);
        // Each of the three taps adds one intent to host.outside in tap order: a tel: intent, a
        // wrapper whose EXTRA_INTENT holds the mail, and an ACTION_VIEW intent.
        assertEquals(3, host.outside.size());
        assertEquals("tel:02000000000", host.outside.get(0).getData().toString());
        Intent mail = host.outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@company.example", mail.getData().getSchemeSpecificPart());
        assertEquals(Intent.ACTION_VIEW, host.outside.get(2).getAction());
    }

    @Test
    public void becomeADriver() {
        toMainScreen("0901234008", "Mai");
        host.tap("menu_become_to_driver");
        assertTrue(host.until(() -> host.front() instanceof BecomeToDriverActivity, 3000));
        host.type("address_edt", "12 Le Loi, Hue");
        host.tap("register_btn");
        host.run(200);
        // The outgoing intent wraps the mail in EXTRA_INTENT. The body checked below puts each
        // field on its own line: a label and a space before the name and the phone, and ": "
        // before the address.
        Intent mail = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(str(R.string.apply_driver_position), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(str(R.string.full_name) + " Mai\n" + str(R.string.phone) + " 0901234008\n"
                + str(R.string.address) + ": 12 Le Loi, Hue\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        // the chooser's answer closes the form
        host.answer(Activity.RESULT_CANCELED, null);
        // Only the answer to the wrapping intent, here a cancel, returns to the main screen.
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 3000));
    }

    @Test
    public void callTheOperator() {
        toMainScreen("0901234009", "Mai");
        host.tap("menu_call_operation");
        host.run(200);
        // The operator call hands an ACTION_DIAL intent outside rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, host.outside.get(0).getAction());
        assertEquals("tel:01234567890", host.outside.get(0).getData().toString());
    }
}
