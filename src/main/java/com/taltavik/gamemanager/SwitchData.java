package com.taltavik.gamemanager;

/**
 * One actor of a Switch_v2: the actor's name and entity, the attribute the switch sets, and the
 * values (or event strings) sent when the switch turns off and on. -999 marks "no value".
 */
public class SwitchData {
    private String name;
    private String attribute;
    private float offValue;
    private float onValue;
    private String offEvent;
    private String onEvent;
    private GameEntity entity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public float getOffValue() {
        return offValue;
    }

    public void setOffValue(float offValue) {
        this.offValue = offValue;
    }

    public float getOnValue() {
        return onValue;
    }

    public void setOnValue(float onValue) {
        this.onValue = onValue;
    }

    public String getOffEvent() {
        return offEvent;
    }

    public void setOffEvent(String offEvent) {
        this.offEvent = offEvent;
    }

    public String getOnEvent() {
        return onEvent;
    }

    public void setOnEvent(String onEvent) {
        this.onEvent = onEvent;
    }

    public GameEntity getEntity() {
        return entity;
    }

    public void setEntity(GameEntity entity) {
        this.entity = entity;
    }
}
