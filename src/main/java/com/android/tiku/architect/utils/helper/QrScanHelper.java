package com.android.tiku.architect.utils.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.tiku.architect.activity.QRSolutionActivity;
import com.android.tiku.architect.storage.KnowledgeStorage;
import com.android.tiku.architect.storage.bean.Knowledge;
import com.android.tiku.architect.utils.ActUtils;

import java.util.Collections;
import java.util.List;

/**
 * Opens what a scanned QR code points to. A code holds a URL whose query names the item
 * (qId for a question; knowledgeId and materialId for a knowledge point), or just the question id.
 */
public class QrScanHelper {

    /**
     * Shows the question of the code with its analysis. A code without a question id opens the
     * screen with id 0, which shows that the question was not found.
     */
    public static void launchQrSolutionActivity(Activity activity, String content, boolean finish) {
        Intent intent = new Intent(activity, QRSolutionActivity.class);
        intent.putExtra("qId", getId(content, "qId"));
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Starts the practice of the knowledge point of the code, titled with its stored name.
     */
    public static void launchQrSolutionKnowledgeActivity(Activity activity, String content, boolean finish) {
        long knowledgeId = getId(content, "knowledgeId");
        String title = "知识点练习";
        List<Knowledge> knowledges = KnowledgeStorage.getInstance().getKnowledgesByIds(Collections.singletonList(String.valueOf(knowledgeId)));
        if (knowledges != null && knowledges.size() > 0) {
            title = knowledges.get(0).getName();
        }
        // Class 2 is a knowledge point, as the chapter tree passes it.
        ActUtils.toExerciseAct(activity, getId(content, "materialId"), (int) knowledgeId, 2, 2, 2, title, finish);
    }

    /**
     * The number under key in the code's query, or the code itself when it is a number; 0 if
     * neither is.
     */
    private static long getId(String content, String key) {
        Uri uri = Uri.parse(content.trim());
        String value = uri.isHierarchical() && uri.getQueryParameter(key) != null ? uri.getQueryParameter(key) : content.trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
