/*
 * Reads a market string stored at the very end of the installed APK and caches it for the whole
 * process. getMarket finds the APK path from a Context through reflection. readZipComment then
 * checks the file's last five bytes against a marker, reads a little-endian two-byte length just
 * before it, and decodes that many bytes before the length as UTF-8. readMarketInfo catches any
 * failure and substitutes the fallback value. The first result, fallback included, is stored in a
 * static field, so later calls ignore their arguments.
 */
package com.cs.glive.utils;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Util for packer-ng-plugin
 */
public final class PackerNg {

    private static final String TAG = "PackerNg";

    /**
     * Process-wide cache, written only inside the synchronized getMarket and left unchanged once
     * non-null.
     */
    private static String market = null;

    @SuppressWarnings("WeakerAccess")
    public PackerNg() {
    }

    /**
     * 解析market信息，发生异常时不会抛出异常，如果无法获取值则返回ifMissing。
     */
    public static String getMarket(Object obj) {
        return getMarket(obj, "");
    }

    /**
     * Synchronized on the class, so concurrent first calls read the file once. Whichever call runs
     * first fixes the value, including its ifMissing fallback, for the rest of the process.
     */
    public synchronized static String getMarket(Object obj, String ifMissing) {
        if (market == null) {
            market = readMarketInfo(obj, ifMissing).market;
        }
        return market;
    }

    /**
     * Catches every Exception, from the reflection lookups as well as from file reading, and
     * records it in MarketInfo; getMarket keeps only the market string.
     */
    private static MarketInfo readMarketInfo(Object obj, String ifMissing) {
        String market = null;
        Exception exception = null;
        try {
            String apkPath = ApkZipCommentReader.getApkPath(obj);
            File apk = new File(apkPath);
            market = ApkZipCommentReader.readZipComment2(apk);
        } catch (Exception e) {
            exception = e;
        }
        // readZipComment returns a new String on success, so market is still null here only when
        // an exception was thrown.
        if (market == null) {
            market = ifMissing;
        }
        return new MarketInfo(market, exception);
    }


    /**
     * Immutable pair of the value found, or the fallback, and the exception that caused the
     * fallback.
     */
    public static final class MarketInfo {
        /**
         * 获取到的market的值
         */
        public final String market;

        /**
         * 发生异常的信息，如果无异常则为null。
         */
        public final Exception error;

        public MarketInfo(String market, Exception error) {
            this.market = market;
            this.error = error;
        }

        @Override
        public String toString() {
            return "MarketInfo{"
                    + "market='" + market + '\''
                    + ", error=" + error
                    + '}';
        }
    }

    /**
     * Utility class for reading Zip comments from APK file.
     *
     */
    public static class ApkZipCommentReader {
        /**
         * The file must end with exactly these bytes; their length also sets where reading starts,
         * counted back from the end of the file.
         */
        static final byte[] magic = {0x21, 0x5A, 0x58, 0x4B, 0x21};  // !ZXK!

        /**
         * 获取当前程序main apk所在的位置。
         *
         * @return main apk 的绝对路径.
         */
        private static String getApkPath(Object o) throws
                ClassNotFoundException,
                InvocationTargetException,
                IllegalAccessException,
                NoSuchFieldException, NoSuchMethodException {
            // Classes are looked up by name, and o must be an android.content.Context or the
            // invoke call throws, which readMarketInfo turns into the fallback.
            Class<?> contextClass = Class.forName("android.content.Context");
            Class<?> applicationInfoClass = Class.forName("android.content.pm.ApplicationInfo");
            Object applicationInfo = contextClass.getMethod("getApplicationInfo").invoke(o);
            // Tries publicSourceDir, then sourceDir, then getPackageCodePath, and keeps the first
            // value that is not null.
            String apkPath = (String) applicationInfoClass.getField("publicSourceDir").get(applicationInfo);
            if (apkPath == null) {
                apkPath = (String) applicationInfoClass.getField("sourceDir").get(applicationInfo);
            }
            if (apkPath == null) {
                apkPath = (String) contextClass.getMethod("getPackageCodePath").invoke(o);
            }
            return apkPath;
        }

        /**
         * expected holds the bytes read from the file; the method checks the length first, then
         * compares byte by byte.
         */
        private static boolean isMagicMatch(byte[] expected) {
            if (expected.length != magic.length) {
                return false;
            }
            for (int i = 0; i < magic.length; i++) {
                if (expected[i] != magic[i]) {
                    return false;
                }
            }
            return true;
        }

        private static short readShortLE(DataInput in) throws IOException {
            byte b[] = new byte[2];
            in.readFully(b);
            // Zip integers are little-endian, so bytes {0x05, 0x00} give 5; the result is signed,
            // so a stored length of 0x8000 or more comes back negative.
            return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
        }

        /**
         * Reads a zip comment from an APK. The comment is expected to contain protected metadata for
         * the APK.
         *
         * <p>An exception is thrown if there is no comment, i.e. the market is missed.
         *
         * @param apk APK file to read
         * @return zip comment
         */
        public static String readZipComment(File apk) throws IOException {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(apk, "r");
                // Expected tail: [content][2-byte length][5-byte marker]. For a 1000-byte file
                // with 3 bytes of content, the marker is read at 995, the length at 993 and the
                // content at 990.
                final long originFileLength = raf.length();
                byte[] buf = new byte[magic.length];
                // In a file shorter than the marker this offset is negative, and seek rejects it
                // with an IOException.
                long offset = originFileLength - buf.length;
                raf.seek(offset);
                raf.readFully(buf);
                if (!isMagicMatch(buf)) {
                    throw new MarketNotFoundException("Zip comment magic bytes not found");
                }
                offset -= 2;
                raf.seek(offset);
                short contentLength = readShortLE(raf);
                // Zero, and negative values from the signed read, both count as a missing market.
                if (contentLength <= 0) {
                    throw new MarketNotFoundException("Zip comment content not found");
                }
                buf = new byte[contentLength];
                // If the stated length is larger than the bytes before it, this offset goes
                // negative and seek throws.
                offset -= contentLength;
                raf.seek(offset);
                raf.readFully(buf);

                // Decoded as UTF-8 whatever the platform default charset is.
                return new String(buf, "UTF-8");
            } finally {
                // Closing in finally releases the file handle on the thrown paths as well as on
                // success.
                if (raf != null) raf.close();
            }
        }

        /**
         * Plain alias of readZipComment; readMarketInfo calls this one.
         */
        public static String readZipComment2(File apk) throws IOException {
            return readZipComment(apk);
        }
    }

    /**
     * Extends IOException, so it passes through readZipComment's throws clause and readMarketInfo
     * turns it into the fallback like any other read error.
     */
    public static class MarketNotFoundException extends IOException {
        public MarketNotFoundException() {
        }

        public MarketNotFoundException(String msg) {
            super(msg);
        }
    }

    /**
     * ApkMarket标记已经存在时抛出
     *
     */
    public static class MarketExistsException extends IOException {
        /**
         * Constructs a {@code MarketExistsException} with {@code null}
         * as its error detail message.
         */
        public MarketExistsException() {
        }

        /**
         * Constructs a {@code MarketExistsException} with the specified detail
         * message. The string {@code s} may later be retrieved by the
         * {@link Throwable#getMessage} method of class {@code Throwable}.
         *
         * @param s the detail message.
         */
        public MarketExistsException(String s) {
            super(s);
        }
    }
}
