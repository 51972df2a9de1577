// Stand-in for ML Kit's TextRecognizer (ML Kit's recognisers don't run on the JVM): reads the image with the tesseract-ocr command on a worker thread.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes the bitmap to a temporary PNG, runs tesseract with the options' languages and completes
 * the task with its trimmed output, or fails it with tesseract's exit code and error text; ML Kit
 * instead recognises with its own on-device model, running no external program.
 */
public final class TextRecognizer {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TextRecognizer");
        thread.setDaemon(true);
        return thread;
    });

    private final String languages;

    TextRecognizer(String languages) {
        this.languages = languages;
    }

    /** The task gives the recognised text, trimmed; it fails if tesseract can't run or fails. */
    public Task<Text> process(InputImage image) {
        Bitmap bitmap = image.getBitmap();
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        WORKERS.execute(() -> {
            try {
                source.setResult(new Text(recognize(bitmap)));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private String recognize(Bitmap bitmap) throws IOException, InterruptedException {
        File png = File.createTempFile("ocr", ".png");
        File errors = File.createTempFile("ocr", ".err");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("The image could not be written as PNG");
                }
            }
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", languages)
                    .redirectError(errors)
                    .start();
            String text;
            try (InputStream in = process.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                String message = new String(Files.readAllBytes(errors.toPath()), StandardCharsets.UTF_8).trim();
                throw new IOException("tesseract exited with " + exitCode + ": " + message);
            }
            return text.trim();
        } finally {
            png.delete();
            errors.delete();
        }
    }
}
