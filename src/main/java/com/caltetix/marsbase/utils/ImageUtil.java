/*
 * Photo handling for uploads. Photos live in a caltetix/photo folder on external storage, and
 * compressedImage writes a downsampled JPEG copy there. uploadImage posts a file as multipart form
 * data to a URL passed through ServerSetting.rewrite. getImagePathFromMedia turns a gallery Uri
 * into a file path these methods can read. The methods share no state, so callers may compress
 * first and upload the returned path, but nothing requires that order.
 */
package com.caltetix.marsbase.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photos: where they are kept, shrinking them before upload, and the upload itself.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    private static final int MAX_SIDE = 1280;

    /**
     * Folder for photos and compressed copies; compressedImage creates it with mkdirs when needed.
     */
    public static String getFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/caltetix/photo";
    }

    /**
     * The name comes from the current second, so two photos taken in the same second get the same
     * name.
     */
    public static String getPhotoFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * Asks the content resolver for the DATA column. A null cursor falls back to the Uri's own
     * path, and an empty cursor gives null.
     */
    public static String getImagePathFromMedia(Uri uri, Context context) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes a copy no wider or taller than MAX_SIDE as JPEG beside the other photos; null when
     * the photo can't be read or written.
     */
    public static String compressedImage(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the width and height, allocating no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample size until the longer side divided by it is at most MAX_SIDE. For
            // a 4000x3000 photo, 4000/2 is 2000 and 4000/4 is 1000, so the sample is 4 and the
            // result is about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // The second decode returns null for files it cannot decode as images.
            if (bitmap == null) {
                return null;
            }
            File dir = new File(getFilePath());
            dir.mkdirs();
            // The name is the source's name with a compressed_ prefix, so compressing the same
            // file again overwrites the earlier copy; the output is JPEG whatever the source's
            // extension.
            File out = new File(dir, "compressed_" + new File(path).getName());
            FileOutputStream stream = new FileOutputStream(out);
            // Quality 80 of 100 trades some detail for a smaller file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
            return out.getPath();
        } catch (Exception e) {
            // Any failure, including a folder that could not be created or written, is logged and
            // reported as null.
            android.util.Log.e(TAG, "compressedImage failed: " + e);
            return null;
        }
    }

    /**
     * Posts the photo as multipart form data with its owner and category; returns the server's
     * answer, or null when the request fails.
     */
    public static String uploadImage(String url, String path, String ownerId, String category) {
        // The boundary is made from the current time; the header and every part delimiter below
        // must use this same string.
        String boundary = "----caltetix" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            // When the caltetix.server property is set, ServerSetting.rewrite swaps in its scheme,
            // host and port and keeps this URL's path and query.
            connection = (HttpURLConnection) new URL(ServerSetting.rewrite(url)).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            try {
                // The two text parts go before the file part, as form fields named ownerId and
                // imageCategory.
                writeField(out, boundary, "ownerId", ownerId);
                writeField(out, boundary, "imageCategory", category);
                // File part header: the filename is the path's last segment, and the type is
                // declared as image/jpeg whatever the file holds.
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + new File(path).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
                InputStream file = new FileInputStream(path);
                try {
                    copy(file, out);
                } finally {
                    file.close();
                }
                // The boundary followed by two dashes ends the multipart body.
                out.writeBytes("\r\n--" + boundary + "--\r\n");
            } finally {
                out.close();
            }
            // Reads the whole answer into memory and decodes it as UTF-8. An error status of 400
            // or more makes getInputStream throw, which lands in the catch and yields null.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            copy(in, body);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            android.util.Log.e(TAG, "uploadImage failed: " + e);
            // Releases the connection before reporting null.
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
    }

    /**
     * Writes one form part. String.valueOf turns a null value into the text "null", and the value
     * is sent as UTF-8 bytes, while writeBytes keeps only the low byte of each char of the header.
     */
    private static void writeField(DataOutputStream out, String boundary, String name, String value) throws Exception {
        out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(String.valueOf(value).getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    /**
     * Copies in 8 KB chunks until end of stream; it closes neither stream, so callers close them.
     */
    private static void copy(InputStream in, java.io.OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
