package com.fenteria.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;

import com.fenteria.MyApplication;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AppUtils {
    private static final String SUPPORT_EMAIL = "support@fenteria.com";
    private static final String CHESSPUB_PREFIX = "com.fenteria.chesspub";
    private static final Random RANDOM = new Random();

    /** Flavours are told apart by the application id suffix (".dev", ".qa"). */
    public static boolean isDevBuild() {
        return packageName().endsWith(".dev");
    }

    public static boolean isQaBuild() {
        return packageName().endsWith(".qa");
    }

    private static String packageName() {
        Context context = MyApplication.appContext;
        return context != null ? context.getPackageName() : "";
    }

    /**
     * Extracts the password-protected zip into a folder of the same name beside it and returns the
     * chapter (HTML) file names, as paths inside that folder. Chapters are stored encrypted for
     * this device (FileDecryptor reads them back); the other files stay as they are.
     */
    public static String[] extractZip(Context context, File zipFile, char[] password) throws ZipException {
        File dest = new File(zipFile.getParentFile(), FileUtils.stripFileExtension(zipFile.getName()));
        ZipFile zip = new ZipFile(zipFile, password);
        zip.extractAll(dest.getPath());
        String key = DeviceIdUtils.getDeviceId(context).toString();
        List<String> chapters = new ArrayList<>();
        try {
            for (FileHeader header : zip.getFileHeaders()) {
                String name = header.getFileName();
                String lower = name.toLowerCase(Locale.US);
                if (!header.isDirectory() && (lower.endsWith(".html") || lower.endsWith(".htm"))) {
                    FileDecryptor.encrypt(new File(dest, name), key);
                    chapters.add(name);
                }
            }
        } catch (Exception e) {
            throw new ZipException(e);
        }
        return chapters.toArray(new String[0]);
    }

    public static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Object deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isFlagSet(int flag, int flags) {
        return (flags & flag) != 0;
    }

    public static int setFlag(int flag, int flags) {
        return flags | flag;
    }

    public static int clearFlag(int flag, int flags) {
        return flags & ~flag;
    }

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** Seconds as "MM:SS", or "H:MM:SS" from an hour on. */
    public static String formatDuration(Context context, long seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }

    /** Rounded to two decimals. */
    public static float roundPercent(Double value) {
        return Math.round(value * 100) / 100f;
    }

    /** 'a','b' for an SQL IN list; quotes inside a value are doubled. */
    public static String joinQuoted(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('\'').append(value.replace("'", "''")).append('\'');
        }
        return sb.toString();
    }

    /** True when the book file is a zip, i.e. the book's files are on this device. */
    public static boolean hasBookZipName(String bookFile) {
        return bookFile != null && bookFile.toLowerCase(Locale.US).endsWith(".zip");
    }

    public static boolean isChessPublisher(String publisher) {
        return "Chess Publishing".equalsIgnoreCase(publisher);
    }

    public static boolean isChessPubProduct(String productId) {
        return productId.startsWith(CHESSPUB_PREFIX);
    }

    public static void openUrl(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Activity activity, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public static void sendFeedback(Activity activity, String subject) {
        sendEmail(activity, subject, buildFeedbackBody(activity));
    }

    /** Device details put under a support mail. */
    public static String buildFeedbackBody(Context context) {
        return "\n\n----\nApp: " + getVersionName(context)
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nDevice id: " + DeviceIdUtils.getDeviceId(context) + "\n";
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    /** Version name and code of the installed app, e.g. "1.0 (1)". */
    public static String getFullVersionName() {
        PackageInfo info = packageInfo(MyApplication.appContext);
        return info.versionName + " (" + info.versionCode + ")";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bundled engine (its NNUE nets are those of Stockfish 17.1). */
    public static String getEngineVersion() {
        return "Stockfish 17.1";
    }

    public static CharSequence getEngineInfo() {
        return getEngineVersion() + ", GPLv3, stockfishchess.org";
    }
}
