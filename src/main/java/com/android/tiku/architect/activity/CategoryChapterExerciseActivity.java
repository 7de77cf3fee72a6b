package com.android.tiku.architect.activity;

/**
 * The chapter exercise opened from an app link (app://redirect/exercise): the chapter screen
 * (ChapterExerciseActivityV2), which reads the same extras, arrow_title and permission.
 */
public class CategoryChapterExerciseActivity extends ChapterExerciseActivityV2 {
}
