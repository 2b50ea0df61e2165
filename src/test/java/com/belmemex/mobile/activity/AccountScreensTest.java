/*
 * Robolectric tests that drive the login, register, password, binding, QR and account-deletion
 * screens end to end against a local API server shared by the whole class. Each test starts logged
 * out and usually makes a fresh phone account through ServerApi calls. It then builds activities
 * with Robolectric, fills the composite input widgets and clicks, and checks the cached RspMisInfo
 * or the server's answers. SMS codes and sent mails are read back from the server object. With the
 * looper paused, main-thread work runs only when idled, so every click idles afterwards, and
 * asynchronous outcomes are awaited with waitFor.
 */
package com.belmemex.mobile.activity;

import static com.belmemex.mobile.activity.ScreenSupport.call;
import static com.belmemex.mobile.activity.ScreenSupport.idle;
import static com.belmemex.mobile.activity.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmemex.mobile.R;
import com.belmemex.mobile.payment.CallingCodeManager;
import com.belmemex.mobile.widget.BindGraceTipsDialog;
import com.belmemex.mobile.widget.dialog.EmailVertifyDialog;
import com.belmemex.mobile.widget.dialog.ResetPwdDialog;
import com.belmemex.mobile.widget.speed.CancelAccountDialog;
import com.brivotra.shadowsocks.entity.ReqSetup;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspCheckQR;
import com.brivotra.shadowsocks.entity.RspInitQR;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.user.BindUserManager;
import com.tordevio.core.util.SharedPrefsUtil;
import com.standin.apiserver.ApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** J4 to J9: the account screens against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountScreensTest {
    /**
     * Seeded from nanoTime modulo 100000, so each run starts at a different number. nextPhone adds
     * the incremented value to 13800000000, so a seed of 42 gives 13800000043 first. Emails reuse
     * the counter to get unique addresses.
     */
    private static final AtomicInteger PHONE = new AtomicInteger((int) (System.nanoTime() % 100000));
    /**
     * One server for every test in the class. Besides answering the app's requests, it exposes the
     * SMS codes it issued and the mails it sent.
     */
    private static ApiServer server;
    /**
     * Controllers of every activity a test opened, so that teardown can destroy them all.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Fixed port 18443; the server runs from before the first test until after the last.
        server = ApiServer.start(18443);
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void loggedOut() {
        // Each test begins with no bound user.
        BindUserManager.getInstance().logout();
        // no SMS sent in the last minute on this "device"
        SharedPrefsUtil.put("TIME_SEND_SMS", 0L);
    }

    @After
    public void closeScreens() throws Exception {
        // Runs pending main-thread work before teardown starts.
        idle();
        // The picker test leaves 44 selected. Clearing it keeps the other tests on the default
        // code they assume, 86.
        CallingCodeManager.getInstance().setSelectedCountry(null);
        // the account logged in is deleted, which also gives the next test a new device account
        if (RspBase.getCache(RspLogin.class) != null) {
            call(ServerApi::cancelAccount);
        }
        BindUserManager.getInstance().logout();
        // Walks each opened activity through pause, stop and destroy.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void phoneLogin() throws Exception {
        // newAccount leaves the account logged out, so only the screen below can log it in.
        String phone = newAccount("secret1");
        LoginActivity login = open(LoginActivity.class, null);
        View panel = login.findViewById(R.id.phone_login);
        type(panel, R.id.input_phone_login, phone);
        type(panel, R.id.input_psw_login, "secret1");
        click(panel.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        // A successful login lands both in the cached misinfo and in BindUserManager's bound user.
        assertEquals(phone, misInfo().phone);
        assertEquals(phone, BindUserManager.getInstance().getBindUser().phone);
    }

    @Test
    public void emailLogin() throws Exception {
        String phone = newAccount("secret1");
        String email = "u" + phone + "@mail.example";
        // The email is bound through a direct API login, which is then logged out. The screen
        // login below must therefore find the account by email alone.
        assertTrue(call(cb -> ServerApi.phoneLoginMisInfo("86", phone, "secret1", cb)) instanceof RspMisInfo);
        assertTrue(((RspBase) call(cb -> ServerApi.bindEmail(email, cb))).isSuccess());
        BindUserManager.getInstance().logout();

        LoginActivity login = open(LoginActivity.class, null);
        // The email panel replaces the phone panel; idling lets the switch run before visibility
        // is checked.
        click(login.findViewById(R.id.phone_login).findViewById(R.id.ll_email_login));
        idle();
        View panel = login.findViewById(R.id.email_login);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.phone_login).getVisibility());
        type(panel, R.id.input_email, email);
        type(panel, R.id.input_psw_email_login, "secret1");
        click(panel.findViewById(R.id.btn_email_login));
        waitFor(login::isFinishing);
        assertEquals(email, misInfo().email);
        assertEquals(email, BindUserManager.getInstance().getEmail());
    }

    @Test
    public void smsLoginRefusesWrongCode() throws Exception {
        String phone = newAccount("secret1");
        LoginActivity login = open(LoginActivity.class, null);
        click(login.findViewById(R.id.phone_login).findViewById(R.id.ll_sms_login));
        idle();
        View panel = login.findViewById(R.id.sms_login);
        assertEquals(View.VISIBLE, panel.getVisibility());
        type(panel, R.id.input_sms_phone, phone);
        View codeInput = panel.findViewById(R.id.input_sms_phone_code);
        click(codeInput.findViewById(R.id.tv_send_valid));
        // a second tap before the reply sends nothing more, so one countdown runs
        click(codeInput.findViewById(R.id.tv_send_valid));
        // The send completes asynchronously, so the test waits until the server holds a code for
        // this number.
        waitFor(() -> server.smsCode("86", phone) != null);
        Thread.sleep(1000);
        idle();
        // Advancing the paused main clock by five seconds moves the 60-second countdown to 55s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("55s", ((TextView) codeInput.findViewById(R.id.tv_send_valid)).getText().toString());
        String code = server.smsCode("86", phone);
        // the 60 s resend wait: a second tap sends nothing
        waitFor(() -> ((TextView) codeInput.findViewById(R.id.tv_send_valid)).getText().toString().matches("[1-6]?\\ds"));
        click(codeInput.findViewById(R.id.tv_send_valid));
        idle();
        assertEquals(code, server.smsCode("86", phone));

        // Picks a code certain to differ from the issued one: 111111 if the server issued 000000,
        // otherwise 000000.
        type(panel, R.id.input_sms_phone_code, code.equals("000000") ? "111111" : "000000");
        click(panel.findViewById(R.id.btn_sms_login));
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // No misinfo is cached, so the failed attempt logged nobody in.
        assertNull(RspBase.getCache(RspMisInfo.class));

        // The same screen then accepts the right code.
        type(panel, R.id.input_sms_phone_code, code);
        click(panel.findViewById(R.id.btn_sms_login));
        waitFor(login::isFinishing);
        assertEquals(phone, misInfo().phone);
    }

    @Test
    public void registerThenPhoneLoginIsPrefilled() throws Exception {
        // Uses a number that was never registered, because registration creates the account
        // itself.
        String phone = nextPhone();
        LoginActivity login = open(LoginActivity.class, null);
        click(login.findViewById(R.id.phone_login).findViewById(R.id.tv_register));
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        // Login starts registration for a result, with request code 1000.
        assertEquals(1000, forResult.requestCode);
        // The register screen is built from the exact intent that login asked for.
        RegisterActivity register = open(RegisterActivity.class, forResult.intent);
        type(register.getWindow().getDecorView(), R.id.input_phone, phone);
        type(register.getWindow().getDecorView(), R.id.input_psw, "secret1");
        click(register.findViewById(R.id.btn_register));
        // A valid phone and password move the screen from the phone step to the SMS step.
        waitFor(() -> register.findViewById(R.id.ll_sms_valid).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, register.findViewById(R.id.ll_register_phone).getVisibility());
        type(register.getWindow().getDecorView(), R.id.input_sms, server.smsCode("86", phone));
        click(register.findViewById(R.id.tv_sms_valid));
        waitFor(register::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The register result is handed back to login by hand. The assertions after it show that
        // login fills in phone and password from that result.
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        View panel = login.findViewById(R.id.phone_login);
        assertEquals(phone, text(panel, R.id.input_phone_login));
        assertEquals("secret1", text(panel, R.id.input_psw_login));
        click(panel.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        assertEquals(phone, misInfo().phone);
    }

    @Test
    public void forgottenPasswordIsResetByPhoneThenTheNewOneLogsIn() throws Exception {
        String phone = newAccount("secret1");
        LoginActivity login = open(LoginActivity.class, null);
        click(login.findViewById(R.id.phone_login).findViewById(R.id.tv_forget));
        // The forget screen is built from the intent that login started on the tap.
        ForgetActivity forget = open(ForgetActivity.class, shadowOf(login).getNextStartedActivity());
        type(forget.getWindow().getDecorView(), R.id.input_phone, phone);
        click(forget.findViewById(R.id.input_sms).findViewById(R.id.tv_send_valid));
        waitFor(() -> server.smsCode("86", phone) != null);
        type(forget.getWindow().getDecorView(), R.id.input_sms, server.smsCode("86", phone));
        click(forget.findViewById(R.id.btn_confirm));
        // A correct SMS code opens the reset dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResetPwdDialog);

        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.et_pwd)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.et_pwd_again)).setText("newpass2");
        // The two fields hold newpass1 and newpass2, so confirm shows the mismatch toast at once
        // and the dialog stays; the second confirm below uses matching fields.
        click(reset.findViewById(R.id.btn_confirm));
        assertEquals(forget.getString(R.string.pwd_match_tips), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.et_pwd_again)).setText("newpass1");
        click(reset.findViewById(R.id.btn_confirm));
        waitFor(forget::isFinishing);

        // The old password is now refused with a RequestError, while the new one logs in.
        assertTrue(call(cb -> ServerApi.phoneLoginMisInfo("86", phone, "secret1", cb)) instanceof RequestError);
        assertTrue(call(cb -> ServerApi.phoneLoginMisInfo("86", phone, "newpass1", cb)) instanceof RspMisInfo);
    }

    @Test
    public void deviceAccountBindsPhoneWithCodeAfterTheGracePrompt() throws Exception {
        // Fetched while logged out, this gives the device's own account, which has no phone yet,
        // as the next assertion shows.
        assertTrue(call(ServerApi::getMisInfo) instanceof RspMisInfo);
        UserInfoActivity info = open(UserInfoActivity.class, null);
        assertEquals(info.getString(R.string.not_bind_phone), ((TextView) info.findViewById(R.id.tv_account_info)).getText().toString());
        click(info.findViewById(R.id.tv_bind_phone));
        BindPhoneActivity bind = open(BindPhoneActivity.class, shadowOf(info).getNextStartedActivity());

        // the calling code comes from the picker
        click(bind.findViewById(R.id.ll_phone_head));
        CountryCodeActivity picker = open(CountryCodeActivity.class, shadowOf(bind).getNextStartedActivity());
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The adapter is filled asynchronously, so three entries are awaited before picking.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // An explicit measure and layout at 720x1280 creates view holders; without them,
        // findViewHolderForAdapterPosition has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Position 2 is the entry whose calling code is 44, as the check below shows.
        click(list.findViewHolderForAdapterPosition(2).itemView);
        idle();
        assertTrue(picker.isFinishing());
        assertEquals("44", ((TextView) bind.findViewById(R.id.tv_phone_head)).getText().toString());

        String phone = nextPhone();
        type(bind.getWindow().getDecorView(), R.id.input_phone, phone);
        View send = bind.findViewById(R.id.input_sms).findViewById(R.id.tv_send_valid);
        click(send);
        idle();
        // The first tap shows the grace dialog and sends no SMS, so no code exists yet for 44.
        Dialog grace = ShadowDialog.getLatestDialog();
        assertTrue(grace instanceof BindGraceTipsDialog && grace.isShowing());
        assertNull(server.smsCode("44", phone));
        click(grace.findViewById(R.id.btn_bind));
        // Once btn_bind is pressed in the dialog, the same send tap issues the code.
        click(send);
        waitFor(() -> server.smsCode("44", phone) != null);
        type(bind.getWindow().getDecorView(), R.id.input_sms, server.smsCode("44", phone));
        click(bind.findViewById(R.id.btn_bind));
        waitFor(bind::isFinishing);
        // The refreshed misinfo can arrive after the screen finishes, so it is awaited instead of
        // asserted at once.
        waitFor(() -> phone.equals(misInfo().phone));
        assertEquals("44", misInfo().cc);
    }

    @Test
    public void setPasswordThenChangeIt() throws Exception {
        assertTrue(call(ServerApi::getMisInfo) instanceof RspMisInfo);
        String phone = nextPhone();
        // The phone is bound through the API, leaving an account with a phone but no password;
        // getMisInfo below refreshes the cache to match.
        call(cb -> ServerApi.getSmsCode("86", phone, "binding", cb));
        assertTrue(((RspBase) call(cb -> ServerApi.bindPhone("86", phone, server.smsCode("86", phone), cb))).isSuccess());
        assertTrue(call(ServerApi::getMisInfo) instanceof RspMisInfo);

        UserInfoActivity info = open(UserInfoActivity.class, null);
        // The intent that this tap starts is used to build the set-password screen.
        click(info.findViewById(R.id.tv_change));
        BindPwdActivity set = open(BindPwdActivity.class, shadowOf(info).getNextStartedActivity());
        type(set.getWindow().getDecorView(), R.id.input_psw, "first1");
        type(set.getWindow().getDecorView(), R.id.input_psw_again, "first1");
        click(set.findViewById(R.id.btn_confirm));
        waitFor(set::isFinishing);
        // The newly set password shows up as password_setup in the cached misinfo.
        assertTrue(misInfo().password_setup);

        click(info.findViewById(R.id.tv_change));
        // The second tap's intent builds the change-password screen.
        ChangePswActivity change = open(ChangePswActivity.class, shadowOf(info).getNextStartedActivity());
        type(change.getWindow().getDecorView(), R.id.input_old_psw, "wrong12");
        type(change.getWindow().getDecorView(), R.id.input_new_psw, "second2");
        type(change.getWindow().getDecorView(), R.id.input_new_psw_again, "second2");
        click(change.findViewById(R.id.btn_confirm));
        // A wrong old password keeps the screen open with a toast.
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        type(change.getWindow().getDecorView(), R.id.input_old_psw, "first1");
        click(change.findViewById(R.id.btn_confirm));
        waitFor(change::isFinishing);

        BindUserManager.getInstance().logout();
        // Logging in with second2 after logout proves that the change reached the server.
        assertTrue(call(cb -> ServerApi.phoneLoginMisInfo("86", phone, "second2", cb)) instanceof RspMisInfo);
    }

    @Test
    public void bindAndVerifyEmail() throws Exception {
        login(newAccount("secret1"), "secret1");
        UserInfoActivity info = open(UserInfoActivity.class, null);
        // The counter keeps addresses unique, as it does for phone numbers.
        String email = "v" + PHONE.incrementAndGet() + "@mail.example";
        ((EditText) info.findViewById(R.id.et_mail)).setText(email);
        click(info.findViewById(R.id.tv_bind));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EmailVertifyDialog);
        assertEquals(email, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_email)).getText().toString());
        // While the confirm dialog shows, the tips row is visible and the mail field is locked.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_mail_tips).getVisibility());
        assertFalse(info.findViewById(R.id.et_mail).isEnabled());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));

        click(info.findViewById(R.id.ll_mail_tips));
        // Tapping the tips row makes the server send a mail to the address. A fresh misinfo is
        // then expected to report the address as verified.
        waitFor(() -> server.mails().contains(email));
        assertTrue(((RspMisInfo) call(ServerApi::getMisInfo)).email_verified);
    }

    @Test
    public void logOut() throws Exception {
        String phone = newAccount("secret1");
        login(phone, "secret1");
        UserInfoActivity info = open(UserInfoActivity.class, null);
        // The account line joins calling code and number with no separator, e.g. 8613800000043.
        assertEquals("86" + phone, ((TextView) info.findViewById(R.id.tv_account_info)).getText().toString());
        click(info.findViewById(R.id.btn_exit));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog logs out, which leaves both cached responses empty.
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(info::isFinishing);
        assertNull(RspBase.getCache(RspMisInfo.class));
        assertNull(RspBase.getCache(RspLogin.class));
    }

    @Test
    public void qrLoginIsConfirmedAndABadCodeShowsTheError() throws Exception {
        login(newAccount("secret1"), "secret1");
        RspInitQR qr = (RspInitQR) call(ServerApi::getInitQR);

        // FRAME_PROPERTY is set to the issued qrid before the scanner opens. The scanner screen
        // then asks for confirmation in an AlertDialog.
        System.setProperty(ZXingScannerView.FRAME_PROPERTY, qr.qrid);
        QRScannerActivity scanner = open(QRScannerActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(scanner::isFinishing);
        // After confirmation, the server reports the QR as confirmed and issues a ticket.
        RspCheckQR check = (RspCheckQR) call(cb -> ServerApi.checkQR(qr.qrid, cb));
        assertEquals("confirmed", check.state);
        assertNotNull(check.ticket);

        System.setProperty(ZXingScannerView.FRAME_PROPERTY, "not-a-code");
        QRScannerActivity bad = open(QRScannerActivity.class, null);
        // A value that is not an issued qrid finishes the scanner with the expired toast.
        waitFor(bad::isFinishing);
        assertEquals("The QR code has expired", ShadowToast.getTextOfLatestToast());
        // Cleared so the property cannot reach later tests.
        System.clearProperty(ZXingScannerView.FRAME_PROPERTY);
    }

    @Test
    public void deleteAccountNeedsDelete() throws Exception {
        String phone = newAccount("secret1");
        login(phone, "secret1");
        CancelAccountActivity screen = open(CancelAccountActivity.class, null);
        click(screen.findViewById(R.id.btn_cancel_account));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CancelAccountDialog);
        ((EditText) dialog.findViewById(R.id.ed_confirm)).setText("delete");
        // Lowercase "delete" is refused with summit_fail_tips, and the dialog stays open.
        click(dialog.findViewById(R.id.btn_confirm));
        assertEquals(screen.getString(R.string.summit_fail_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.ed_confirm)).setText(" DELETE ");
        // " DELETE " is accepted, so the check ignores surrounding spaces but not case.
        click(dialog.findViewById(R.id.btn_confirm));
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.cancel_account_success), ShadowToast.getTextOfLatestToast());
        assertNull(RspBase.getCache(RspMisInfo.class));
        // The deleted account can no longer log in.
        assertTrue(call(cb -> ServerApi.phoneLoginMisInfo("86", phone, "secret1", cb)) instanceof RequestError);
    }

    // ---- helpers ----

    private static String nextPhone() {
        // Returns 13800000000 plus the incremented counter, giving an 11-digit number.
        return String.valueOf(13800000000L + PHONE.incrementAndGet());
    }

    /** A phone account made through the app's own register calls, left logged out. */
    private String newAccount(String password) throws Exception {
        String phone = nextPhone();
        // The code is requested for the register purpose and read back from the server to complete
        // the setup call.
        call(cb -> ServerApi.getSmsCode("86", phone, "register", cb));
        assertTrue(((RspBase) call(cb -> ServerApi.initEmail(new ReqSetup("86", phone, password, server.smsCode("86", phone)), cb))).isSuccess());
        return phone;
    }

    private static RspMisInfo misInfo() {
        return RspBase.getCache(RspMisInfo.class);
    }

    private void login(String phone, String password) throws Exception {
        assertTrue(call(cb -> ServerApi.phoneLoginMisInfo("86", phone, password, cb)) instanceof RspMisInfo);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The controller is recorded for teardown; setup then takes the activity through create,
        // start, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        return c.setup().get();
    }

    /**
     * Each input is a composite widget whose inner EditText has the id et. The text is set
     * directly, without key events.
     */
    private static void type(View root, int inputId, String text) {
        ((EditText) root.findViewById(inputId).findViewById(R.id.et)).setText(text);
    }

    private static String text(View root, int inputId) {
        return ((EditText) root.findViewById(inputId).findViewById(R.id.et)).getText().toString();
    }

    /** Clicks, then runs the main looper (the click guard of ButterKnife re-arms there). */
    private static void click(View view) {
        // performClick returns true only when a click listener ran, so clicking a dead view fails
        // the test here.
        assertTrue(view.performClick());
        idle();
    }
}
