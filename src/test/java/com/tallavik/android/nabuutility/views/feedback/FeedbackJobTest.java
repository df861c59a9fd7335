package com.tallavik.android.nabuutility.views.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.about_app.ActivityAbout;
import com.tallavik.android.nabuutility.views.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.server.Servers;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest extends JobTestBase {
    @Test
    public void feedbackFromTheAboutScreenReachesTheFeedbackServer() {
        Servers.register("feedback@mail.example", "password1", true);
        signIn("feedback@mail.example", "password1");
        waitFor(ActivityMain.class);
        // Counting first means the new report is found at index before, whatever earlier tests
        // left in the shared store.
        int before = Servers.feedback().size();
        click(R.id.tvAbout);
        waitFor(ActivityAbout.class);
        click(R.id.btnFeedback);
        click(R.id.radio1);
        type(R.id.etComment, "The band does not vibrate");
        click(R.id.btnSubmit);
        waitFor(ActivityAbout.class);

        List<Map<String, String>> reports = Servers.feedback();
        assertEquals(before + 1, reports.size());
        assertEquals("The band does not vibrate", reports.get(before).get("description"));
        assertEquals("3", reports.get(before).get("category")); // a problem: a bug report

        // with the feedback server down, the screen stays open and says so
        click(R.id.btnFeedback);
        click(R.id.radio1);
        type(R.id.etComment, "The band does not vibrate");
        // The form is filled before the servers stop, so only the submit meets the outage.
        Servers.stop();
        click(R.id.btnSubmit);
        assertTrue(host.await(() -> host.texts().contains("Feedback could not be sent. Please try again."), 15000));
        assertTrue(host.top() instanceof ActivityFeedback);
    }
}
