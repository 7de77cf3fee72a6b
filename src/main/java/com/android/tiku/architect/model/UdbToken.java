package com.android.tiku.architect.model;

/**
 * Ticket for entering a live channel with the current account.
 */
public class UdbToken {

    public long yyuid;
    public String token;
}
