package com.android.tiku.architect.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The past papers opened from an app link (app://redirect/mokao), under the title it is given.
 */
public class HistoryTestExamActivity extends HistoryExamActivity {

    public static Intent createIntent(Context context, String title) {
        Intent intent = new Intent(context, HistoryTestExamActivity.class);
        intent.putExtra("title", title);
        return intent;
    }
}
