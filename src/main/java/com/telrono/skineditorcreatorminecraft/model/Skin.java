package com.telrono.skineditorcreatorminecraft.model;

import java.util.ArrayList;

/**
 * A skin as SkinDatabaseHelper stores it: the PNG bytes of its states (skins table) and of its
 * last edited state (work_skins table), under one image id.
 */
public class Skin {
    private String imageId;
    private ArrayList<byte[]> skinBitMaps = new ArrayList<>();
    private byte[] editedSkinBitMap;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public ArrayList<byte[]> getSkinBitMaps() {
        return skinBitMaps;
    }

    public void setSkinBitMaps(ArrayList<byte[]> skinBitMaps) {
        this.skinBitMaps = skinBitMaps;
    }

    public byte[] getEditedSkinBitMap() {
        return editedSkinBitMap;
    }

    public void setEditedSkinBitMap(byte[] editedSkinBitMap) {
        this.editedSkinBitMap = editedSkinBitMap;
    }
}
