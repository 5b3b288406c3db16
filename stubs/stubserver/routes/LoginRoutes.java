package stubserver.routes;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.State;
import stubserver.StubServer;

/**
 * The account center's paths (com.tortetix.liveaccountsdk) and the app server's log-in paths
 * (LoginApi), both answering in the error_result form: accounts with their identities (a phone or a third-party id) and password hashes,
 * verification codes that expire, access and refresh tokens; the app's users live in State.
 * A code is "sent" by keeping it here: {@link #lastCode} reads it as the SMS would reach the user.
 */
public final class LoginRoutes {

    static final long CODE_LIFE_MS = 5 * 60 * 1000L;
    static final long CODE_AUTH_LIFE_MS = 10 * 60 * 1000L;
    static final long TOKEN_LIFE_S = 2 * 60 * 60L;
    static final long SIG_LIFE_MS = 30L * 24 * 60 * 60 * 1000;

    private static LoginRoutes installed;

    private final State state;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    /** "TYPE:identity" (MOBILE:+8613800000000, FACEBOOK:123...) to account id. */
    private final Map<String, String> identities = new HashMap<>();
    /** "phone|codeType" to {code, expires}. */
    private final Map<String, Object[]> codes = new HashMap<>();
    /** "phone|codeType" to the time until which a checked code lets the step that needs it go on. */
    private final Map<String, Long> codeAuths = new HashMap<>();
    private final Map<String, Object[]> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    static final class Account {
        final String id;
        String passwordHash;
        String userId;
        final List<JSONObject> identities = new ArrayList<>();

        Account(String id) {
            this.id = id;
        }
    }

    private LoginRoutes(State state) {
        this.state = state;
    }

    public static void install(StubServer server) {
        LoginRoutes r = new LoginRoutes(server.state);
        installed = r;
        server.on("POST", "/api/v3/{type}/verification_code", r::sendCode);
        server.on("POST", "/api/v3/{type}/verification_code/{code}", r::checkCode);
        server.on("POST", "/api/v3/mobile/existing", r::existing);
        server.on("POST", "/api/v3/mobile/change", r::changeMobile);
        server.on("POST", "/api/v3/token/refresh", r::refresh);
        server.on("POST", "/api/v3/{type}/register", r::register);
        server.on("POST", "/api/v3/{type}/login/password", r::loginPassword);
        server.on("PUT", "/api/v3/{type}/password/reset", r::resetPassword);
        server.on("POST", "/api/v3/{type}/password/retrieve", r::retrievePassword);
        server.on("POST", "/api/v3/{type}/login", r::loginThirdParty);
        server.on("POST", "/api/v3/{type}/logout", r::logout);
        server.on("POST", "/api/v3/{type}/binding", r::bind);
        server.on("GET", "/api/v3/{type}/binding", r::bindings);
        server.on("POST", "/api/v3/{type}/unbinding", r::unbind);
        server.on("POST", "/api/v1/user/login", r::userLogin);
        server.on("POST", "/api/v1/tls/usersign", r::userSign);
    }

    /** The last code issued to a phone for a purpose (GetCodeType's number), or null. */
    public static String lastCode(String phone, int codeType) {
        synchronized (installed) {
            Object[] c = installed.codes.get(phone + "|" + codeType);
            return c == null ? null : (String) c[0];
        }
    }

    // ---- answers

    private static JSONObject ok() throws JSONException {
        return result("SUCCESS", "");
    }

    private static JSONObject result(String code, String message) throws JSONException {
        return new JSONObject().put("error_result", new JSONObject().put("error_code", code).put("error_msg", message));
    }

    private static JSONObject error(Call call, int status, String code, String message) throws JSONException {
        call.status = status;
        return result(code, message);
    }

