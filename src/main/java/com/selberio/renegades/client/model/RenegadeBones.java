/*
 * Bone names that code uses to find parts of the renegade geo model: one armor bone per body part
 * and two held-item bones.
 */
package com.selberio.renegades.client.model;

import java.util.Set;

/** Bone names shared by the renegade geo models. */
public final class RenegadeBones
{
    /**
     * These strings must match the bone names in the model file exactly, including case, or the
     * lookup finds no bone.
     */
    public static final String ARMOR_HEAD = "armorHead";
    public static final String ARMOR_BODY = "armorBody";
    public static final String ARMOR_BELT = "armorBelt";
    public static final String ARMOR_RIGHT_ARM = "armorRightArm";
    public static final String ARMOR_LEFT_ARM = "armorLeftArm";
    public static final String ARMOR_RIGHT_LEG = "armorRightLeg";
    public static final String ARMOR_LEFT_LEG = "armorLeftLeg";
    public static final String ARMOR_RIGHT_BOOT = "armorRightBoot";
    public static final String ARMOR_LEFT_BOOT = "armorLeftBoot";

    public static final String ITEM = "itemBone";
    public static final String LEFT_ITEM = "leftItemBone";

    /** Bones that serve only as references. */
    public static final Set<String> REFERENCE_ONLY = Set.of(ARMOR_BELT, ARMOR_RIGHT_BOOT, ARMOR_LEFT_BOOT);

    /**
     * Holds constants only, so it is never instantiated.
     */
    private RenegadeBones()
    {
    }
}
