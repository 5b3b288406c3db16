/*
 * Turns share requests into one of three things: a Platform share from PlatformFactory, a system
 * chooser intent, or a clipboard write. shareContent builds a text from getShareContent and a link
 * made by putting the id into the getShareUrl template. It fills a ShareBean and routes it by
 * SHARE_PLATFORM_* key to a per-platform method, and those methods call sendToPlatform.
 * sendToPlatform copies the bean fields into Platform.ShareParams differently for each platform
 * name. shareBean routes a ready-made bean the same way. A static sharing flag is set by most
 * share calls and cleared only by resetSharing; shareVideoTo and the SHARE_PLATFORM_MORE branches
 * refuse to start while it is set.
 */
package com.cs.glive.app.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.share.bean.ShareBean;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.share.Platform;
import com.cs.glive.share.PlatformFactory;
import com.cs.glive.share.PlatformListener;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;

import java.io.File;

public class ShareHelper {

    /**
     * Share link templates; the single %s receives a room id or a video id through String.format.
     */
    private static String roomShareUrl = "http://share.streaming-site.example/index.html?room_id=%s";
    private static String videoShareUrl = "http://share.streaming-site.example/index.html?video_id=%s";

    /**
     * Process-wide flag, set to true by most share calls and false only in resetSharing. Until
     * resetSharing is called, shareVideoTo and the SHARE_PLATFORM_MORE branches do nothing.
     */
    private static boolean sharing;

    static {
        // Runs once when the class loads. If the test-server check is true at that moment, both
        // templates are switched to their staging versions; later changes to that setting have no
        // effect here.
        if (TestServerConfig.isTestServer()) {
            roomShareUrl = "http://share-stage.streaming-site.example/index.html?room_id=%s";
            videoShareUrl = "http://share-stage.streaming-site.example/index.html?video_id=%s";
        }
    }

