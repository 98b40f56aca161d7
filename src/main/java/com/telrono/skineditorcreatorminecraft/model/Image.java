package com.telrono.skineditorcreatorminecraft.model;

/**
 * An uploaded skin's address: {"image_url":..}.
 */
public class Image {
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
