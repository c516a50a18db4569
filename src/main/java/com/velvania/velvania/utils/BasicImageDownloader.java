package com.velvania.velvania.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file helpers.
 */
public class BasicImageDownloader {

    /**
     * Told on the main thread whether writeToDisk saved the bitmap.
     */
    public interface OnBitmapSaveListener {
        void onBitmapSaved();

        void onBitmapSaveError(ImageError error);
    }

    /**
     * Why an image could not be saved.
     */
    public static final class ImageError extends Throwable {
        public ImageError(String message) {
            super(message);
        }

        public ImageError(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Writes image to imageFile in the given format (quality 100) on a background thread and
     * reports to listener on the main thread. The file's folder is created if needed. An existing
     * file is replaced only when shouldOverwrite is true; otherwise that is reported as an error.
     */
    public static void writeToDisk(final File imageFile, final Bitmap image,
                                   final OnBitmapSaveListener listener,
                                   final Bitmap.CompressFormat format, final boolean shouldOverwrite) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        if (imageFile.isDirectory()) {
            reportError(mainHandler, listener, new ImageError("the specified path points to a directory, should be a file"));
            return;
        }
        if (imageFile.exists() && !shouldOverwrite) {
            reportError(mainHandler, listener, new ImageError("file already exists, write operation cancelled"));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                File parent = imageFile.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    reportError(mainHandler, listener, new ImageError("could not create parent directory"));
                    return;
                }

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(imageFile);
                    if (!image.compress(format, 100, out)) {
                        reportError(mainHandler, listener, new ImageError("could not compress the bitmap"));
                        return;
                    }
                    out.flush();
                } catch (IOException | RuntimeException e) {
                    reportError(mainHandler, listener, new ImageError(e));
                    return;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // the data was already written and flushed
                        }
                    }
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapSaved();
                    }
                });
            }
        }).start();
    }

    private static void reportError(Handler mainHandler, final OnBitmapSaveListener listener, final ImageError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBitmapSaveError(error);
            }
        });
    }
}
