/*
 * Turns error codes from server calls, transactions and payments into user messages. Most become
 * toasts; a few open a confirmation dialog, force a logout or clear the user token.
 * handleErrorCode and handleServerError show toasts through showToast, which posts to the main
 * thread, while handleTransactionError and handlePayResult call ToastUtils directly and open a
 * dialog when the activity is alive. Each handler matches the error word in a string switch. An
 * unmatched word gets a generic message, nothing at all, or a message only for status 500,
 * depending on the handler.
 */
package com.cs.glive.network;

import android.app.Activity;
import android.view.View;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;

import org.json.JSONObject;

/**
 * Shows user-facing messages for server and payment error codes.
 */
public class ErrorHandler {

    public static void showToast(final String res) {
        // Posting to the main thread lets callers on background threads, such as network
        // callbacks, request a toast.
        LiveApplication.postToMainThread(new Runnable() {
            @Override public void run() {
                ToastUtils.showToast(res);
            }
        });
    }

    /**
     * Same as the string version, but takes a string resource id.
     */
    public static void showToast(final int res) {
        LiveApplication.postToMainThread(new Runnable() {
            @Override public void run() {
                ToastUtils.showToastRes(res);
            }
        });
    }

    /**
     * The numeric code is checked first: -1005 and 409 pick their message from the code, and only
     * other codes go on to match the word. For example, code 409 with word NETWORK_ERROR shows the
     * duplicate-transaction text, not the network message.
     */
    public static void handleErrorCode(int code, String word) {
        switch (code) {
            case -1005:
                showToast(R.string.error_user_cancel);
                break;
            case 409:
                // Under 409, ALREADY_OWNED and any other word show the same duplicate-transaction
                // message; only REPEAT_ACQUIRE_PRIVILEGE_ITEM differs.
                if ("REPEAT_ACQUIRE_PRIVILEGE_ITEM".equals(word)) {
                    showToast(R.string.mine_badge_got);
                } else if ("ALREADY_OWNED".equals(word)) {
                    showToast(R.string.error_dupicate_tran);
                } else {
                    showToast(R.string.error_dupicate_tran);
                }
                break;
            default:
                // Without a word there is nothing to match, so no message is shown.
                if (word == null) {
                    return;
                }
                // A word not listed here shows nothing.
                switch (word) {
                    case "NETWORK_ERROR":
                        showToast(R.string.network_error);
                        break;
                    case "VERIFICATION_CODE_AUTH_NOT_PRESENT":
                        showToast(R.string.verify_code_auth_no_present);
                        break;
                    case "VERIFICATION_CODE_EXPIRED":
                        // An expired code shows the same message as a missing one.
                        showToast(R.string.verify_code_auth_no_present);
                        break;
                    case "USER_HAS_BOUND":
                        showToast(R.string.user_has_bound);
                        break;
                    case "INCORRECT_OLD_PASSWORD":
                        showToast(R.string.error_old_password_is_incorrect);
                        break;
                    case "NEW_PASSWORD_SAME_TO_OLD_PASSWORD":
                        showToast(R.string.error_new_password_is_same);
                        break;
                    case "BALANCE_NO_ENOUGH":
                        showToast(R.string.error_balance_no_enouch);
                        break;
                    case "INVALID_VCOIN":
                        showToast(R.string.error_invaild_vcoin);
                        break;
                    case "INVALID_REFRESH_TOKEN":
                        showToast(R.string.error_token_expired);
                        // Besides the toast, this is the only case here that logs the user out,
                        // passing a reason key to LoginManager.
                        LoginManager.forceLogout(LiveApplication.getInstance(), "invalid_refresh_token");
                        break;
                    case "NOT_BINDING":
                        showToast(R.string.error_not_binding);
                        break;
                    case "NOT_SUPPORTED":
                        showToast(R.string.error_not_bind_support);
                        break;
                    case "ACCESS_TOKEN_ERROR":
                        showToast(R.string.error_auth_token);
                        break;
                    case "INVALID_AUTH_TOKEN":
                        showToast(R.string.error_login_token);
                        break;
                    case "AUTH_TOKEN_FAIL":
                        showToast(R.string.error_server_token);
                        break;
                    case "PARTNER_SERVICE_UNAVAILABLE":
                        showToast(R.string.error_server_tran_fail);
                        break;

                    case "USER_REGISTERED":
                        showToast(R.string.user_registerd);
                        break;

                    case "USER_NOT_FOUND":
                        showToast(R.string.user_no_found);
                        break;

                    case "INVALID_PHONENUMBER":
                        showToast(R.string.invaild_phonenumber);
                        break;

                    case "JSON_EXCEPTION":
                        showToast(R.string.json_exception);
                        break;

                    case "SEND_SMS_FAIL":
                        showToast(R.string.send_sms_fail);
                        break;

                    case "INVALID_VERIFICATION_CODE":
                        showToast(R.string.invaild_verify_code);
                        break;
                    case "INCORRECT_PASSWORD":
                        showToast(R.string.log_passworderror);
                        break;
                    case "INVALID_PARAM":
                        showToast(R.string.invail_param);
                        break;
                    case "INVALID_PRIVILEGE_INFO":
                        showToast(R.string.mine_badge_expired);
                        break;
                    case "REPEAT_APPLY":
                        showToast(R.string.top_up_va_apply_review);
                        break;
                    case "PHONE_NUMBER_ALREADY_USED":
                        showToast(R.string.top_up_va_apply_phone_repeat);
                        break;
                    case "EMPTY_VA_INFOS":
                        showToast(R.string.top_up_va_info_not_get);
                        break;
                }
                break;
        }
    }

