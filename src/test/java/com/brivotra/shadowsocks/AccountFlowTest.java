/*
 * Runs the account calls of ServerApi against the server that ApiTestBase provides: the device
 * account made on first use, phone, SMS, email and QR logins, registering, changing and resetting
 * passwords, binding, logout and account deletion. ok gives back the response of a call that is
 * expected to succeed, and request gives back the Result, so a refusal's error.getCode() can be
 * checked. SMS codes are read straight from server.smsCode, so each flow runs without a real
 * message. Where a lambda's parameter is typed as Result<...>, the type fixes which response ok or
 * request is inferred to give back.
 */
package com.brivotra.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brivotra.shadowsocks.entity.ReqEditPwd;
import com.brivotra.shadowsocks.entity.ReqSetup;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspCheckQR;
import com.brivotra.shadowsocks.entity.RspInitQR;
import com.brivotra.shadowsocks.entity.RspForgetPassword;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspRegister;
import com.brivotra.shadowsocks.net.ServerApi;

import org.junit.Test;

/** J3 device account, J4 logins, J5 register, J6 passwords, J7 binding, J8 logout and delete. */
public class AccountFlowTest extends ApiTestBase {

    /**
     * Asks for a "register" code, reads that code back from the server, and sets the account up
     * with it; nothing logs in here, so each test logs in itself afterwards.
     */
    private void registerPhone(String phone, String password) throws Exception {
        ok(cb -> ServerApi.getSmsCode("86", phone, "register", cb));
        String code = server.smsCode("86", phone);
        ok((Result<RspBase> cb) -> ServerApi.initEmail(new ReqSetup("86", phone, password, code), cb));
    }

    @Test
    public void gatedRequestRegistersTheDeviceAndLogsInOnce() throws Exception {
        assertFalse(RspLogin.isLogin());
        // getMisInfo with no session registers this device and logs it in first, which is why a
        // session and a cached RspRegister exist afterwards.
        RspMisInfo first = ok(ServerApi::getMisInfo);
        assertTrue(first.is_device_login);
        assertTrue(RspLogin.isLogin());
        assertNotNull(RspBase.getCache(RspRegister.class));
        // The second call reuses that session and gets the same user, not a second device account.
        RspMisInfo again = ok(ServerApi::getMisInfo);
        assertEquals(first.user_id, again.user_id);

        // after a logout the same device gets its account back, not a new one
        ok(ServerApi::logout);
        com.brivotra.shadowsocks.user.BindUserManager.getInstance().logout();
        assertFalse(RspLogin.isLogin());
        // With no session left, the same device gets back its old user_id and not a new account.
        assertEquals(first.user_id, ok(ServerApi::getMisInfo).user_id);
    }

    @Test
    public void registeredPhoneLogsInByPasswordAndSmsCode_wrongPasswordIsRefused() throws Exception {
        registerPhone("13800000001", "secret123");
        RspMisInfo info = ok(cb -> ServerApi.phoneLoginMisInfo("86", "13800000001", "secret123", cb));
        assertEquals("13800000001", info.phone);
        assertTrue(info.password_setup);
        assertTrue(info.is_realname);

        ApiTestBase.Result<RspMisInfo> wrong = request(cb -> ServerApi.phoneLoginMisInfo("86", "13800000001", "nope123", cb));
        assertEquals(40004, wrong.error.getCode());

        // Each SMS code is tied to a purpose; here a "login" code is requested and then read from
        // the server.
        ok(cb -> ServerApi.getSmsCode("86", "13800000001", "login", cb));
        String code = server.smsCode("86", "13800000001");
        assertEquals(info.user_id, ok((Result<RspMisInfo> cb) -> ServerApi.smsLogin("86", "13800000001", code, cb)).user_id);
        // a code works once
        assertEquals(40006, request((Result<RspMisInfo> cb) -> ServerApi.smsLogin("86", "13800000001", code, cb)).error.getCode());
    }

    @Test
    public void emailBoundToAnAccountLogsInAndIsVerified() throws Exception {
        registerPhone("13800000002", "secret123");
        ok((Result<RspMisInfo> cb) -> ServerApi.phoneLoginMisInfo("86", "13800000002", "secret123", cb));
        ok((Result<RspBase> cb) -> ServerApi.bindEmail("a@example.test", cb));
        // After sendEmail the account's email counts as verified, and the email with the same
        // password logs into the phone account.
        ok((Result<RspBase> cb) -> ServerApi.sendEmail("a@example.test", cb));
        RspMisInfo info = ok(cb -> ServerApi.accountLoginMisInfo("a@example.test", "secret123", cb));
        assertEquals("13800000002", info.phone);
        assertTrue(info.email_verified);
        // A password one character off is refused with 40004, the same code a wrong phone password
        // gets.
        assertEquals(40004, request((Result<RspMisInfo> cb) -> ServerApi.accountLoginMisInfo("a@example.test", "secret124", cb)).error.getCode());
    }

