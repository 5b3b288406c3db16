/*
 * Uploads user files to an S3 bucket through TransferUtility, naming each object with a key built
 * from the file's MD5, the date, a type label, the logged-in user id and random characters. Static
 * getters lazily create one Cognito credentials provider and one accelerated S3 client, which
 * every TransferUtility shares. upload builds the key first, then starts the transfer. It maps
 * transfer states and errors onto UploadCallback and turns completion into a CDN URL.
 */
package com.cs.glive.utils.reporting;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.cs.glive.R;
import com.cs.glive.manager.ImManager;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Random;

public class S3Uploader {
    /**
     * Both are cached for the life of the process once first requested, and both are built from
     * the application context, never from an Activity.
     */
    private static CognitoCachingCredentialsProvider credentialsProvider;
    private static AmazonS3Client s3Client;

    private static CognitoCachingCredentialsProvider getCredentialsProvider(Context context) {
        if (credentialsProvider == null) {
            // Initialize the Amazon Cognito credentials provider
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(),
                    "ap-northeast-1:00000000-0000-0000-0000-000000000000",
                    // Identity Pool ID
                    Regions.fromName("ap-northeast-1") // Region
            );
        }
        return credentialsProvider;
    }

    /**
     * Accelerate mode routes transfers through S3 Transfer Acceleration endpoints; the options are
     * applied only when the client is first built.
     */
    public static AmazonS3Client getS3Client(Context context) {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(getCredentialsProvider(context.getApplicationContext()));
            s3Client.setRegion(Region.getRegion(Regions.fromName("ap-northeast-1")));

            //启用加速
            S3ClientOptions options = S3ClientOptions.builder()
                    .setAccelerateModeEnabled(true)
                    .build();
            s3Client.setS3ClientOptions(options);
        }
        return s3Client;
    }

    /**
     * Each call makes a new TransferUtility, but all of them share the cached client.
     */
    public static TransferUtility getTransferUtility(Context context) {
        return new TransferUtility(getS3Client(context.getApplicationContext()), context.getApplicationContext());
    }

    public interface UploadCallback {
        void onSuccess2(String key, String accessUrl);//线上访问地址
        void onFailure(int taskId);
        void onProgress(int taskId, long bytesCurrent, long bytesTotal);
    }

    /**
     * A null context or an empty path returns without any callback, and so does a key that could
     * not be built, which only shows a toast.
     */
    public static void upload(final Context context, String filePath, int fileType, final UploadCallback callback) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        TransferUtility transferUtility = getTransferUtility(context);
        File file = new File(filePath);

        // The key must exist before the transfer starts because it becomes the object key;
        // building it hashes the whole file on the calling thread.
        String uniqueName = buildUniqueFileName(filePath, fileType);
        if (TextUtils.isEmpty(uniqueName)) {
            ToastUtils.showToastRes(R.string.toast_amazon_upload_fail_retry);
            return;
        }

        // The object key is the unique name, so the same file uploaded twice normally gets two
        // keys that differ in the random suffix.
        TransferObserver observer = transferUtility.upload("upload-bucket", uniqueName, file);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                switch (state) {
                    case IN_PROGRESS:
                        LogUtils.logDebug("AmazonS3Utils", "Begin to upload file : " + uniqueName);
                        break;
                    // The callback gets both the key and a public URL formed by appending the key
                    // to the CDN prefix.
                    case COMPLETED:
                        if (callback != null) {
                            String finalUrl = "https://cdn.example/" + uniqueName;
                            callback.onSuccess2(uniqueName, finalUrl);
                        }
                        LogUtils.logDebug("AmazonS3Utils", "upload file Success! : https://cdn.example/" + uniqueName);
                        break;
                    case FAILED:
                        if (callback != null) {
                            callback.onFailure(id);
                        }
                        LogUtils.logDebug("AmazonS3Utils", "upload file failed! : " + uniqueName);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (callback != null) {
                    callback.onProgress(id, bytesCurrent, bytesTotal);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                if (callback != null) {
                    String errorMsg = ex.getMessage();
                    LogUtils.logDebug("AmazonS3Utils", "errorMsg = " + errorMsg);
                    // A clock-skew rejection from S3 shows a toast about the device time and
                    // returns without calling onFailure; other errors report the transfer id.
                    if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("RequestTimeTooSkewed")) {//手机的时间不对导致的
                        ToastUtils.showToastRes(R.string.toast_amazon_current_time_not_right);
                        return;
                    }
                    callback.onFailure(id);
                }
            }
        });
    }

    /**
     * 文件md5前5位 + "-" + 年月日 + "_" + 文件类型 + "_" + 用户id + 随机产生的8位字符串（大小写加数字）
     *
     * @param filePath 源文件路径
     * @param fileType 1,头像，2,封面，3,举报截图 4,视频
     */
    public static String buildUniqueFileName(String filePath, int fileType) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();

        //全局唯一id
        File file = new File(filePath);
        String md5Str;
        try {
            md5Str = md5(file);
        } catch (Exception e) {
            return "";
        }
        stringBuilder.append(md5Str.substring(0, 5));
        stringBuilder.append("-");
        stringBuilder.append(TimeFormatUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd"));
        stringBuilder.append("_");
        // Types other than 1 to 4 are labeled "default".
        switch (fileType) {
            case 1:
                stringBuilder.append("headpic");
                break;
            case 2:
                stringBuilder.append("frontcover");
                break;
            case 3:
                stringBuilder.append("report");
                break;
            case 4:
                stringBuilder.append("video");
                break;
            default:
                stringBuilder.append("default");
                break;
        }
        stringBuilder.append("_");

        //当前登录的用户id
        String currentLoginUserId = ImManager.getLoginUser2();
        if (TextUtils.isEmpty(currentLoginUserId)) {
            return "";
        }
        stringBuilder.append(currentLoginUserId).append(S3Uploader.randomString(8));

        LogUtils.logDebug("AmazonS3Utils", "uniqueFileName = " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Maps the whole file read-only and digests it in one pass. The hex text comes from a positive
     * BigInteger, so leading zero digits are dropped and the result can be shorter than 32
     * characters. A missing file throws FileNotFoundException; any later failure is printed and
     * yields null.
     */
    public static String md5(File file) throws FileNotFoundException {
        FileInputStream inputStream = new FileInputStream(file);
        String resultStr = null;
        try {
            FileChannel ch = inputStream.getChannel();
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            BigInteger integer = new BigInteger(1, md5.digest());
            resultStr = integer.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultStr;
    }

    /**
     * Draws each character uniformly from 62 digits and letters, using a new Random per call; a
     * size of 0 gives an empty string.
     */
    public static String randomString(int size) {
        String word = "0123456789AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz";
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(word.charAt(random.nextInt(word.length())));
        }
        return stringBuilder.toString();
    }
}
