/*
 * Shows a user's circular avatar with an optional avatar decoration drawn over it, using three
 * stacked children: the avatar inset to about 80% of the view, a static decoration image and a
 * looping downloaded animation, both covering the full bounds. Each public setter calls reset,
 * stores one data source (live user profile, guest profile, or raw picture URL plus decoration id)
 * and calls refreshAvatar, which loads the picture and picks the decoration. Drawing needs a
 * non-zero size, so onSizeChanged posts another refresh once the view is laid out. When several
 * sources are stored, the user profile wins over the guest profile, which wins over the URL.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.widget.CircleBgImageView;
import com.cs.glive.view.widget.NetworkLottieAnimationView;

import java.util.Map;

public class AvatarLayout extends ViewGroup {
    CircleBgImageView avatarImage;
    NetworkLottieAnimationView animationView;
    ImageView privilegeImage;

    private LiveUserInfo userProfile;
    private UserInfo guestProfile;
    private String headPicUrl;
    private String privilegeItemId;
    private Bitmap avatarBitmap;
    /**
     * Read from the layout's first styled attribute; it pads the avatar inward and is also
     * subtracted from the avatar's layout offsets, so the avatar's bounds extend this far past the
     * 80% box on each side.
     */
    private int avatarPadding = 0;

    public AvatarLayout(Context context) {
        super(context);
        initViews(context, null);
    }

    public AvatarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public AvatarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AvatarLayout);
            // Index 0 of the AvatarLayout styleable; 0 when the attribute is absent.
            avatarPadding = array.getDimensionPixelSize(0, 0);
            array.recycle();
        }

        // The avatar receives the layout's own XML attributes as well.
        avatarImage = new CircleBgImageView(context, attrs);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarImage.setPadding(avatarPadding, avatarPadding, avatarPadding, avatarPadding);
        // Children are added bottom to top, so the decoration image and then the animation draw
        // over the avatar.
        addView(avatarImage);

        privilegeImage = new ImageView(context);
        addView(privilegeImage);

        animationView = new NetworkLottieAnimationView(context);
        animationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(animationView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The avatar takes 80% of the view; decorations cover the whole view
        int avatarMeasureSpecWidth = MeasureSpec.makeMeasureSpec((int) (0.8f * parentWidth), MeasureSpec.EXACTLY);
        int avatarMeasureSpecHeight = MeasureSpec.makeMeasureSpec((int) (0.8f * parentHeight), MeasureSpec.EXACTLY);
        avatarImage.measure(avatarMeasureSpecWidth, avatarMeasureSpecHeight);

        // The decoration children get the parent's specs unchanged, so they can fill the whole
        // view.
        animationView.measure(widthMeasureSpec, heightMeasureSpec);
        privilegeImage.measure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int parentWidth = r - l;
        int parentHeight = b - t;

        // Centers the avatar in a 10% margin, then widens it by the padding: for width 100 and
        // padding 5, left is 10 - 5 = 5 and right is 100 - 5 = 95, a 90 px span.
        int avatarLeft = (int) (0.1f * parentWidth) - avatarPadding;
        int avatarTop = (int) (0.1f * parentHeight) - avatarPadding;
        if (avatarImage != null) {
            avatarImage.layout(avatarLeft, avatarTop, parentWidth - avatarLeft, parentHeight - avatarTop);
        }

        if (privilegeImage != null) {
            privilegeImage.layout(0, 0, parentWidth, parentHeight);
        }

        if (animationView != null) {
            animationView.layout(0, 0, parentWidth, parentHeight);
        }
    }

    @Override
    protected void onSizeChanged(final int width, final int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Deferred with post so the refresh runs after the current layout pass; the new size is
        // captured in the final parameters.
        post(new Runnable() {
            @Override
            public void run() {
                refreshAvatar(width, height);
            }
        });
    }

    public void setData(LiveUserInfo userInfo) {
        setUserData(userInfo, null);
    }

    public void setUserData(LiveUserInfo userInfo, Bitmap bitmap) {
        // Clears the previous bitmap, animation and decoration image so nothing from an earlier
        // user lingers.
        reset();

        userProfile = userInfo;
        avatarBitmap = bitmap;
        // Before the view has a size this only sets the placeholder; the posted refresh in
        // onSizeChanged draws the real content.
        refreshAvatar(getWidth(), getHeight());
    }

    public void setData(UserInfo userInfo) {
        setGuestData(userInfo, null);
    }

    public void setGuestData(UserInfo userInfo, Bitmap bitmap) {
        reset();

        guestProfile = userInfo;
        avatarBitmap = bitmap;
        refreshAvatar(getWidth(), getHeight());
    }

    public void setAvatarUrls(String headPic, String privilegeItemId) {
        reset();

        headPicUrl = headPic;
        this.privilegeItemId = privilegeItemId;
        refreshAvatar(getWidth(), getHeight());
    }

    public void setBorderColor(int color) {
        if (avatarImage != null) {
            avatarImage.setCircleColor(color);
        }
    }

    private boolean hasNoData() {
        // A decoration id on its own does not count as data; a user, a guest or a non-empty URL is
        // needed.
        return userProfile == null && guestProfile == null && TextUtils.isEmpty(headPicUrl);
    }

    private void refreshAvatar(int w, int h) {
        if (!(w <= 0 || h <= 0) && !hasNoData()) {
            // The placeholder is set first so it stays visible while the loader fetches the
            // picture.
            avatarImage.setImageResource(R.drawable.circle_avatar_default);
            // A supplied bitmap takes priority over loading the picture from its URL.
            if (avatarBitmap != null) {
                avatarImage.setImageBitmap(avatarBitmap);
            } else {
                ImageLoader.loadPlaceholderCroppedImage(getContext(), getHeadPic(), R.drawable.circle_avatar_default, avatarImage);
            }

            PrivilegeItem privilegeItem = getAvatarPrivilege();
            if (privilegeItem != null) {
                // An animated decoration plays in the animation view; otherwise the animation is
                // hidden and the static image is loaded, so only one decoration shows.
                if (privilegeItem.hasAnim()) {
                    playAnimation(animationView, privilegeItem);
                } else {
                    animationView.setVisibility(INVISIBLE);
                    ImageLoader.loadImage(getContext(), privilegeItem.getImgUrl(), privilegeImage);
                }
            }
        } else {
            // Without a size or without any data, only the default avatar is shown.
            avatarImage.setImageResource(R.drawable.circle_avatar_default);
        }
    }

    private void reset() {
        avatarBitmap = null;

        if (animationView != null) {
            animationView.setVisibility(INVISIBLE);
        }

        if (avatarImage != null) {
            // Makes the avatar visible again in case it was hidden.
            avatarImage.setVisibility(VISIBLE);
            avatarImage.setImageResource(R.drawable.circle_avatar_default);
        }

        if (privilegeImage != null) {
            // Clears any decoration image from an earlier refresh, since refreshAvatar sets it
            // only when a static decoration is found.
            privilegeImage.setImageDrawable(null);
        }
    }

    private void playAnimation(NetworkLottieAnimationView animationView, PrivilegeItem item) {
        animationView.setVisibility(VISIBLE);
        // The item's animation URL and id configure the source before loading; looping is enabled
        // before playback so the decoration repeats.
        animationView.setResource(item.getAnimUrl(),
                "TYPE_AVATAR_DECORATION",
                AppConstants.PathConstants.ANIMATION_PATH,
                item.getId());
        animationView.loadAnimation();
        animationView.loop(true);
        animationView.playAnimation();
    }

    private String getHeadPic() {
        // Returns the empty string when no source is set; the same user, guest, URL precedence as
        // getAvatarPrivilege decides which picture is used.
        String headPic = "";
        if (userProfile != null) {
            headPic = userProfile.getAvatar();
        } else if (guestProfile != null) {
            headPic = guestProfile.getHeadPic();
        } else if (!TextUtils.isEmpty(headPicUrl)) {
            headPic = headPicUrl;
        }

        return headPic;
    }

    private PrivilegeItem getAvatarPrivilege() {
        PrivilegeItem privilegeItem = null;

        PrivilegeItem.ItemType itemType = PrivilegeItem.ItemType.AVATAR_DECORATION;
        if (userProfile != null) {
            // Equipped items are keyed by item type; only the equipped decoration's id is used,
            // and the full item comes from PrivilegeManager.
            Map itemMap = userProfile.getEquippedItems();

            if (itemMap != null && itemMap.containsKey(itemType.getType())) {
                PrivilegeItem userPrivilegeItem = (PrivilegeItem) itemMap.get(itemType.getType());
                privilegeItem = PrivilegeManager.getInstance().getItem(itemType.getType(), userPrivilegeItem.getId());
            }
        } else if (guestProfile != null) {
            // A guest stores just the decoration id, which is looked up directly.
            privilegeItem = PrivilegeManager.getInstance().getItem(PrivilegeItem.ItemType.AVATAR_DECORATION.getType(),
                    guestProfile.getAvatarDecorationId());
        } else if (!TextUtils.isEmpty(privilegeItemId)) {
            privilegeItem = PrivilegeManager.getInstance().getItem(itemType.getType(), privilegeItemId);
        }

        // Null when no source is set, the user has no equipped decoration, or the manager returns
        // nothing.
        return privilegeItem;
    }
}
