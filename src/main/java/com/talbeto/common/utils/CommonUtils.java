package com.talbeto.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.DbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommonUtils {

    private static final String TAG = "CommonUtils";
    private static final Random random = new Random();
    private static final OkHttpClient client = new OkHttpClient();

    /** A random int from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static void saveBitmap2file(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Logger.error(TAG, "save bitmap error:" + e.getMessage());
        }
    }

    /**
     * Uploads the file to the file server and returns the address that it answers, or null.
     * It blocks: call it off the main thread.
     */
    public static String saveToFileServer(String path, boolean thumbnail, int thumbnailSize) {
        File file = new File(path);
        HttpUrl url = HttpUrl.get(AppConfig.getUrl(AppConfig.KEY_FILE_SERVER_URL)).newBuilder()
                .addQueryParameter("name", file.getName())
                .addQueryParameter("thumbnail", String.valueOf(thumbnail))
                .addQueryParameter("thumbnailSize", String.valueOf(thumbnailSize))
                .build();
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(file, MediaType.get("application/octet-stream"))).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            Logger.error(TAG, "upload error:" + e.getMessage());
            return null;
        }
    }

    /** Decodes the bytes off the main thread and hands on the bitmap, or null. */
    public static void loadBitmapFromByte(byte[] bytes, DbHelper.OpComplete<Bitmap> opComplete) {
        new Thread(() -> opComplete.onComplete(bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length))).start();
    }

    /** Downloads and decodes the image off the main thread and hands on the bitmap, or null. */
    public static void loadBitmapFromUrl(String url, DbHelper.OpComplete<Bitmap> opComplete) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful()) {
                    bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                }
            } catch (Exception e) {
                Logger.error(TAG, "load bitmap error:" + e.getMessage());
            }
            opComplete.onComplete(bitmap);
        }).start();
    }
}
