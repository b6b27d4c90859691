package com.android.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the app's assets, or files when fromAssets is false.
 */
public class ResourceLoader {
    private static final ResourceLoader instance = new ResourceLoader();

    public static ResourceLoader getInstance() {
        return instance;
    }

    /**
     * Returns "" when the text can't be read. Line breaks are dropped unless keepLineBreaks.
     */
    public String readText(String path, boolean fromAssets, boolean keepLineBreaks) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                fromAssets ? AppEnv.getContext().getAssets().open(path) : new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
                if (keepLineBreaks) {
                    text.append('\n');
                }
            }
        } catch (IOException e) {
            Logger.log("ResourceLoader: can't read " + path + ": " + e);
            return "";
        }
        return text.toString();
    }

    /**
     * The asset's stream, or null when there is none.
     */
    public InputStream openStream(String path) {
        try {
            return AppEnv.getContext().getAssets().open(path);
        } catch (IOException e) {
            Logger.log("ResourceLoader: can't open " + path + ": " + e);
            return null;
        }
    }
}