    /**
     * Only the error word is matched; status is not consulted. Toasts are shown on the calling
     * thread, not posted as in showToast. Any unlisted word shows the invalid-vcoin message.
     */
    public static void handleTransactionError(Activity activity, int status, String error) {
        switch (error) {
            case "BALANCE_NO_ENOUGH":
                ToastUtils.showToastRes(R.string.transation_error_tip_balance_no_enough);
                break;
            case "DUPLICATE_TRAN":
                ToastUtils.showToastRes(R.string.transation_error_tip_duplicate_tran);
                break;
            case "INVALID_VCOIN":
                ToastUtils.showToastRes(R.string.transation_error_tip_invalid_vcoin);
                break;

            case "VCOIN_TRAN_FORBIDDEN": // 封号
                // The frozen-account dialog is built only while the activity is alive; otherwise
                // this case shows nothing.
                if (SystemHelper.isActivityAlive(activity)) {
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.show();
                    dialog.addTitleAndMessage(activity.getResources().getString(R.string.notification), activity.getResources().getString(R.string.frozen_account_tip));
                    // The confirm button gets a null listener and the negative button is made
                    // invisible, which leaves a single confirm button.
                    dialog.setPositiveButton(activity.getResources().getString(R.string.confirm), null);
                    dialog.setNegativeVisibility(View.INVISIBLE);
                }
                break;

            case "AUTH_TOKEN_FAIL": ToastUtils.showToastRes(R.string.auth_token_fail);
                break;

            case "JSON_EXCEPTION": ToastUtils.showToastRes(R.string.json_exception);
                break;

            case "NETWORK_ERROR": ToastUtils.showToastRes(R.string.network_error);
                break;
            case "INVALID_AUTH_TOKEN": ToastUtils.showToastRes(R.string.invalid_auth_token);
                break;

            default:
                ToastUtils.showToastRes(R.string.transation_error_tip_invalid_vcoin);
                break;
        }
    }

    public static void handlePayResult(Activity activity, int status, String payHelperResult) {
        // Status and result are joined with no separator; for example, status 7 with PAY_FAIL logs
        // 7PAY_FAIL.
        LogUtils.logError("handlePayResultCode", status + payHelperResult);
        // PARTNER_SERVICE_UNAVAILABLE, PAY_FAIL and any unlisted result all show the
        // unknown-purchase-response message.
        switch (payHelperResult) {



            case "PAYHELPER_REMOTE_EXCEPTION": ToastUtils.showToastRes(R.string.payhelper_remote_exception);
                break;
            case "PAYHELPER_MISSING_TOKEN": ToastUtils.showToastRes(R.string.payhelper_missing_token);
                break;
            case "PAYHELPER_USER_CANCELLED": ToastUtils.showToastRes(R.string.pay_cancel_error);
                break;
            case "PAYHELPER_SEND_INTENT_FAILED": ToastUtils.showToastRes(R.string.payhelper_send_intent_failed);
                break;
            case "PAYHELPER_VERIFICATION_FAILED": ToastUtils.showToastRes(R.string.payhelper_verification_failed);
                break;
            case "PAYHELPER_BAD_RESPONSE": ToastUtils.showToastRes(R.string.payhelper_bad_response);
                break;
            case "PAYHELPER_INVALID_CONSUMPTION": ToastUtils.showToastRes(R.string.payhelper_invalid_consumption);
                break;
            case "PAYHELPER_UNKNOWN_PURCHASE_RESPONSE": ToastUtils.showToastRes(R.string.payhelper_unknown_purchase_response);
                break;
            case "PAYHELPER_UNKNOWN_ERROR": ToastUtils.showToastRes(R.string.payhelper_unknown_error);
                break;

            case "TRANSACTION_FORBIDDEN":
                // This follows the pattern of the transaction handler: the recharge-forbidden
                // dialog appears only for a live activity and has one confirm button.
                if (SystemHelper.isActivityAlive(activity)) {
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.show();
                    dialog.addTitleAndMessage(activity.getResources().getString(R.string.notification), activity.getResources().getString(R.string.forbid_recharge_tip));
                    dialog.setPositiveButton(activity.getResources().getString(R.string.confirm), null);
                    dialog.setNegativeVisibility(View.INVISIBLE);
                }
                break;

            case "TRANSACTION_UNSUPPORTED": ToastUtils.showToastRes(R.string.unknown_pay);
                break;
            case "PAYHELPER_ERROR_BASE": ToastUtils.showToastRes(R.string.payhelper_error_base);
                break;
            case "INVALID_TRAN_ORDER": ToastUtils.showToastRes(R.string.invalid_tran_order);
                break;
            case "INVALID_AUTH_TOKEN": ToastUtils.showToastRes(R.string.invalid_auth_token);
                break;
            case "DUPLICATE_TRAN_ORDER": ToastUtils.showToastRes(R.string.duplicate_tran_order);
                break;
            case "AUTH_TOKEN_FAIL": ToastUtils.showToastRes(R.string.auth_token_fail);
                break;
            case "PARTNER_SERVICE_UNAVAILABLE": ToastUtils.showToastRes(R.string.payhelper_unknown_purchase_response);
                break;
            case "NETWORK_ERROR": ToastUtils.showToastRes(R.string.network_error);
                break;
            case "JSON_EXCEPTION": ToastUtils.showToastRes(R.string.json_exception);
                break;
            case "PAY_FAIL": ToastUtils.showToastRes(R.string.payhelper_unknown_purchase_response);
                break;
            case "SERVER_BUSY_CODE": ToastUtils.showToastRes(R.string.server_busy_code);
                break;
            case "VERIFY_INVALID_PARAM_CODE": ToastUtils.showToastRes(R.string.verify_invalid_param_code);
                break;
            case "VERIFY_FAIL_CODE": ToastUtils.showToastRes(R.string.verify_fail_code);
                break;
            case "INITIAL_ERROR_CODE": ToastUtils.showToastRes(R.string.initial_error_code);
                break;
            default:
                ToastUtils.showToastRes(R.string.payhelper_unknown_purchase_response);
                break;
        }

    }

