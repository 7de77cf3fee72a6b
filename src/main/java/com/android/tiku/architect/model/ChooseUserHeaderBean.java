package com.android.tiku.architect.model;

/**
 * One avatar on the avatar picker.
 */
public class ChooseUserHeaderBean {

    public String headerUrl;
    public boolean isSelected;
}