    @Test
    public void changedAndResetPasswordsReplaceTheOldOne() throws Exception {
        registerPhone("13800000003", "secret123");
        ok((Result<RspMisInfo> cb) -> ServerApi.phoneLoginMisInfo("86", "13800000003", "secret123", cb));
        // A wrong current password is refused with 40004 and leaves the password unchanged.
        assertEquals(40004, request((Result<RspBase> cb) -> ServerApi.editPasswordAndLogin(new ReqEditPwd("bad123", "newpass1", "newpass1"), cb)).error.getCode());
        ok((Result<RspBase> cb) -> ServerApi.editPasswordAndLogin(new ReqEditPwd("secret123", "newpass1", "newpass1"), cb));
        // After the change, the old password no longer logs in.
        assertEquals(40004, request((Result<RspMisInfo> cb) -> ServerApi.phoneLoginMisInfo("86", "13800000003", "secret123", cb)).error.getCode());

        ok(cb -> ServerApi.getSmsCode("86", "13800000003", "forget", cb));
        String code = server.smsCode("86", "13800000003");
        // The "forget" SMS code is exchanged for a reset_token, and that token, not a session, is
        // what allows resetPassword.
        RspForgetPassword forget = ok(cb -> ServerApi.forgetPassword("86", "13800000003", code, cb));
        ok((Result<RspBase> cb) -> ServerApi.resetPassword(forget.reset_token.token, "reset123", cb));
        ok((Result<RspMisInfo> cb) -> ServerApi.phoneLoginMisInfo("86", "13800000003", "reset123", cb));
    }

    @Test
    public void deviceAccountBindsPhoneThenSetsPassword_thenTheDeviceMustLogIn() throws Exception {
        RspMisInfo device = ok(ServerApi::getMisInfo);
        assertFalse(device.is_realname);
        ok(cb -> ServerApi.getSmsCode("86", "13800000004", "bind", cb));
        String code = server.smsCode("86", "13800000004");
        // Binding a phone and setting a password keep the device's user_id; the account becomes
        // realname with a password, not a new user.
        ok(cb -> ServerApi.bindPhone("86", "13800000004", code, cb));
        ok((Result<RspBase> cb) -> ServerApi.setPassword("secret123", cb));
        RspMisInfo bound = ok(ServerApi::getMisInfo);
        assertEquals(device.user_id, bound.user_id);
        assertTrue(bound.is_realname);
        assertTrue(bound.password_setup);

        // this device is now registered to a bound account: auto register asks for a login
        ok(ServerApi::logout);
        com.brivotra.shadowsocks.user.BindUserManager.getInstance().logout();
        // Once logged out, the auto register on this device is refused with 40007, the
        // IS_ALREADY_REGISTERED flag stays true, and no session is made.
        assertEquals(40007, request((Result<RspMisInfo> cb) -> ServerApi.getMisInfo(cb)).error.getCode());
        assertEquals(Boolean.TRUE, com.brivotra.shadowsocks.utils.PrefsUtils.getValue(BaseApp.getAppContext2(), "IS_ALREADY_REGISTERED", false));
        assertFalse(RspLogin.isLogin());
    }

    @Test
    public void qrCodeConfirmedByALoggedInDeviceLogsTheOtherDeviceIn() throws Exception {
        registerPhone("13800000006", "secret123");
        RspMisInfo owner = ok(cb -> ServerApi.phoneLoginMisInfo("86", "13800000006", "secret123", cb));
        RspInitQR qr = ok(ServerApi::getInitQR);
        // Asking for the QR's details with getQrInfo is what moves its state to "scanned" before
        // it is confirmed.
        assertEquals(qr.qrid, ok((Result<RspInitQR> cb) -> ServerApi.getQrInfo(qr.qrid, cb)).qrid);
        assertEquals("scanned", ok((Result<RspCheckQR> cb) -> ServerApi.checkQR(qr.qrid, cb)).state);
        ok((Result<RspBase> cb) -> ServerApi.confirmQRLogin(qr.qrid, cb));
        // Once confirmed, checkQR gives the ticket that the other device trades for a login.
        RspCheckQR check = ok(cb -> ServerApi.checkQR(qr.qrid, cb));
        assertEquals("confirmed", check.state);

        // the other device: no session of its own
        freshInstall();
        assertEquals(owner.user_id, ok((Result<RspMisInfo> cb) -> ServerApi.ticketLogin(check.ticket, cb)).user_id);
        // A ticket logs in only once; its second use is refused with 40005.
        assertEquals(40005, request((Result<RspMisInfo> cb) -> ServerApi.ticketLogin(check.ticket, cb)).error.getCode());
    }

    @Test
    public void deletedAccountCannotLogInAgain() throws Exception {
        registerPhone("13800000005", "secret123");
        ok((Result<RspMisInfo> cb) -> ServerApi.phoneLoginMisInfo("86", "13800000005", "secret123", cb));
        assertTrue(RspLogin.isLogin());
        // After cancelAccount, the same phone and password are refused with 40004.
        ok(ServerApi::cancelAccount);
        assertEquals(40004, request((Result<RspMisInfo> cb) -> ServerApi.phoneLoginMisInfo("86", "13800000005", "secret123", cb)).error.getCode());
    }
}
