/*
 * Drives the QR-code flow under Robolectric. A scan screen receives a code's content and starts
 * the solution screen, and that started intent is rebuilt here as a live controller. The test
 * checks the shown texts first, then sends a second intent with another qId to the same open
 * screen and checks its texts again.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Intent;

import com.android.tiku.architect.JobTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scanned code's question, shown with its analysis. */
@RunWith(RobolectricTestRunner.class)
public class QRSolutionJobTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    @Test
    public void scannedCodeShowsItsQuestionAndANewCodeItsOwn() {
        Activity scan = JobTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), QRScanActivity.class)
                .putExtra("content", "http://qr.example/q?qId=5001"));
        // The scan screen starts the solution screen itself. Its started intent is captured so the
        // same extras both build the controller here and are copied for the second code.
        Intent solution = shadowOf(scan).getNextStartedActivity();
        ActivityController<QRSolutionActivity> shown = Robolectric.buildActivity(QRSolutionActivity.class, solution).setup();
        JobTestSupport.settle();
        assertTrue(String.join("|", JobTestSupport.texts(shown.get())).contains("某企业借款100万元"));

        // A second code reaching the open screen shows its own question.
        shown.newIntent(new Intent(solution).putExtra("qId", 5002L));
        // settle lets the reload that newIntent sets off finish before the texts are read.
        JobTestSupport.settle();
        String texts = String.join("|", JobTestSupport.texts(shown.get()));
        // The joined texts serve as the failure message, so a failed run shows what the screen
        // held.
        assertTrue(texts, texts.contains("关于复利计息的说法"));
    }
}
