/*
 * Carries one page of the browser. The assets and dailyFree flags tell which source the page comes
 * from, and assets_id or daily_free_id names the skin within that source. Both flags start false
 * and every string starts null until a setter or the JSON fills it. All fields except id have
 * setters, so a page can be built in code for bundled skins and still be passed on as JSON.
 */
package com.telrono.skineditorcreatorminecraft.model;

/**
 * One page of the skin browser: a bundled asset skin (assets, assets_id) or a skin from the
 * server's lists (dailyFree, daily_free_id). Passed to the page fragments as JSON.
 */
public class SkinVR {
    /**
     * Has no setter, so it keeps the default 0 unless the JSON carries an id.
     */
    private long id;
    private String skin_name;
    private String category_id;
    private String special_tag;
    private boolean assets;
    private String assets_id;
    private boolean dailyFree;
    private String daily_free_id;

    public long getId() {
        return id;
    }

    public String getSkin_name() {
        return skin_name;
    }

    public void setSkin_name(String skin_name) {
        this.skin_name = skin_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getSpecial_tag() {
        return special_tag;
    }

    public void setSpecial_tag(String special_tag) {
        this.special_tag = special_tag;
    }

    public boolean isAssets() {
        return assets;
    }

    public void setAssets(boolean assets) {
        this.assets = assets;
    }

    public String getAssets_id() {
        return assets_id;
    }

    public void setAssets_id(String assets_id) {
        this.assets_id = assets_id;
    }

    public boolean isDailyFree() {
        return dailyFree;
    }

    public void setDailyFree(boolean dailyFree) {
        this.dailyFree = dailyFree;
    }

    public String getDaily_free_id() {
        return daily_free_id;
    }

    public void setDaily_free_id(String daily_free_id) {
        this.daily_free_id = daily_free_id;
    }
}
