package com.telrono.skineditorcreatorminecraft.render;

/**
 * The parts of the 3D character, named from the character's own side, each with its overlay.
 */
public enum BodyPart {
    HEAD, HAT,
    BODY, JACKET,
    LEFT_ARM, LEFT_SLEEVE,
    RIGHT_ARM, RIGHT_SLEEVE,
    LEFT_LEG, LEFT_LEG_OVERLAY,
    RIGHT_LEG, RIGHT_LEG_OVERLAY
}