    /**
     * @param platform 平台分享
     * @param params   分享的值
     * @param listener 监听时回调
     */
    private static void sendToPlatform(Context context, String platform, ShareBean params, PlatformListener listener) {
        // The first branch sends the bean's content as the link, its title as text and its url as
        // the image URL. The image-only branch sends just the url. The other named branches send
        // title and url. A name that matches no branch still reaches the factory, with empty
        // params.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        if (platform.equals("Facebook")) {
            shareParams.setLink(params.getContent());
            shareParams.setText(params.getTitle());
            shareParams.setImageUrl(params.getUrl());
        } else if (platform.equals("Twitter")) {
            shareParams.setText(params.getTitle());
            shareParams.setImageUrl(params.getUrl());
        } else if (platform.equals("Instagram")) {
            shareParams.setImageUrl(params.getUrl());
        } else if (platform.equals("WhatsApp")) {
            shareParams.setText(params.getTitle());
            shareParams.setImageUrl(params.getUrl());
        } else if (platform.equals("Line")) {
            shareParams.setText(params.getTitle());
            shareParams.setImageUrl(params.getUrl());
        }
        // The listener is attached before share is called, so callbacks from this share reach it.
        Platform p = PlatformFactory.getPlatform(platform);
        p.setListener(listener);
        p.share(context, shareParams);
    }

    /**
     * Type 1 selects the room template and type 2 the video template; any other type keeps the
     * initial room template.
     */
    public static String getShareUrl(int type) {
        String shareUrl = roomShareUrl;
        switch (type) {
            case 1:
                shareUrl = roomShareUrl;
                break;
            case 2:
                shareUrl = videoShareUrl;
                break;
        }
        return shareUrl;
    }

    /**
     * Type 2 picks the own-video text when userId belongs to the current user, and otherwise the
     * text formatted with name. Type 1 and every other type use the head text.
     */
    public static String getShareContent(int type, String userId, String name) {
        String content = LiveApplication.getInstance().getString(R.string.share_content_head);
        switch (type) {
            case 1:
                content = LiveApplication.getInstance().getString(R.string.share_content_head);
                break;
            case 2:
                if (UserProfile.getInstance().isCurrentUser(userId)) {
                    content = LiveApplication.getInstance().getString(R.string.short_video_share_content_myself);
                } else {
                    content = LiveApplication.getInstance().getString(R.string.short_video_share_content_himself, name);
                }
                break;
        }
        return content;
    }

    public static void shareFacebook(Context context, ShareBean params, PlatformListener listener) {
        // A null bean returns without setting the flag and without notifying the listener.
        if (params == null) {
            return;
        }
        sharing = true;
        sendToPlatform(context, "Facebook", params, listener);
    }

    public static void shareTwitter(Context context, ShareBean params, PlatformListener listener) {
        if (params == null) {
            return;
        }
        sharing = true;
        sendToPlatform(context, "Twitter", params, listener);
    }

    public static void shareWhatsApp(Context context, ShareBean shareBean, PlatformListener listener) {
        if (shareBean == null) {
            return;
        }
        sharing = true;
        sendToPlatform(context, "WhatsApp", shareBean, listener);
    }

    public static void shareLine(Context context, ShareBean params, PlatformListener listener) {
        if (params == null) {
            return;
        }
        sharing = true;
        sendToPlatform(context, "Line", params, listener);
    }

    /**
     * An empty avatar is reported to the listener as an error and nothing is shared; here the
     * listener is dereferenced without a null check. Otherwise the avatar becomes the image URL of
     * a new bean.
     */
    public static void shareInstagram(Context context, String avatar, PlatformListener listener) {
        if (TextUtils.isEmpty(avatar)) {
            listener.onError(PlatformFactory.getPlatform("Instagram"), new Throwable("anchorAvatar is empty"));
            return;
        }
        sharing = true;
        ShareBean params = new ShareBean();
        params.setUrl(avatar);
        sendToPlatform(context, "Instagram", params, listener);
    }

    /**
     * Shares a local image file with empty text. Unlike shareVideoTo, this method does not check
     * the flag first.
     */
    public static void shareImageTo(Context context, String platform, String localPath, PlatformListener listener) {
        sharing = true;
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setText("");
        shareParams.setImagePath(localPath);
        Platform p = PlatformFactory.getPlatform(platform);
        p.setListener(listener);
        p.share(context, shareParams);
    }

    public static void shareVideoTo(Context context, String platform, String localPath, PlatformListener listener) {
        // A share already in progress makes this return silently, and the listener is never
        // called.
        if (sharing) {
            return;
        }
        sharing = true;
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setVideoPath(localPath);
        Platform p = PlatformFactory.getPlatform(platform);
        p.setListener(listener);
        p.share(context, shareParams);
    }

    /**
     * 文字分享
     */
    public static void shareText(final Activity activity, String text) {
        sharing = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        // Opens a chooser with request code 100, so the result comes back through the activity's
        // onActivityResult.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.live_share_to)), 100);
    }

    /**
     * 图片分享
     */
    public static void shareImage(final Context context, String uri) {
        sharing = true;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The path is wrapped as a file Uri and attached as the stream.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uri)));
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.live_share_to)), 100);
    }

    /**
     * 语音分享
     */
    public static void shareAudio(Activity activity, String uri) {
        // Opens the same chooser as the other intent shares, but does not set the sharing flag.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uri)));
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.live_share_to)), 100);
    }

    public static void shareContent(Activity activity, String platform, int type,
                                    String id, String name, String anchorAvatar, final String url, PlatformListener listener) {
        // With an empty id nothing is shared. If a listener is given, it gets an error with the
        // platform object matching the key. Keys without a platform, such as SHARE_PLATFORM_MORE
        // or SHARE_PLATFORM_COPYLINK, get Platform.createNull().
        if (TextUtils.isEmpty(id)) {
            if (listener != null) {
                Platform platformObject;
                switch (platform) {
                    case "SHARE_PLATFORM_FB":
                        platformObject = PlatformFactory.getPlatform("Facebook");
                        break;
                    case "SHARE_PLATFORM_TWITTER":
                        platformObject = PlatformFactory.getPlatform("Twitter");
                        break;
                    case "SHARE_PLATFORM_INSTAGRAM":
                        platformObject = PlatformFactory.getPlatform("Instagram");
                        break;
                    case "SHARE_PLATFORM_WHATAPP":
                        platformObject = PlatformFactory.getPlatform("WhatsApp");
                        break;
                    case "SHARE_PLATFORM_LINE":
                        platformObject = PlatformFactory.getPlatform("Line");
                        break;
                    default:
                        platformObject = Platform.createNull();
                }
                listener.onError(platformObject, new Throwable("id is empty"));
            }
            return;
        }
        // For example, type 2 with id "42" formats the video template with "42", and the title
        // becomes the content, then "# ", then that link.
        String content = ShareHelper.getShareContent(type, name, anchorAvatar);
        ShareBean params = new ShareBean();
        switch (platform) {
            case "SHARE_PLATFORM_FB": {
                // The title carries text plus link, while the content holds the bare link, which
                // sendToPlatform sends as the link field; url becomes the image.
                params.setTitle(content + "# " + String.format(ShareHelper.getShareUrl(type), id));
                params.setContent(String.format(ShareHelper.getShareUrl(type), id));
                params.setUrl(url);
                ShareHelper.shareFacebook(activity, params, listener);
            }
            break;
            case "SHARE_PLATFORM_TWITTER": {
                params.setTitle(content + "# " + String.format(ShareHelper.getShareUrl(type), id));
                params.setUrl(url);
                ShareHelper.shareTwitter(activity, params, listener);
            }
            break;
            case "SHARE_PLATFORM_INSTAGRAM": {
                // Only url, used as the image, is passed on; the text and link built above are not
                // used here.
                ShareHelper.shareInstagram(activity, url, listener);
            }
            break;
            case "SHARE_PLATFORM_WHATAPP": {
                params.setTitle(content + "# " + String.format(ShareHelper.getShareUrl(type), id));
                params.setUrl(url);
                ShareHelper.shareWhatsApp(activity, params, listener);
            }
            break;
            case "SHARE_PLATFORM_LINE": {
                params.setTitle(content + "# " + String.format(ShareHelper.getShareUrl(type), id));
                params.setUrl(url);
                ShareHelper.shareLine(activity, params, listener);
            }
            break;
            case "SHARE_PLATFORM_MORE": {
                if (TextUtils.isEmpty(id)) {
                    ToastUtils.showToastRes(R.string.share_text_invalid);
                    return;
                }
                // Skipped while another share is in progress or when the activity is no longer
                // alive.
                if (isSharing() || !SystemHelper.isActivityAlive(activity)) {
                    return;
                }
                ShareHelper.shareText(activity, content + "# " + String.format(ShareHelper.getShareUrl(type), id));
            }
            break;
            case "SHARE_PLATFORM_COPYLINK": {
                if (!SystemHelper.isActivityAlive(activity)) {
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the bare formatted link with clip label "network"; this branch does not
                // set the sharing flag.
                cmb.setPrimaryClip(ClipData.newPlainText("network", String.format(ShareHelper.getShareUrl(type), id)));
                ToastUtils.showToastRes(R.string.share_copied);
            }
            break;
        }
    }

    /**
     * Routes a bean the caller has already filled. SHARE_PLATFORM_MORE shares the bean's title as
     * plain text, SHARE_PLATFORM_COPYLINK copies its content, and SHARE_PLATFORM_INSTAGRAM uses
     * only its url.
     */
    public static void shareBean(Activity activity, String target, ShareBean bean, PlatformListener listener) {
        if (bean == null) {
            return;
        }
        switch (target) {
            case "SHARE_PLATFORM_FB":
                ShareHelper.shareFacebook(activity, bean, listener);
                break;
            case "SHARE_PLATFORM_TWITTER":
                ShareHelper.shareTwitter(activity, bean, listener);
                break;
            case "SHARE_PLATFORM_INSTAGRAM":
                ShareHelper.shareInstagram(activity, bean.getUrl(), listener);
                break;
            case "SHARE_PLATFORM_LINE":
                ShareHelper.shareLine(activity, bean, listener);
                break;
            case "SHARE_PLATFORM_WHATAPP":
                ShareHelper.shareWhatsApp(activity, bean, listener);
                break;
            case "SHARE_PLATFORM_MORE":
                if (ShareHelper.isSharing() || !SystemHelper.isActivityAlive(activity)) {
                    return;
                }
                ShareHelper.shareText(activity, bean.getTitle());
                break;
            case "SHARE_PLATFORM_COPYLINK":
                if (!SystemHelper.isActivityAlive(activity)) {
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("network", bean.getContent()));
                ToastUtils.showToastRes(R.string.share_copied);
                break;
        }
    }

    /**
     * Maps the five platform keys to "1" through "5". Null, empty and every other key, including
     * SHARE_PLATFORM_MORE and SHARE_PLATFORM_COPYLINK, map to "".
     */
    public static String getPlatformCode(String platform) {
        if (TextUtils.isEmpty(platform)){
            return "";
        }
        String platformCode = "";
        switch (platform) {
            case "SHARE_PLATFORM_FB":
                platformCode = "1";
                break;
            case "SHARE_PLATFORM_TWITTER":
                platformCode = "2";
                break;
            case "SHARE_PLATFORM_INSTAGRAM":
                platformCode = "3";
                break;
            case "SHARE_PLATFORM_LINE":
                platformCode = "4";
                break;
            case "SHARE_PLATFORM_WHATAPP":
                platformCode = "5";
                break;
        }
        return platformCode;
    }

    public static boolean isSharing() {
        return sharing;
    }

    /**
     * The only place the flag is cleared; until then shareVideoTo and the SHARE_PLATFORM_MORE
     * branches stay blocked.
     */
    public static void resetSharing() {
        sharing = false;
    }
}
