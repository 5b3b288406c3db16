package com.cs.glive.app.share.dialog;

import android.app.FragmentManager;

import com.cs.glive.app.share.bean.ShareBean;

/**
 * The share sheet for a ShareBean, shown from a web page.
 */
public class ShareDialogFragment {

  public static ShareBeanDialogFragment showShareDialog(FragmentManager fragmentManager, ShareBean shareBean) {
    return ShareBeanDialogFragment.newInstance(fragmentManager, shareBean);
  }
}
