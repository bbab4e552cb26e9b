package com.taltavik.newgameproject;

/**
 * One trail template from jsonFiles/trailTemplates.json, as stored in Trail.trailJsonDataTable:
 * the animation state and the min/max range of every random trail parameter.
 */
public class TrailData {
    /** Animation state picked from the template's file: 1 for "trail", else 0. */
    public int state;
    public boolean isAdditive;
    public float intervalMin;
    public float intervalMax;
    public float gravityMin;
    public float gravityMax;
    public float maxVelocityMin;
    public float maxVelocityMax;
    public int noOfTrailsMin;
    public int noOfTrailsMax;
    public float horizontalSpeedMin;
    public float horizontalSpeedMax;
    public float upwardVelocityMin;
    public float upwardVelocityMax;
    public float scaleMin;
    public float scaleMax;
    public int noOfParticlesMin;
    public int noOfParticlesMax;
    public int animationTimeMin;
    public int animationTimeMax;
}
