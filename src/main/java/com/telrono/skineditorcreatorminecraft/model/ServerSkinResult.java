/*
 * Holds the parsed answer to a skin-list request. Its field names match the JSON keys shown above,
 * and it offers getters only.
 */
package com.telrono.skineditorcreatorminecraft.model;

import java.util.ArrayList;

/**
 * The server's answer to a skin list: {"settings":{"maxfun":N},"data":[ServerSkin...]}.
 */
public class ServerSkinResult {
    private Settings settings;
    private ArrayList<ServerSkin> data;

    public Settings getSettings() {
        return settings;
    }

    public ArrayList<ServerSkin> getData() {
        return data;
    }

    /**
     * The settings object. CategoryActivityTest expects its maxfun to be kept in AppPreferences,
     * and the server's first list gives 10.
     */
    public static class Settings {
        private long maxfun;

        public long getMaxfun() {
            return maxfun;
        }
    }
}
