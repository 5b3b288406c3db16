/*
 * Serves wallet requests from the users' JSON records in the shared State and from maps held by
 * this instance. install binds each path to a handler. Handlers that need a user resolve the
 * X-Auth-Token header to a user, and answer 401 with an error_result when it matches none. Coin
 * and diamond balances are plain numeric fields on the user objects. Orders, used purchase tokens
 * and client transaction ids, cards, withdrawals, bills and virtual-account applications live only
 * in this instance's maps. Balances and those maps are changed only while the State lock is held,
 * and the checks on a request come before any balance moves.
 */
package stubserver.routes;

import stubserver.Call;
import stubserver.State;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wallet's paths on the server stand-in. Balances live on the users in State, under their vcoin
 * names ("gold_coin", "diamond"). The pay gateway's orders are paid only through a verified store
 * purchase; the vcoin service moves coins (gifts, exchanges, consumptions); the app's api answers
 * recharge options, the virtual account, exchange rates, bank cards, withdrawals and diamond bills.
 */
public final class WalletRoutes {
    static final String COIN = "gold_coin";
    static final String DIAMOND = "diamond";
    /** Diamonds to one dollar when withdrawing, the least and the most dollars a withdrawal takes. */
    static final int WITHDRAW_RATE = 100;
    static final int WITHDRAW_MIN = 50;
    static final int WITHDRAW_MAX = 1000;
    /** What a user must have recharged in all (in cents) before a virtual account is opened. */
    static final int VA_CONDITION = 1000;
    static final int FIRST_RECHARGE_BONUS_PERCENT = 50;

    /** Google Play products: id, coins, price in cents. */
    private static final Object[][] PRODUCTS = {
            {"coins_60", 60, 99}, {"coins_300", 300, 499}, {"coins_1250", 1250, 1999}, {"coins_3200", 3200, 4999}};
    /** Exchange packages: diamonds, coins. */
    private static final int[][] EXCHANGES = {{50, 50}, {100, 100}, {500, 520}, {1000, 1050}};

    private final State state;
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, String> usedPurchaseTokens = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> cards = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> withdrawals = new LinkedHashMap<>();
    /** Diamond movements per user: "income" (gifts) and "consumption" (exchanges, withdrawals). */
    private final Map<String, List<JSONObject>> bills = new LinkedHashMap<>();
    private final Map<String, JSONObject> vaApplications = new LinkedHashMap<>();

    private WalletRoutes(State state) {
        this.state = state;
    }

    public static void install(StubServer server) {
        WalletRoutes w = new WalletRoutes(server.state);
        // vcoin service
        server.on("GET", "/vcoin/v1/balance", w::balance);
        server.on("POST", "/vcoin/v1/exchange", w::exchange);
        server.on("POST", "/vcoin/v1/transform", w::transform);
        server.on("POST", "/vcoin/v1/consume", w::consume);
        // pay gateway
        server.on("POST", "/api/v2/google/preorder", w::preorder);
        server.on("POST", "/api/v2/google/verification/product", w::verify);
        server.on("GET", "/api/v2/order", w::orderList);
        // app api
        server.on("GET", "/api/v1/miscellaneous", w::miscellaneous);
        server.on("GET", "/api/v2/coins/recharge", w::rechargeOptions);
        server.on("POST", "/api/v1/coins/recharge/bluepay_va", w::applyVirtualAccount);
        server.on("GET", "/api/v1/coins/exchange", w::exchangeRates);
        server.on("POST", "/api/v1/bank_card", w::addCard);
        server.on("GET", "/api/v1/bank_card", w::listCards);
        server.on("PUT", "/api/v1/bank_card/choose/{id}", w::chooseCard);
        server.on("GET", "/api/v1/withdraw/config", w::withdrawConfig);
        server.on("POST", "/api/v1/withdraw", w::withdraw);
        server.on("GET", "/api/v1/withdraw/record", w::withdrawRecords);
        server.on("GET", "/api/bills/user_vcoin_income/diamond", c -> w.bills(c, "income", false));
        server.on("GET", "/api/bills/user_vcoin_income/diamond/{y}/{m}/{d}", c -> w.bills(c, "income", true));
        server.on("GET", "/api/bills/user_vcoin_consumption/diamond", c -> w.bills(c, "consumption", false));
        server.on("GET", "/api/bills/user_vcoin_consumption/diamond/{y}/{m}/{d}", c -> w.bills(c, "consumption", true));
    }

