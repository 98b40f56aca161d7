/*
 * Holds the parsed answer to an upload. The settings part reports success or an error message, and
 * the data part lists the stored images. Each image's image_url is the uploaded skin's address.
 */
package com.telrono.skineditorcreatorminecraft.model;

import java.util.List;

/**
 * The server's answer to an upload:
 * {"settings":{"success":..,"errormessage":..},"data":[Image...]}.
 */
public class UploadImageResult {
    private Settings settings;
    private List<Image> data;

    public Settings getSettings() {
        return settings;
    }

    public List<Image> getData() {
        return data;
    }

    public static class Settings {
        private boolean success;
        private String errormessage;

        public boolean getSuccess() {
            return success;
        }

        public String getErrormessage() {
            return errormessage;
        }
    }
}
