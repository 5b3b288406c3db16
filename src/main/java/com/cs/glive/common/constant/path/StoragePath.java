package com.cs.glive.common.constant.path;

import com.cs.glive.common.constant.AppConstants;

import java.io.File;

/**
 * Where the live screen's snapshots are saved before they are shared.
 */
public class StoragePath {
    public static final String screenshotDir = AppConstants.PathConstants.ROOT_DIR + "screenshot" + File.separator;
}