    // ---- answers

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_result", new JSONObject().put("error_code", "SUCCESS").put("error_msg", ""));
    }

    /** A refusal: the service's error code in error_result, as the app reads it. */
    static JSONObject refuse(Call call, int status, String code) throws JSONException {
        call.status = status;
        return new JSONObject().put("status", status)
                .put("error_result", new JSONObject().put("error_code", code).put("error_msg", code));
    }

    /** The user the request's X-Auth-Token belongs to, or null. */
    private JSONObject user(Call call) {
        synchronized (state) {
            String id = state.userOf(call.header("X-Auth-Token"));
            return id == null ? null : state.user(id);
        }
    }

    static String idOf(JSONObject user) {
        return user.optString("user_id", user.optString("id"));
    }

    static long balanceOf(JSONObject user, String vcoin) {
        return user.optLong(vcoin, 0);
    }

    static void add(JSONObject user, String vcoin, long amount) throws JSONException {
        user.put(vcoin, user.optLong(vcoin, 0) + amount);
    }

    private List<JSONObject> listOf(Map<String, List<JSONObject>> map, JSONObject user) {
        return map.computeIfAbsent(idOf(user), k -> new ArrayList<>());
    }

    private void bill(JSONObject user, String kind, String type, long diamonds, JSONObject extra) throws JSONException {
        JSONObject b = extra == null ? new JSONObject() : extra;
        b.put("tran_id", state.newId()).put("tran_type", type).put("vcoin_num", diamonds).put("kind", kind)
                .put("income".equals(kind) ? "gains_time" : "consumption_time", System.currentTimeMillis());
        listOf(bills, user).add(0, b);
    }

    /** One page of a list: "size" items from "cursor", and the next page's query, or end after the last. */
    static JSONObject page(Call call, List<JSONObject> all, String key, JSONObject answer, String end) throws JSONException {
        int size = call.param("size") == null ? 10 : Integer.parseInt(call.param("size"));
        int from = call.param("cursor") == null ? 0 : Integer.parseInt(call.param("cursor"));
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            items.put(all.get(i));
        }
        answer.put(key, items);
        answer.put("next_page_query_param", from + size < all.size() ? "cursor=" + (from + size) + "&size=" + size : end);
        return answer;
    }

    // ---- vcoin service

    private Object balance(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        synchronized (state) {
            return ok().put("balances", new JSONArray()
                    .put(new JSONObject().put("vcoin_name", COIN).put("balance", balanceOf(user, COIN)))
                    .put(new JSONObject().put("vcoin_name", DIAMOND).put("balance", balanceOf(user, DIAMOND))));
        }
    }

    /** Diamonds to coins, at one of the exchange packages only. */
    private Object exchange(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        JSONObject body = call.json();
        int diamonds = body.optInt("amount");
        int coins = -1;
        for (int[] e : EXCHANGES) {
            if (e[0] == diamonds) {
                coins = e[1];
            }
        }
        if (!DIAMOND.equals(body.optString("src_vcoin_name")) || !COIN.equals(body.optString("tar_vcoin_name")) || coins < 0) {
            return refuse(call, 400, "INVALID_VCOIN");
        }
        synchronized (state) {
            if (balanceOf(user, DIAMOND) < diamonds) {
                return refuse(call, 400, "BALANCE_NO_ENOUGH");
            }
            add(user, DIAMOND, -diamonds);
            add(user, COIN, coins);
            bill(user, "consumption", "EXCHANGE", diamonds, null);
            return ok().put("tran_id", state.newId()).put("src_balance", balanceOf(user, DIAMOND))
                    .put("tar_balance", balanceOf(user, COIN));
        }
    }

    /**
     * A gift: the sender's src coins go, the receiver (the owner of the room in attach_info) gets as
     * many tar coins. A client transaction id is taken once only.
     */
    private Object transform(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        JSONObject body = call.json();
        int amount = body.optInt("amount");
        String src = body.optString("src_vcoin_name");
        String tar = body.optString("tar_vcoin_name");
        JSONObject attach = new JSONObject(body.optString("attach_info", "{}").isEmpty() ? "{}" : body.optString("attach_info"));
        synchronized (state) {
            JSONObject receiver = receiverOf(attach.optString("room_id"));
            if (amount <= 0 || src.isEmpty() || tar.isEmpty() || receiver == null) {
                return refuse(call, 400, "INVALID_VCOIN");
            }
            String clientTranId = body.optString("client_tran_id");
            if (!clientTranId.isEmpty() && usedPurchaseTokens.containsKey("tran:" + clientTranId)) {
                return refuse(call, 400, "DUPLICATE_TRAN");
            }
            if (balanceOf(user, src) < amount) {
                return refuse(call, 400, "BALANCE_NO_ENOUGH");
            }
            usedPurchaseTokens.put("tran:" + clientTranId, clientTranId);
            add(user, src, -amount);
            add(receiver, tar, amount);
            state.gifts.add(new JSONObject().put("from", idOf(user)).put("to", idOf(receiver))
                    .put("room_id", attach.optString("room_id")).put("gift_id", attach.optString("gift_id"))
                    .put("coins", amount).put("time", System.currentTimeMillis()));
            if (DIAMOND.equals(tar)) {
                bill(receiver, "income", "GIFT", amount, new JSONObject()
                        .put("contributor_id", idOf(user))
                        .put("gift_id", attach.optString("gift_id"))
                        .put("batch_gift_count", attach.optString("batch_gift_count")));
            }
            return ok().put("tran_id", state.newId()).put("src_balance", balanceOf(user, src))
                    .put("tran_time", System.currentTimeMillis());
        }
    }

    private JSONObject receiverOf(String roomId) {
        if (roomId.isEmpty()) {
            return null;
        }
        JSONObject room = state.rooms.get(roomId);
        if (room != null) {
            for (String key : new String[]{"anchor_id", "user_id", "owner_id"}) {
                if (state.user(room.optString(key)) != null) {
                    return state.user(room.optString(key));
                }
            }
        }
        return state.user(roomId);
    }

    private Object consume(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        JSONObject body = call.json();
        String vcoin = body.optString("vcoin_name");
        int amount = body.optInt("amount");
        synchronized (state) {
            if (amount < 0 || vcoin.isEmpty()) {
                return refuse(call, 400, "INVALID_VCOIN");
            }
            if (balanceOf(user, vcoin) < amount) {
                return refuse(call, 400, "BALANCE_NO_ENOUGH");
            }
            add(user, vcoin, -amount);
            return ok().put("tran_id", state.newId()).put("tran_time", System.currentTimeMillis())
                    .put("balance", balanceOf(user, vcoin));
        }
    }

    // ---- pay gateway

    private static Object[] product(String id) {
        for (Object[] p : PRODUCTS) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    private boolean hasRecharged(JSONObject user) {
        for (JSONObject order : orders.values()) {
            if (order.optBoolean("success") && order.optString("user").equals(idOf(user))) {
                return true;
            }
        }
        return false;
    }

    private long rechargedCents(JSONObject user) {
        long total = 0;
        for (JSONObject order : orders.values()) {
            if (order.optBoolean("success") && order.optString("user").equals(idOf(user))) {
                total += order.optLong("amount");
            }
        }
        return total;
    }

    /** An order for a product of the catalogue, waiting for its payment. */
    private Object preorder(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        JSONObject body = call.json();
        Object[] product = product(body.optString("product_id"));
        if (product == null) {
            return refuse(call, 400, "VERIFY_INVALID_PARAM");
        }
        synchronized (state) {
            String tranId = state.newId();
            orders.put(tranId, new JSONObject().put("tran_id", tranId)
                    .put("user", idOf(user))
                    .put("product_id", product[0]).put("amount", product[2])
                    .put("amount_readable", String.format("$%.2f", (Integer) product[2] / 100.0))
                    .put("tran_provider", "google").put("provider_name", "Google Play").put("provider_logo", "")
                    .put("body", body.optString("body")).put("detail", body.optString("detail"))
                    .put("tran_time", System.currentTimeMillis()).put("success", false));
            return ok().put("tran_id", tranId);
        }
    }

    /**
     * The store purchase for an order: each purchase token pays one order once. The order's coins
     * (and the first-recharge bonus) are credited here, and only here.
     */
    private Object verify(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "AUTH_TOKEN_FAIL");
        }
        JSONObject body = call.json();
        String purchaseToken = body.optString("token");
        synchronized (state) {
            JSONObject order = orders.get(body.optString("tran_id"));
            if (order == null || !order.optString("user").equals(idOf(user))) {
                return refuse(call, 400, "INVALID_TRAN_ORDER");
            }
            if (purchaseToken.isEmpty() || body.optString("package_name").isEmpty()) {
                return refuse(call, 400, "VERIFY_INVALID_PARAM");
            }
            if (order.optBoolean("success") || usedPurchaseTokens.containsKey(purchaseToken)) {
                return refuse(call, 400, "DUPLICATE_TRAN_ORDER");
            }
            Object[] product = product(order.optString("product_id"));
            int coins = (Integer) product[1];
            if (!hasRecharged(user)) {
                coins += coins * FIRST_RECHARGE_BONUS_PERCENT / 100;
            }
            usedPurchaseTokens.put(purchaseToken, order.optString("tran_id"));
            order.put("success", true).put("tran_time", System.currentTimeMillis()).put("order_id", body.optString("order_id"));
            add(user, COIN, coins);
            return ok().put("tran_id", order.optString("tran_id")).put("gold_coin", coins);
        }
    }

    /** The user's orders, newest first, paid or not. */
    private Object orderList(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        List<JSONObject> mine = new ArrayList<>();
        synchronized (state) {
            for (JSONObject order : orders.values()) {
                if (order.optString("user").equals(idOf(user))) {
                    mine.add(0, order);
                }
            }
        }
        JSONObject answer = page(call, mine, "tran_orders", ok(), "");
        answer.put("tran_orders", answer.getJSONArray("tran_orders").toString());
        return answer;
    }

    // ---- app api

    /** The wallet's settings: the withdrawal rate, what is left to withdraw (cents), recharges made. */
    private Object miscellaneous(Call call) throws JSONException {
        JSONObject user = user(call);
        long withdrawn = 0;
        int recharges = 0;
        if (user != null) {
            synchronized (state) {
                for (JSONObject w : listOf(withdrawals, user)) {
                    withdrawn += w.optLong("amount");
                }
                for (JSONObject order : orders.values()) {
                    if (order.optBoolean("success") && order.optString("user").equals(idOf(user))) {
                        recharges++;
                    }
                }
            }
        }
        return ok().put("diamond_withdraw_rate", WITHDRAW_RATE)
                .put("available_withdraw_amount", Math.max(0, WITHDRAW_MAX - withdrawn) * 100)
                .put("recharge_success_num", recharges)
                .put("recharge_activity_switch_on", recharges == 0);
    }

    private Object rechargeOptions(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        synchronized (state) {
            boolean first = !hasRecharged(user);
            JSONArray products = new JSONArray();
            for (Object[] p : PRODUCTS) {
                JSONObject product = new JSONObject().put("product_id", p[0]).put("gold_coin", p[1])
                        .put("gold_coin_img_url", "").put("product_desc", p[1] + " coins").put("price", p[2])
                        .put("currency_code", "USD").put("price_readable", String.format("$%.2f", (Integer) p[2] / 100.0))
                        .put("label_url", "");
                if (first) {
                    product.put("recharge_activity", new JSONObject().put("activity_id", "first_recharge")
                            .put("give_away_gold_coin", (Integer) p[1] * FIRST_RECHARGE_BONUS_PERCENT / 100));
                }
                products.put(product);
            }
            JSONObject google = new JSONObject().put("main_tran_provider_id", "GOOGLE").put("sub_tran_provider_id", "")
                    .put("pay_type", "GOOGLE_PLAY").put("pay_method", "NORMAL").put("logo", "").put("label_url", "")
                    .put("name", "Google Play").put("recharge_products", products);
            JSONObject va = new JSONObject().put("main_tran_provider_id", "BLUEPAY").put("sub_tran_provider_id", "VA")
                    .put("pay_type", "VA").put("pay_method", "NORMAL").put("logo", "").put("label_url", "").put("name", "");
            JSONArray modules = new JSONArray()
                    .put(new JSONObject().put("module_name", "Google Play").put("module_logo", "").put("module_type", "")
                            .put("label_url", "NORMAL").put("tran_providers", new JSONArray().put(google)))
                    .put(new JSONObject().put("module_name", "Bank transfer").put("module_logo", "").put("module_type", "")
                            .put("label_url", "BLUEPAY_VA").put("tran_providers", new JSONArray().put(va)));
            return ok().put("tran_provider_modules", modules).put("bluepay_va_info", vaInfo(user));
        }
    }

    private JSONObject vaInfo(JSONObject user) throws JSONException {
        JSONObject application = vaApplications.get(idOf(user));
        JSONArray vaProducts = new JSONArray();
        for (Object[] p : PRODUCTS) {
            vaProducts.put(new JSONObject().put("product_id", "va_" + p[0]).put("price", ((Integer) p[2] + 1) / 100)
                    .put("normal_gold_coin", p[1]).put("send_gold_coin", (Integer) p[1] / 10));
        }
        return new JSONObject()
                .put("review_status", application == null ? "NOT_APPLY" : "REVIEW_SUCCESS")
                .put("user_total_recharge_amount", rechargedCents(user))
                .put("condition_recharge_amount", VA_CONDITION)
                .put("va_infos", application == null ? new JSONObject() : application.getJSONObject("va_infos"))
                .put("va_bank_type", new JSONArray().put("BCA").put("BNI"))
                .put("recharge_products", vaProducts);
    }

    /**
     * Opens the user's virtual accounts for bank transfers: one a bank, numbered by the bank's
     * prefix and the phone's digits. Needs a phone and the recharge condition met.
     */
    private Object applyVirtualAccount(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        String phone = call.json().optString("telephone").trim();
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return refuse(call, 200, "INVALID_PARAM");
        }
        synchronized (state) {
            if (rechargedCents(user) < VA_CONDITION) {
                return refuse(call, 200, "TRANSACTION_FORBIDDEN");
            }
            vaApplications.put(idOf(user), new JSONObject().put("telephone", phone)
                    .put("va_infos", new JSONObject().put("BCA", "88908" + digits).put("BNI", "98808" + digits)));
            return ok();
        }
    }

    private Object exchangeRates(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (int[] e : EXCHANGES) {
            list.put(new JSONObject().put("gold_coin_img_url", "").put("diamond", e[0]).put("gold_coin", e[1]));
        }
        return ok().put("exchanges", list);
    }

    /** Saves a bank account; the same account number twice is refused. The first card is the default. */
    private Object addCard(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        JSONObject body = call.json();
        String account = body.optString("bank_account");
        if (account.isEmpty() || body.optString("bank_name").isEmpty() || body.optString("real_name").isEmpty()) {
            return refuse(call, 200, "INVALID_PARAM");
        }
        synchronized (state) {
            List<JSONObject> mine = listOf(cards, user);
            for (JSONObject card : mine) {
                if (card.optString("bank_account").equals(account)) {
                    return refuse(call, 200, "BANK_CARD_EXIST");
                }
            }
            boolean makeDefault = mine.isEmpty() || body.optBoolean("default_card");
            if (makeDefault) {
                for (JSONObject card : mine) {
                    card.put("default_card", false);
                }
            }
            String id = state.newId();
            mine.add(new JSONObject().put("card_id", id).put("real_name", body.optString("real_name"))
                    .put("bank_account", account).put("bank_name", body.optString("bank_name"))
                    .put("bank_code", body.optString("bank_name")).put("email", body.optString("email"))
                    .put("default_card", makeDefault));
            return ok().put("card_id", id);
        }
    }

    private Object listCards(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        synchronized (state) {
            return ok().put("bank_cards", new JSONArray(listOf(cards, user)));
        }
    }

    private Object chooseCard(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        synchronized (state) {
            JSONObject chosen = card(user, call.path("id"));
            if (chosen == null) {
                return refuse(call, 200, "INVALID_PARAM");
            }
            for (JSONObject card : listOf(cards, user)) {
                card.put("default_card", card == chosen);
            }
            return ok();
        }
    }

    private JSONObject card(JSONObject user, String id) {
        for (JSONObject card : listOf(cards, user)) {
            if (card.optString("card_id").equals(id)) {
                return card;
            }
        }
        return null;
    }

    private Object withdrawConfig(Call call) throws JSONException {
        return ok().put("withdraw_way", "MANUAL").put("payoneer_account_status", "");
    }

    /**
     * Withdraws diamonds to one of the user's cards, at WITHDRAW_RATE diamonds a dollar, between
     * WITHDRAW_MIN and WITHDRAW_MAX dollars and within the balance. The record starts as PROCESSING.
     */
    private Object withdraw(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        JSONObject body = call.json();
        int diamonds = body.optInt("diamond_num");
        synchronized (state) {
            JSONObject card = card(user, body.optString("card_id"));
            if (!"MANUAL".equals(body.optString("withdraw_way")) || card == null) {
                return refuse(call, 200, "INVALID_PARAM");
            }
            long dollars = diamonds / WITHDRAW_RATE;
            long withdrawn = 0;
            for (JSONObject w : listOf(withdrawals, user)) {
                withdrawn += w.optLong("amount");
            }
            if (diamonds % WITHDRAW_RATE != 0 || dollars < WITHDRAW_MIN || withdrawn + dollars > WITHDRAW_MAX) {
                return refuse(call, 200, "INVALID_WITHDRAW_AMOUNT");
            }
            if (balanceOf(user, DIAMOND) < diamonds) {
                return refuse(call, 200, "BALANCE_NO_ENOUGH");
            }
            add(user, DIAMOND, -diamonds);
            String tranId = state.newId();
            listOf(withdrawals, user).add(0, new JSONObject().put("tran_id", tranId)
                    .put("bank_code", card.optString("bank_code")).put("amount", dollars).put("diamond_num", diamonds)
                    .put("status", "PROCESSING").put("create_time", System.currentTimeMillis()));
            bill(user, "consumption", "WITHDRAW", diamonds, null);
            return ok().put("tran_id", tranId);
        }
    }

    private Object withdrawRecords(Call call) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        synchronized (state) {
            return page(call, new ArrayList<>(listOf(withdrawals, user)), "withdraw_records", ok(), "-1");
        }
    }

    /** Diamond income or consumption records, all or of one day (with that day's total). */
    private Object bills(Call call, String kind, boolean oneDay) throws JSONException {
        JSONObject user = user(call);
        if (user == null) {
            return refuse(call, 401, "INVALID_AUTH_TOKEN");
        }
        String timeKey = "income".equals(kind) ? "gains_time" : "consumption_time";
        List<JSONObject> list = new ArrayList<>();
        long total = 0;
        synchronized (state) {
            for (JSONObject b : listOf(bills, user)) {
                if (!b.optString("kind").equals(kind)) {
                    continue;
                }
                if (oneDay) {
                    Calendar day = Calendar.getInstance(TimeZone.getDefault());
                    day.setTimeInMillis(b.optLong(timeKey));
                    if (day.get(Calendar.YEAR) != Integer.parseInt(call.path("y"))
                            || day.get(Calendar.MONTH) + 1 != Integer.parseInt(call.path("m"))
                            || day.get(Calendar.DAY_OF_MONTH) != Integer.parseInt(call.path("d"))) {
                        continue;
                    }
                }
                total += b.optLong("vcoin_num");
                list.add(b);
            }
        }
        JSONObject answer = page(call, list, "income".equals(kind) ? "user_vcoin_incomes" : "user_vcoin_consumptions", ok(), "-1");
        return answer.put("income".equals(kind) ? "total_income" : "total_consumption", total);
    }
}
