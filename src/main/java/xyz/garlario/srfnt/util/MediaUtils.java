/*
 * Static helpers: an inclusive random integer, rounding a bitmap's corners, loading a rounded
 * drawable from a URL over HTTP, Android-version-specific permission checks with a dialog that
 * leads to the app's settings page, and URL text normalisation. Apart from the public baseUrl
 * field, the class keeps no state.
 */
package xyz.garlario.srfnt.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.NewVerAct;

public class MediaUtils {
    public static String baseUrl = NewVerAct.defaultTag;

    public static int randomInt(int min, int max) {
        Random random = new Random();
        // Inclusive on both ends: randomInt(1, 6) calls nextInt(6), giving 0 to 5, then adds 1 for
        // 1 to 6. max must not be less than min, because nextInt rejects a bound below 1.
        return random.nextInt((max - min) + 1) + min;
    }

    public static Bitmap roundCorners(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to transparent; the opaque rounded rectangle then marks the area
        // to keep, and only its alpha matters, not the grey colour.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN draws source pixels only where the destination is already opaque, so everything
        // outside the rounded rectangle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }

    // check for the storage permission
    public static boolean hasStoragePermission(Context context) {
        // API 33 and later need both notification and video-media permission; API 30 to 32 need
        // only read storage; older versions need read and write storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int notificationPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);

            // 0: granted, -1: denied
            boolean videoPermDenied = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO)
                    != PackageManager.PERMISSION_GRANTED;

            if (notificationPerm != PackageManager.PERMISSION_GRANTED || videoPermDenied) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // android 11 condition
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } else {
            // denied steps | android 10 or lower
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    // open appsettings to enable storage
    private static void openAppSettings(Context ctx) {
        ctx.startActivity(
                new Intent()
                        .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", ctx.getPackageName(), null))
        );
    }

    // show a denied access dialog | 157 is the notif perm code
    public static void showPermissionDeniedDialog(Context context, int code) {
            // Not cancelable, so the only way to close it is the OK button, which opens this app's
            // details page in system settings.
            new MessageDialog(context)
                    .setTitle(context.getString(R.string.permission_denied))
                    .setMessage(context.getString(code == 157 ? R.string.permission_denied_with_notification_m : R.string.permission_denied_m))
                    .setNeutralButton(context.getString(R.string.okay), () -> openAppSettings(context))
                    .setCancelable(false)
                    .show();
        }

    // function to fetch<load> a drawable with rounded corners from a url
    public static Drawable loadDrawable(String url) throws IOException {
        // Blocking network I/O, so this must run off the main thread, where Android throws
        // NetworkOnMainThreadException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        connection.connect();

        Bitmap bitmap;
        try (InputStream in = connection.getInputStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            // The connection is closed in finally, even when reading or decoding throws.
            connection.disconnect();
        }
        // The downloaded image goes through roundCorners with radius 999 and is wrapped using
        // system resources rather than the app's.
        return new BitmapDrawable(Resources.getSystem(), roundCorners(bitmap, 999));
    }

    public static String normalizeUrl(String urlText) {
        urlText = urlText.trim();

        try {
            // Decoding first keeps already-escaped text from being escaped twice: "a%20b" and "a
            // b" both end as "a%20b". A malformed % escape makes decode throw, and the trimmed
            // text is then returned unchanged.
            urlText = URLDecoder.decode(urlText, "UTF-8");
            urlText = URLEncoder.encode(urlText, "UTF-8");
            // URLEncoder turns spaces into "+", and this swaps them for "%20". The whole string is
            // encoded, so "/" and ":" become %2F and %3A as well.
            urlText = urlText.replace("+", "%20");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {}

        return urlText;
    }

}
