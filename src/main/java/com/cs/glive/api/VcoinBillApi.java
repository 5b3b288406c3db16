/*
 * Reads diamond income and consumption records through signed requests on the main network client,
 * at three levels: one day's total, an undated paged list, and one day's paged list together with
 * that day's total. Income and consumption calls differ only in the path segment, the total and
 * array fields they read, and whether records go through TransactionRecord.parseGain or
 * parseConsumption. Paging is driven by query strings from the server: the caller passes the
 * nextPageQuery it last received back in as currentPageQuery. Every result and failure carries
 * back the query or date it was asked for. Listeners are held weakly and are silently skipped once
 * collected.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.cs.glive.app.live.bean.TransactionRecord;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VcoinBillApi {
    /**
     * Used by the undated paged lists. nextPageQuery is "-1" when the reply carries no
     * next_page_query_param.
     */
    public interface VcoinPageListener {
        void onPageLoaded(List<TransactionRecord> models, String currentPageQuery, String nextPageQuery);

        void onFailure(int errorCode, String data);
    }

    /**
     * Used by the per-day detail lists, which also report that day's total; it serves both the
     * income and the consumption detail calls.
     */
    public interface VcoinIncomePageListener {
        void onIncomePageFailure(int errorCode, String data);

        void onPageLoaded(long todayTvcoinNum, List<TransactionRecord> models, String currentPageQuery, String nextPageQuery);
    }

    /**
     * date is the hyphen-joined year, month and day strings the request was built from. It is
     * passed back so the caller can tell which day a result or failure belongs to.
     */
    public interface VcoinTotalListener {
        void onFailure(int errorCode, String data, String date);

        void onTotalLoaded(long vcoinNum, String date);
    }

    public static void loadIncomeTotal(String year, String month, String day, String country, final VcoinTotalListener listener) {
        // The strings are joined as given, with no padding or validation, so a month of "5" stays
        // "5" rather than becoming "05".
        final String date = String.format("%1$s-%2$s-%3$s", year, month, day);
        final WeakReference<VcoinTotalListener> weakReference = new WeakReference<>(listener);
        // Only a page size of 1 is asked for, because just the total_income field of the reply is
        // read.
        String pageQuery = "size=1&country=" + country;
        NetworkManager.getInstance().getMainApi().sendSignedRequest(0, String.format("/bills/user_vcoin_income/diamond/%1$s/%2$s/%3$s",
                year, month, day), pageQuery, "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Without a fallback, optLong yields 0 when total_income is missing, so a missing
                // field and a day with zero income look the same to the listener.
                long todayIncome = data.optLong("total_income");
                VcoinTotalListener listener = weakReference.get();
                if (listener != null) {
                    listener.onTotalLoaded(todayIncome, date);
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                VcoinTotalListener listener = weakReference.get();
                if (listener != null) {
                    listener.onFailure(errorCode, data, date);
                }
            }
        });
    }

    public static void loadConsumptionTotal(String year, String month, String day, String country, final VcoinTotalListener listener) {
        final String date = String.format("%1$s-%2$s-%3$s", year, month, day);
        final WeakReference<VcoinTotalListener> weakReference = new WeakReference<>(listener);
        String pageQuery = "size=1&country=" + country;
        NetworkManager.getInstance().getMainApi().sendSignedRequest(0, String.format("/bills/user_vcoin_consumption/diamond/%1$s/%2$s/%3$s",
                year, month, day), pageQuery, "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Same flow as loadIncomeTotal, but with the consumption path and the
                // total_consumption field. The local is named todayIncome even though it holds
                // consumption.
                long todayIncome = data.optLong("total_consumption");
                VcoinTotalListener listener = weakReference.get();
                if (listener != null) {
                    listener.onTotalLoaded(todayIncome, date);
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                VcoinTotalListener listener = weakReference.get();
                if (listener != null) {
                    listener.onFailure(errorCode, data, date);
                }
            }
        });
    }

    public static void loadIncomePage(String country, int size, final String currentPageQuery, final VcoinPageListener listener) {
        final WeakReference<VcoinPageListener> weakReference = new WeakReference<>(listener);
        String params;
        // TextUtils.isEmpty treats null and "" alike, so the first page is requested with only a
        // size. A later page reuses the server's query as is, and size is then ignored. For
        // example, size 20 and country "US" with no query give "size=20&country=US", while a query
        // q gives "q&country=US".
        if (TextUtils.isEmpty(currentPageQuery)) {
            params = "size=" + size;
        } else {
            params = currentPageQuery;
        }
        params += "&country=" + country;
        NetworkManager.getInstance().getMainApi().sendSignedRequest(0, "/bills/user_vcoin_income/diamond", params, "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The "-1" default marks a reply with no next query; the listener receives it
                // unchanged.
                String nextPageQuery = data.optString("next_page_query_param", "-1");
                List<TransactionRecord> models = new ArrayList<>();
                JSONArray vcoinIncomes = data.optJSONArray("user_vcoin_incomes");
                for (int i = 0; i < vcoinIncomes.length(); i++) {
                    // Each element is cast to JSONObject and parsed as an income record. Results
                    // are added without a null check, so the list keeps one entry per array
                    // element, in array order.
                    TransactionRecord accountModel = TransactionRecord.parseGain((JSONObject) vcoinIncomes.opt(i));
                    models.add(accountModel);
                }
                VcoinPageListener listener = weakReference.get();
                if (listener != null) {
                    listener.onPageLoaded(models, currentPageQuery, nextPageQuery);
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                VcoinPageListener listener = weakReference.get();
                if (listener != null) {
                    // The second argument is the query that was requested, not the server's error
                    // data, which lets the caller identify the page that failed.
                    listener.onFailure(errorCode, currentPageQuery);
                }
            }
        });
    }

    public static void loadConsumptionPage(String country, int size, final String currentPageQuery, final VcoinPageListener listener) {
        final WeakReference<VcoinPageListener> weakReference = new WeakReference<>(listener);
        String params;
        if (TextUtils.isEmpty(currentPageQuery)) {
            params = "size=" + size;
        } else {
            params = currentPageQuery;
        }
        params += "&country=" + country;
        NetworkManager.getInstance().getMainApi().sendSignedRequest(0, "/bills/user_vcoin_consumption/diamond", params, "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String nextPageQuery = data.optString("next_page_query_param", "-1");
                List<TransactionRecord> models = new ArrayList<>();
                JSONArray vcoinIncomes = data.optJSONArray("user_vcoin_consumptions");
                for (int i = 0; i < vcoinIncomes.length(); i++) {
                    // Consumption records go through parseConsumption instead of parseGain;
                    // otherwise the flow matches loadIncomePage step for step.
                    TransactionRecord accountModel = TransactionRecord.parseConsumption((JSONObject) vcoinIncomes.opt(i));
                    models.add(accountModel);
                }
                VcoinPageListener listener = weakReference.get();

                if (listener != null) {
                    listener.onPageLoaded(models, currentPageQuery, nextPageQuery);
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                VcoinPageListener listener = weakReference.get();
                if (listener != null) {
                    listener.onFailure(errorCode, currentPageQuery);
                }
            }
        });
    }

    /**
     * Pages through one day's income records, using the same query-string paging as
     * loadIncomePage. It also returns that day's total_income with every page, so the total is
     * re-read on each request and is 0 when the field is absent.
     */
    public static void loadIncomeDetails(String year, String month, String day, String country, int size, final String currentPageQuery, final VcoinIncomePageListener listener) {
        final WeakReference<VcoinIncomePageListener> weakReference = new WeakReference<>(listener);
        String params;
        if (TextUtils.isEmpty(currentPageQuery)) {
            params = "size=" + size;
        } else {
            params = currentPageQuery;
        }
        params += "&country=" + country;
        NetworkManager.getInstance().getMainApi().sendSignedRequest(0, String.format("/bills/user_vcoin_income/diamond/%1$s/%2$s/%3$s",
                year, month, day), params, "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String nextPageQuery = data.optString("next_page_query_param", "-1");
                long todayIncome = data.optLong("total_income");
                List<TransactionRecord> models = new ArrayList<>();
                JSONArray vcoinIncomes = data.optJSONArray("user_vcoin_incomes");
                for (int i = 0; i < vcoinIncomes.length(); i++) {
                    TransactionRecord accountModel = TransactionRecord.parseGain((JSONObject) vcoinIncomes.opt(i));
                    models.add(accountModel);
                }
                VcoinIncomePageListener listener = weakReference.get();
                if (listener != null) {
                    listener.onPageLoaded(todayIncome, models, currentPageQuery, nextPageQuery);
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                VcoinIncomePageListener listener = weakReference.get();
                if (listener != null) {
                    // Failures report the requested query rather than server data, as the undated
                    // list calls do.
                    listener.onIncomePageFailure(errorCode, currentPageQuery);
                }
            }
        });
    }

    /**
     * Consumption counterpart of loadIncomeDetails: it reads total_consumption and
     * user_vcoin_consumptions and parses with parseConsumption, but reports through the same
     * VcoinIncomePageListener callbacks.
     */
    public static void loadConsumptionDetails(String year, String month, String day, String country, int size, final String currentPageQuery, final VcoinIncomePageListener listener) {
        final WeakReference<VcoinIncomePageListener> weakReference = new WeakReference<>(listener);
        String params;
        if (TextUtils.isEmpty(currentPageQuery)) {
            params = "size=" + size;
        } else {
            params = currentPageQuery;
        }
        params += "&country=" + country;
        NetworkManager.getInstance().getMainApi().sendSignedRequest(0, String.format("/bills/user_vcoin_consumption/diamond/%1$s/%2$s/%3$s",
                year, month, day), params, "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String nextPageQuery = data.optString("next_page_query_param", "-1");
                long todayIncome = data.optLong("total_consumption");
                List<TransactionRecord> models = new ArrayList<>();
                JSONArray vcoinIncomes = data.optJSONArray("user_vcoin_consumptions");
                for (int i = 0; i < vcoinIncomes.length(); i++) {
                    TransactionRecord accountModel = TransactionRecord.parseConsumption((JSONObject) vcoinIncomes.opt(i));
                    models.add(accountModel);
                }
                VcoinIncomePageListener listener = weakReference.get();
                if (listener != null) {
                    listener.onPageLoaded(todayIncome, models, currentPageQuery, nextPageQuery);
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                VcoinIncomePageListener listener = weakReference.get();
                if (listener != null) {
                    listener.onIncomePageFailure(errorCode, currentPageQuery);
                }
            }
        });
    }
}
