package com.telrono.skineditorcreatorminecraft.model;

/**
 * An entry of a server skin list: {"id":..,"name":..}.
 */
public class ServerSkin {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