    public static void handleServerError(int status, String error, String message, JSONObject data) {
        // Logged at debug level before any action. The frozen-account cases log the user out
        // without a toast, and an expired access token clears the token without a logout. Unlisted
        // errors show a generic message only for status 500.
        LogUtils.logDebug("ErrorHandler", status, error, message);
        switch (error) {
            case "INVALID_PARAM":
                showToast(R.string.invail_param);
                break;
            case "INVALID_ACCESS_TOKEN":
                showToast(R.string.error_token_expired);
                // Only the stored token is emptied; unlike the frozen cases, no logout is forced.
                LoginManager.getInstance().setUserToken("");
                break;
            case "USER_FROZEN": {
                // The reason is read from the reaon_type field of data, falling back to
                // LIVING_INFRACTION when data is null or the field is missing. Only TRACE_REFUND
                // maps to the refund flag, and every other reason, the fallback included, becomes
                // USER_FROZEN. For example, data with reaon_type TRACE_REFUND logs out with
                // FLAG_USER_FROZEN_TRACE_REFUND.
                String key = data != null ? data.optString("reaon_type", "LIVING_INFRACTION") : "LIVING_INFRACTION";
                if (key.equals("TRACE_REFUND")) {
                    key = "FLAG_USER_FROZEN_TRACE_REFUND";
                } else {
                    key = "USER_FROZEN";
                }
                LoginManager.forceLogout(LiveApplication.getInstance(), key);
            }
            break;
            case "DID_FROZEN": {
                // Same lookup as USER_FROZEN, but TRACE_REFUND maps to
                // FLAG_DID_FROZEN_TRACE_REFUND and anything else to DID_FROZEN_LIVE.
                String key = data != null ? data.optString("reaon_type", "LIVING_INFRACTION") : "LIVING_INFRACTION";
                if (key.equals("TRACE_REFUND")) {
                    key = "FLAG_DID_FROZEN_TRACE_REFUND";
                } else {
                    key = "DID_FROZEN_LIVE";
                }
                LoginManager.forceLogout(LiveApplication.getInstance(), key);
            }
            break;
            case "USER_NOT_FOUND":
                showToast(R.string.user_not_found);
                break;
            case "INVALID_LIVE_ROOM":
                showToast(R.string.invalid_live_room);
                break;
            case "PACKET_SLOT_SIZE_LIMIT":
                showToast(R.string.package_slot_size_limit);
                break;
            case "PACKET_SLOT_ITEM_SIZE_LIMIT":
                showToast(R.string.package_slot_item_size_limit);
                break;
            default:
                // For example, status 500 with an unknown error shows the generic server message,
                // while status 403 with the same error shows nothing.
                if (status == 500) {
                    showToast(R.string.error_server);
                }
                break;
        }
    }
}
