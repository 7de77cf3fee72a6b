package com.android.tiku.architect.model;

/**
 * End of the current promotion of an exam, as "yyyy-MM-dd hh:mm:ss".
 */
public class ActTime {

    public String endTime;

    public String getEndTime() {
        return endTime;
    }
}
