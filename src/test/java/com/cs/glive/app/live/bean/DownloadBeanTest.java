/*
 * Builds a gift DownloadBean whose base folder is a JUnit temporary folder. Writing a version file
 * into the bean's unpacked folder steers its downloaded and complete checks.
 */
package com.cs.glive.app.live.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A resource counts as downloaded only when its unpacked folder holds the version of its url,
 * and not while a download of it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadBeanTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The base path ends with a separator because the bean's file path is that base with the id
     * appended, as the first assertion shows.
     */
    private DownloadBean gift(String url) {
        return new DownloadBean("TYPE_GIFT", "g1", url, dir.getRoot().getAbsolutePath() + File.separator);
    }

    /**
     * Writes the text as the version file in the folder the bean checks, replacing any earlier
     * one; after the first call, mkdirs finds the folder already there.
     */
    private void unpack(String version) throws Exception {
        File folder = new File(dir.getRoot(), "g1");
        folder.mkdirs();
        Files.write(new File(folder, "version").toPath(), version.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readyOnlyWithTheVersionOfItsUrl() throws Exception {
        DownloadBean bean = gift("http://cdn/g1-v2.zip");
        assertEquals(dir.getRoot().getAbsolutePath() + File.separator + "g1", bean.getFilePath());
        // Nothing is unpacked yet, so the bean has no version to match.
        assertFalse(bean.isDownloaded());

        // The version names an older url than the bean's own, so the bean still counts as not
        // downloaded.
        unpack("http://cdn/g1-v1.zip");
        assertFalse(bean.isDownloaded());

        unpack("http://cdn/g1-v2.zip");
        assertTrue(bean.isDownloaded());
        assertTrue(bean.isReady());
    }

    @Test
    public void notReadyWhileDownloading() throws Exception {
        DownloadBean bean = gift("http://cdn/g1-v2.zip");
        unpack("http://cdn/g1-v2.zip");
        // The files on disk already match the url, so only the downloading flag decides isComplete
        // here.
        bean.setDownloading(true);
        assertFalse(bean.isComplete());
        bean.setDownloading(false);
        assertTrue(bean.isComplete());
    }
}
