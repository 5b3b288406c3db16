/*
 * Drives AccountSdk and AccountCenterApi end to end against StubServer, whose address is forced
 * into AccountCenterApi's static baseUrl before each test. Every call reports through a callback
 * that writes a string such as "ok success" or "error USER_NOT_FOUND" into the answer field. await
 * pumps the main looper until that string appears, then returns and clears it, so each call must
 * be followed by exactly one await. Sign-up follows the order request code, verify code, then
 * register, and verify replays the code the server recorded through LoginRoutes.lastCode.
 */
package com.tortetix.liveaccountsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortetix.liveaccountsdk.api.AccountCenterApi;
import com.tortetix.liveaccountsdk.login.callback.LoginFailCallback;
import com.tortetix.liveaccountsdk.login.callback.LoginStatusListener;
import com.tortetix.liveaccountsdk.login.callback.RegisterLoginCallback;
import com.tortetix.liveaccountsdk.profile.UserProfile;
import com.tortetix.liveaccountsdk.register.GetCodeType;
import com.tortetix.liveaccountsdk.register.callback.ExistenceCallback;
import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.routes.LoginRoutes;

/** The account SDK against the account center's stand-in: codes, accounts, passwords, tokens, bindings. */
@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
    /**
     * Static, so numbers handed out by newPhone stay distinct across all tests run in this class
     * loading; a value of 1000 gives +861380001000, and the counter then moves to 1001.
     */
    private static int phones = 1000;
    /**
     * A single slot shared by every callback and await; null means no answer has arrived yet.
     */
    private String answer;

    /**
     * Success becomes "ok " followed by the response and failure becomes "error " followed by the
     * error code, so the assertions compare plain strings.
     */
    private final RegisterLoginCallback result = new RegisterLoginCallback() {
        @Override
        public void onSuccess(String response) {
            answer = "ok " + response;
        }

        @Override
        public void onError(int code, String errorCode, Exception e) {
            answer = "error " + errorCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        StubServer server = StubServer.start();
        AccountSdk.init(RuntimeEnvironment.getApplication());
        // The field is private and static, so reflection sets it with a null target, after which
        // every AccountCenterApi call in the test goes to this run's server.
        Field baseUrl = AccountCenterApi.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        baseUrl.set(null, server.baseUrl());
        // Each test starts with no stored login, whatever an earlier test left behind.
        AccessTokenManager.getInstance().clearToken();
    }

    /**
     * Polls every 5 ms for up to ten seconds. Each pass runs the tasks queued on the main looper
     * through the Robolectric shadow, so callbacks posted to the main thread can set answer.
     */
    private String await() {
        long end = System.currentTimeMillis() + 10000;
        while (answer == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop when the deadline passes without an answer.
                fail("no answer in time");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // await declares no checked exception, so an interrupt is rethrown as a test
                // failure.
                throw new AssertionError(e);
            }
        }
        // Reading the answer and then resetting it to null makes the next await wait for a new
        // answer instead of seeing this one again.
        String a = answer;
        answer = null;
        return a;
    }

    private static String newPhone() {
        return "+86138000" + (phones++);
    }

    /** Asks for a code and enters the one the stand-in sent, as the user would. */
    private void verify(String phone, GetCodeType type) {
        AccountSdk.requestCode(phone, type, result);
        assertEquals("ok success", await());
        AccountSdk.verifyCode(phone, LoginRoutes.lastCode(phone, type.getType()), type, result);
        assertEquals("ok success", await());
    }

    /**
     * Registers a fresh number; the sign-up test shows that success also leaves a valid token
     * stored.
     */
    private String register(String password) {
        String phone = newPhone();
        verify(phone, GetCodeType.REGISTER);
        AccountSdk.registerMobile(phone, password, result);
        assertEquals("ok success", await());
        return phone;
    }

    @Test
    public void signUpThenLogInWithThePassword() {
        String phone = register("secret1");
        assertTrue(AccessTokenManager.getInstance().hasValidToken());
        // The token is dropped so that the password login below must create a new one.
        AccessTokenManager.getInstance().clearToken();

        AccountCenterApi.loginWithPassword(phone, "secret1", result);
        assertEquals("ok success", await());
        assertTrue(AccessTokenManager.getInstance().hasValidToken());

        AccountCenterApi.loginWithPassword(phone, "secret2", result);
        assertEquals("error INCORRECT_PASSWORD", await());
        // An unknown number is refused with USER_NOT_FOUND, unlike a known number with a wrong
        // password, which gives INCORRECT_PASSWORD.
        AccountCenterApi.loginWithPassword(newPhone(), "secret1", result);
        assertEquals("error USER_NOT_FOUND", await());
    }

    @Test
    public void aCodeMustBeRightAndCheckedBeforeSignUp() {
        String phone = newPhone();
        // Registering before any code has been verified for the number is refused with
        // VERIFICATION_CODE_AUTH_NOT_PRESENT.
        AccountSdk.registerMobile(phone, "secret1", result);
        assertEquals("error VERIFICATION_CODE_AUTH_NOT_PRESENT", await());

        AccountSdk.requestCode(phone, GetCodeType.REGISTER, result);
        assertEquals("ok success", await());
        // The number 1 is passed directly as the type key of a register code.
        String code = LoginRoutes.lastCode(phone, 1);
        // Picks a code that surely differs from the real one: if the server issued 000000 the test
        // sends 111111, and otherwise it sends 000000.
        AccountSdk.verifyCode(phone, code.equals("000000") ? "111111" : "000000", GetCodeType.REGISTER, result);
        assertEquals("error INVALID_VERIFICATION_CODE", await());
        AccountSdk.verifyCode(phone, "", GetCodeType.REGISTER, result);
        assertEquals("error VERIFICATION_CODE_EMPTY", await());

        String registered = register("secret1");
        // Asking for a register code for a number that is already registered fails with
        // USER_REGISTERED.
        AccountSdk.requestCode(registered, GetCodeType.REGISTER, result);
        assertEquals("error USER_REGISTERED", await());
        // A one-element array lets the anonymous callback store its result, since it can only
        // capture effectively final locals; setting answer to "ok" just ends await.
        final Boolean[] exists = new Boolean[1];
        AccountSdk.checkMobileExists(registered, new ExistenceCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                exists[0] = result;
                answer = "ok";
            }

            @Override
            public void onFailure(int code, String errorCode, Exception e) {
                answer = "error " + errorCode;
            }
        });
        assertEquals("ok", await());
        assertTrue(exists[0]);
    }

    @Test
    public void changingOrRetrievingThePasswordReplacesTheOldOne() {
        String phone = register("secret1");
        AccountSdk.changeMobilePassword(phone, "wrong", "secret2", result);
        assertEquals("error INCORRECT_OLD_PASSWORD", await());
        // A new password equal to the old one is refused even when the old one is right.
        AccountSdk.changeMobilePassword(phone, "secret1", "secret1", result);
        assertEquals("error NEW_PASSWORD_SAME_TO_OLD_PASSWORD", await());
        AccountSdk.changeMobilePassword(phone, "secret1", "secret2", result);
        assertEquals("ok success", await());
        // After the change, the first password no longer logs in.
        AccountCenterApi.loginWithPassword(phone, "secret1", result);
        assertEquals("error INCORRECT_PASSWORD", await());

        // Retrieval also needs a verified code, here of type RETRIEVE_PWD, before it replaces the
        // password.
        AccountSdk.retrieveMobilePassword(phone, "secret3", result);
        assertEquals("error VERIFICATION_CODE_AUTH_NOT_PRESENT", await());
        verify(phone, GetCodeType.RETRIEVE_PWD);
        AccountSdk.retrieveMobilePassword(phone, "secret3", result);
        assertEquals("ok success", await());
        AccountCenterApi.loginWithPassword(phone, "secret3", result);
        assertEquals("ok success", await());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndLogOutEndsIt() {
        // With no login stored, getAccessToken answers NO_LOGIN.
        AccountSdk.getAccessToken(tokenAnswer());
        assertEquals("error NO_LOGIN", await());

        register("secret1");
        AccessToken2 first = AccessTokenManager.getInstance().getToken();
        // The same token pair, told to have expired now.
        AccessTokenManager.getInstance().saveToken("{\"access_token\":\"" + first.getAccessToken()
                + "\",\"refresh_token\":\"" + first.getRefreshToken() + "\",\"expired_in\":0}");
        AccountSdk.getAccessToken(tokenAnswer());
        String refreshed = await();
        assertTrue(refreshed.startsWith("ok "));
        // The refresh must hand back a different access token from the one first issued.
        assertFalse(refreshed.equals("ok " + first.getAccessToken()));

        // This test treats onBannersFailed as the signal that logout finished; onError reports the
        // numeric code.
        AccountSdk.logout(AccountType.MOBILE, new LoginFailCallback() {
            @Override
            public void onError(int code, Exception e) {
                answer = "error " + code;
            }

            @Override
            public void onBannersFailed() {
                answer = "logged out";
            }
        });
        assertEquals("logged out", await());
        // Logout removes the stored token, so getAccessToken is back to NO_LOGIN.
        assertFalse(AccessTokenManager.getInstance().hasValidToken());
        AccountSdk.getAccessToken(tokenAnswer());
        assertEquals("error NO_LOGIN", await());
    }

    @Test
    public void bindingAndUnbindingAPhoneChangeHowTheAccountLogsIn() throws Exception {
        UserProfile facebookUser = new UserProfile();
        // The open id reuses the current phone counter, so it differs between runs of this test in
        // one class loading.
        facebookUser.setOpenId("fb-" + phones);
        facebookUser.setNickname("Ann");
        AccountCenterApi.loginThirdParty(AccountType.FACEBOOK, "", facebookUser, new LoginStatusListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code, String message) {
                answer = "error " + message;
            }

            @Override
            public void onSuccess(UserProfile profile, boolean registered) {
                answer = "ok " + registered;
            }
        });
        // "ok false" means the third-party login succeeded with registered set to false.
        assertEquals("ok false", await());

        String phone = newPhone();
        // Binding a phone needs a verified code of type BINDING first.
        AccountSdk.bindAccount(AccountType.FACEBOOK, AccountType.MOBILE, phone, "secret9", result);
        assertEquals("error VERIFICATION_CODE_AUTH_NOT_PRESENT", await());
        verify(phone, GetCodeType.BINDING);
        AccountSdk.bindAccount(AccountType.FACEBOOK, AccountType.MOBILE, phone, "secret9", result);
        assertEquals("ok success", await());
        AccountSdk.queryBinding(AccountType.FACEBOOK, result);
        // substring(3) strips the "ok " prefix. The two bindings are expected in order: the
        // Facebook account, carrying the nickname in attach_info, then the phone.
        JSONArray bindings = new JSONArray(await().substring(3));
        assertEquals(2, bindings.length());
        assertEquals("Ann", bindings.getJSONObject(0).getJSONObject("attach_info").getString("open_connect_user_name"));
        assertEquals(phone, bindings.getJSONObject(1).getString("identity_id"));
        // Once bound, the phone logs in with the password given at binding.
        AccountCenterApi.loginWithPassword(phone, "secret9", result);
        assertEquals("ok success", await());

        AccountSdk.unbindAccount(AccountType.FACEBOOK, AccountType.MOBILE, phone, result);
        assertEquals("error VERIFICATION_CODE_AUTH_NOT_PRESENT", await());
        verify(phone, GetCodeType.UNBINDING);
        // A number that was never bound is refused with NOT_BINDING, even after an UNBINDING code
        // was verified for the bound phone.
        AccountSdk.unbindAccount(AccountType.FACEBOOK, AccountType.MOBILE, newPhone(), result);
        assertEquals("error NOT_BINDING", await());
        AccountSdk.unbindAccount(AccountType.FACEBOOK, AccountType.MOBILE, phone, result);
        assertEquals("ok success", await());
        // Unbinding an account type from itself gives NOT_SUPPORTED.
        AccountSdk.unbindAccount(AccountType.FACEBOOK, AccountType.FACEBOOK, facebookUser.getOpenId(), result);
        assertEquals("error NOT_SUPPORTED", await());
        // After unbinding, the phone's password login finds no user.
        AccountCenterApi.loginWithPassword(phone, "secret9", result);
        assertEquals("error USER_NOT_FOUND", await());
    }

    private TokenCallback tokenAnswer() {
        return new TokenCallback() {
            @Override
            public void onSuccess(String accessToken) {
                // A null token fails this assertion before answer is set.
                assertNotNull(accessToken);
                answer = "ok " + accessToken;
            }

            @Override
            public void onError(int code, String message) {
                answer = "error " + message;
            }
        };
    }
}