    private String phoneOf(JSONObject body) {
        return body.optString("phonenumber", body.optString("email")).trim();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static boolean validPhone(String phone) {
        return phone.matches("\\+?[0-9]{5,20}");
    }

    private Account accountOf(String type, String identity) {
        String id = identities.get(type.toUpperCase() + ":" + identity);
        return id == null ? null : accounts.get(id);
    }

    private Account newAccount(String type, String identity, JSONObject attachInfo) throws JSONException {
        Account a = new Account("a" + state.newId());
        accounts.put(a.id, a);
        addIdentity(a, type, identity, attachInfo);
        return a;
    }

    private void addIdentity(Account a, String type, String identity, JSONObject attachInfo) throws JSONException {
        a.identities.add(new JSONObject().put("register_type", type.toUpperCase()).put("identity_id", identity)
                .put("binding_time", System.currentTimeMillis()).put("attach_info", attachInfo));
        identities.put(type.toUpperCase() + ":" + identity, a.id);
    }

    /** True once, if a code for this phone and purpose was checked a short while ago. */
    private boolean takeCodeAuth(String phone, int codeType) {
        Long until = codeAuths.remove(phone + "|" + codeType);
        return until != null && until > System.currentTimeMillis();
    }

    /** Hands out a new token pair; the app's own token map follows it once the account has a user. */
    private JSONObject issueToken(Account a) throws JSONException {
        String access = hex(16);
        String refresh = hex(16);
        accessTokens.put(access, new Object[]{a.id, System.currentTimeMillis() + TOKEN_LIFE_S * 1000});
        refreshTokens.put(refresh, a.id);
        if (a.userId != null) {
            synchronized (state) {
                state.tokens.put(access, a.userId);
            }
        }
        return new JSONObject().put("access_token", access).put("refresh_token", refresh).put("expired_in", TOKEN_LIFE_S);
    }

    private Account accountOfToken(String token) {
        Object[] t = token == null ? null : accessTokens.get(token);
        if (t == null || (Long) t[1] <= System.currentTimeMillis()) {
            return null;
        }
        return accounts.get((String) t[0]);
    }

    // ---- codes

    private synchronized Object sendCode(Call call) throws JSONException {
        JSONObject body = call.json();
        String phone = phoneOf(body);
        int type = body.optInt("verification_code_type");
        if (!validPhone(phone) || type < 1 || type > 4) {
            return error(call, 400, "INVALID_PARAM", "phone number and code type are required");
        }
        boolean known = accountOf("MOBILE", phone) != null;
        if (type == 1 && known) {
            return error(call, 400, "USER_REGISTERED", "the phone number is registered");
        }
        if (type == 4 && !known) {
            return error(call, 400, "USER_NOT_FOUND", "no account has this phone number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, new Object[]{code, System.currentTimeMillis() + CODE_LIFE_MS});
        return ok().put("verification_code_prefix", "");
    }

    private synchronized Object checkCode(Call call) throws JSONException {
        JSONObject body = call.json();
        String phone = phoneOf(body);
        int type = body.optInt("verification_code_type");
        if (!validPhone(phone)) {
            return error(call, 400, "INVALID_PHONENUMBER", "invalid phone number");
        }
        Object[] c = codes.get(phone + "|" + type);
        if (c == null || !c[0].equals(call.path("code"))) {
            return error(call, 400, "INVALID_VERIFICATION_CODE", "the code is wrong");
        }
        if ((Long) c[1] <= System.currentTimeMillis()) {
            codes.remove(phone + "|" + type);
            return error(call, 400, "VERIFICATION_CODE_EXPIRED", "the code has expired");
        }
        codes.remove(phone + "|" + type);
        codeAuths.put(phone + "|" + type, System.currentTimeMillis() + CODE_AUTH_LIFE_MS);
        return ok();
    }

    private synchronized Object existing(Call call) throws JSONException {
        String phone = phoneOf(call.json());
        if (!validPhone(phone)) {
            return error(call, 400, "INVALID_PHONENUMBER", "invalid phone number");
        }
        return ok().put("existing", accountOf("MOBILE", phone) != null);
    }

    // ---- accounts and passwords

    private synchronized Object register(Call call) throws JSONException {
        JSONObject body = call.json();
        String phone = phoneOf(body);
        String password = body.optString("password");
        if (!validPhone(phone)) {
            return error(call, 400, "INVALID_PHONENUMBER", "invalid phone number");
        }
        if (password.isEmpty()) {
            return error(call, 400, "INVALID_PARAM", "a password is required");
        }
        if (accountOf("MOBILE", phone) != null) {
            return error(call, 400, "USER_REGISTERED", "the phone number is registered");
        }
        if (!takeCodeAuth(phone, 1)) {
            return error(call, 400, "VERIFICATION_CODE_AUTH_NOT_PRESENT", "verify the phone number first");
        }
        Account a = newAccount("MOBILE", phone, new JSONObject());
        a.passwordHash = password;
        return ok().put("token", issueToken(a));
    }

    private synchronized Object loginPassword(Call call) throws JSONException {
        JSONObject body = call.json();
        String phone = phoneOf(body);
        if (!validPhone(phone)) {
            return error(call, 400, "INVALID_PHONENUMBER", "invalid phone number");
        }
        Account a = accountOf("MOBILE", phone);
        if (a == null) {
            return error(call, 400, "USER_NOT_FOUND", "no account has this phone number");
        }
        if (a.passwordHash == null || !a.passwordHash.equals(body.optString("password"))) {
            return error(call, 400, "INCORRECT_PASSWORD", "the password is wrong");
        }
        return ok().put("token", issueToken(a));
    }

    private synchronized Object resetPassword(Call call) throws JSONException {
        JSONObject body = call.json();
        String phone = phoneOf(body);
        Account a = accountOf("MOBILE", phone);
        if (a == null) {
            return error(call, 400, "INVALID_PHONENUMBER", "no account has this phone number");
        }
        String newPassword = body.optString("new_password");
        if (a.passwordHash == null || !a.passwordHash.equals(body.optString("old_password"))) {
            return error(call, 400, "INCORRECT_OLD_PASSWORD", "the old password is wrong");
        }
        if (newPassword.isEmpty()) {
            return error(call, 400, "INVALID_PARAM", "a new password is required");
        }
        if (newPassword.equals(a.passwordHash)) {
            return error(call, 400, "NEW_PASSWORD_SAME_TO_OLD_PASSWORD", "the new password is the old one");
        }
        a.passwordHash = newPassword;
        return ok();
    }

    private synchronized Object retrievePassword(Call call) throws JSONException {
        JSONObject body = call.json();
        String phone = phoneOf(body);
        Account a = accountOf("MOBILE", phone);
        if (a == null) {
            return error(call, 400, "INVALID_PHONENUMBER", "no account has this phone number");
        }
        if (body.optString("password").isEmpty()) {
            return error(call, 400, "INVALID_PARAM", "a password is required");
        }
        if (!takeCodeAuth(phone, 4)) {
            return error(call, 400, "VERIFICATION_CODE_AUTH_NOT_PRESENT", "verify the phone number first");
        }
        a.passwordHash = body.optString("password");
        return ok();
    }

    private synchronized Object changeMobile(Call call) throws JSONException {
        JSONObject body = call.json();
        String from = body.optString("old_phonenumber").trim();
        String to = body.optString("new_phonenumber").trim();
        Account a = accountOf("MOBILE", from);
        if (a == null || !validPhone(to)) {
            return error(call, 400, "INVALID_PHONENUMBER", "invalid phone number");
        }
        if (accountOf("MOBILE", to) != null) {
            return error(call, 400, "USER_HAS_BOUND", "the new phone number has an account");
        }
        if (!takeCodeAuth(to, 2)) {
            return error(call, 400, "VERIFICATION_CODE_AUTH_NOT_PRESENT", "verify the new phone number first");
        }
        for (JSONObject identity : a.identities) {
            if ("MOBILE".equals(identity.optString("register_type")) && from.equals(identity.optString("identity_id"))) {
                identity.put("identity_id", to).put("binding_time", System.currentTimeMillis());
            }
        }
        identities.remove("MOBILE:" + from);
        identities.put("MOBILE:" + to, a.id);
        return ok();
    }

    // ---- tokens

    private synchronized Object refresh(Call call) throws JSONException {
        String refresh = call.json().optString("refresh_token");
        String accountId = refreshTokens.remove(refresh);
        if (accountId == null || !accounts.containsKey(accountId)) {
            return error(call, 401, "INVALID_REFRESH_TOKEN", "the refresh token is not valid");
        }
        return ok().put("token", issueToken(accounts.get(accountId)));
    }

    private synchronized Object logout(Call call) throws JSONException {
        String token = call.json().optString("access_token");
        Account a = accountOfToken(token);
        if (a == null) {
            return error(call, 401, "ACCESS_TOKEN_ERROR", "not signed in");
        }
        accessTokens.remove(token);
        refreshTokens.values().remove(a.id);
        synchronized (state) {
            state.tokens.remove(token);
        }
        return ok();
    }

    // ---- third-party accounts and bindings

    private synchronized Object loginThirdParty(Call call) throws JSONException {
        JSONObject body = call.json();
        String type = call.path("type").toUpperCase();
        String openId = body.optString("open_id");
        if (openId.isEmpty() || "MOBILE".equals(type)) {
            return error(call, 400, "INVALID_PARAM", "an open id is required");
        }
        Account a = accountOf(type, openId);
        boolean registered = a != null;
        if (a == null) {
            a = newAccount(type, openId, new JSONObject().put("open_connect_user_name", body.optString("open_connect_user_name")));
        }
        return ok().put("token", issueToken(a)).put("has_registered", registered);
    }

    private synchronized Object bind(Call call) throws JSONException {
        Account a = accountOfToken(call.header("X-Auth-Token"));
        if (a == null) {
            return error(call, 401, "ACCESS_TOKEN_ERROR", "not signed in");
        }
        JSONObject body = call.json();
        String type = body.optString("binding_register_type").toUpperCase();
        String identity = body.optString("binding_identity_id").trim();
        JSONObject attach = body.optJSONObject("binding_account_attach_info");
        if (identity.isEmpty() || type.isEmpty()) {
            return error(call, 400, "INVALID_PARAM", "the account to bind is missing");
        }
        if ("MOBILE".equals(type) && !validPhone(identity)) {
            return error(call, 400, "INVALID_PHONENUMBER", "invalid phone number");
        }
        if (identities.containsKey(type + ":" + identity)) {
            return error(call, 400, "USER_HAS_BOUND", "the account is bound already");
        }
        for (JSONObject bound : a.identities) {
            if (type.equals(bound.optString("register_type"))) {
                return error(call, 400, "USER_HAS_BOUND", "an account of this kind is bound already");
            }
        }
        JSONObject info = new JSONObject();
        if ("MOBILE".equals(type)) {
            if (!takeCodeAuth(identity, 2)) {
                return error(call, 400, "VERIFICATION_CODE_AUTH_NOT_PRESENT", "verify the phone number first");
            }
            a.passwordHash = attach == null ? null : attach.optString("password", null);
        } else if (attach != null) {
            info.put("open_connect_user_name", attach.optString("open_connect_user_name"));
        }
        addIdentity(a, type, identity, info);
        return ok();
    }

    private synchronized Object bindings(Call call) throws JSONException {
        Account a = accountOfToken(call.header("X-Auth-Token"));
        if (a == null) {
            return error(call, 401, "ACCESS_TOKEN_ERROR", "not signed in");
        }
        return ok().put("binding_account", new JSONArray(a.identities).toString());
    }

    private synchronized Object unbind(Call call) throws JSONException {
        Account a = accountOfToken(call.header("X-Auth-Token"));
        if (a == null) {
            return error(call, 401, "ACCESS_TOKEN_ERROR", "not signed in");
        }
        JSONObject body = call.json();
        String type = body.optString("unbinding_register_type").toUpperCase();
        String identity = body.optString("unbinding_identity_id").trim();
        if (!a.id.equals(identities.get(type + ":" + identity))) {
            return error(call, 400, "NOT_BINDING", "the account is not bound");
        }
        if (a.identities.size() < 2) {
            return error(call, 400, "NOT_SUPPORTED", "the only way into the account cannot be unbound");
        }
        if ("MOBILE".equals(type) && !takeCodeAuth(identity, 3)) {
            return error(call, 400, "VERIFICATION_CODE_AUTH_NOT_PRESENT", "verify the phone number first");
        }
        for (Iterator<JSONObject> it = a.identities.iterator(); it.hasNext(); ) {
            JSONObject bound = it.next();
            if (type.equals(bound.optString("register_type")) && identity.equals(bound.optString("identity_id"))) {
                it.remove();
            }
        }
        identities.remove(type + ":" + identity);
        if ("MOBILE".equals(type)) {
            a.passwordHash = null;
        }
        return ok();
    }

    // ---- the app server's log-in

    /**
     * Signs the account of the X-Auth-Token in to the app: its user is made on the first log-in
     * (new_user), the profile fields sent are kept, and an IM signature is handed out when asked.
     */
    private Object userLogin(Call call) throws JSONException {
        JSONObject body = call.json();
        String token = call.header("X-Auth-Token");
        Account a;
        synchronized (this) {
            a = accountOfToken(token);
        }
        if (a == null) {
            return error(call, 401, "INVALID_AUTH_TOKEN", "not signed in");
        }
        boolean newUser;
        JSONObject user;
        synchronized (state) {
            newUser = a.userId == null;
            if (newUser) {
                a.userId = state.newId();
                state.users.put(a.userId, new JSONObject().put("user_id", a.userId).put("name", "")
                        .put("headpic", "").put("created", System.currentTimeMillis()));
            }
            user = state.users.get(a.userId);
            for (String key : new String[]{"name", "headpic", "gender", "birthday", "country"}) {
                String value = body.optString(key);
                if (!value.isEmpty()) {
                    user.put(key, value);
                }
            }
            state.tokens.put(token, a.userId);
            JSONObject answer = ok().put("user_id", a.userId).put("new_user", newUser);
            if (body.optBoolean("require_user_sign") || !user.has("user_sign")) {
                user.put("user_sign", hex(24)).put("user_sign_exp_time", System.currentTimeMillis() + SIG_LIFE_MS);
                answer.put("user_sign", user.optString("user_sign")).put("user_sign_exp_time", user.optLong("user_sign_exp_time"));
            }
            return answer;
        }
    }

    private Object userSign(Call call) throws JSONException {
        synchronized (state) {
            String userId = state.userOf(call.header("X-Auth-Token"));
            JSONObject user = userId == null ? null : state.users.get(userId);
            if (user == null) {
                return error(call, 401, "INVALID_AUTH_TOKEN", "not signed in");
            }
            user.put("user_sign", hex(24)).put("user_sign_exp_time", System.currentTimeMillis() + SIG_LIFE_MS);
            return ok().put("user_sign", user.optString("user_sign")).put("exp_time", user.optLong("user_sign_exp_time"));
        }
    }
}
