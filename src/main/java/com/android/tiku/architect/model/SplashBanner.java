package com.android.tiku.architect.model;

/**
 * The splash image of a category, delivered by the banner API like any banner; path is the image.
 * EduPrefStore keeps the last one per category as Gson JSON.
 */
public class SplashBanner extends Banner {
}
