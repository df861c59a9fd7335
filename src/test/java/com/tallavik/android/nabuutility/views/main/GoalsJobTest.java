package com.tallavik.android.nabuutility.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.tallavik.android.nabu.api.volley.CustomVolley;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.SyncGoalService;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Account;
import standin.server.Servers;

/** Goals: the Goals screen's save reaches the server, or the goal sync sends it when the server was down; the goal sync brings the server's goals back. */
@RunWith(RobolectricTestRunner.class)
public class GoalsJobTest {
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void savedGoalsReachTheServerAndTheGoalSyncBringsTheServersGoalsBack() throws Exception {
        AppHost host = new AppHost();
        Account account = BandJobs.signIn(host, "goals@example.com");
        Activity main = host.top();
        main.findViewById(R.id.tvGoals).performClick();
        host.run(500);
        ((EditText) main.findViewById(R.id.etSteps)).setText("12345");
        ((EditText) main.findViewById(R.id.etDistance)).setText("9");
        ((EditText) main.findViewById(R.id.etCalories)).setText("2500");
        ((EditText) main.findViewById(R.id.etActiveMinutes)).setText("45");
        main.findViewById(R.id.btnSave).performClick();
        assertTrue(host.await(() -> account.goals != null && account.goals.contains("\"step\":12345"), 10000));
        assertTrue(account.goals, account.goals.contains("\"distance\":9000") && account.goals.contains("\"calorie\":2500")
                && account.goals.contains("\"active_minute\":45"));

        account.goals = account.goals.replace("12345", "7000");
        Context app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, SyncGoalService.class));
        assertTrue(host.await(() -> AppSingleton.getInstance().getUserGoals(app).steps == 7000, 10000));
        assertEquals(45, AppSingleton.getInstance().getUserGoals(app).activeMinutes);

        // the user leaves the screen while the save is on its way: its reply finds no screen, and the goals are on the server
        main.findViewById(R.id.tvGoals).performClick();
        host.run(500);
        ((EditText) main.findViewById(R.id.etSteps)).setText("11111");
        CustomVolley.getInstance().getRequestQueue().stop();
        main.findViewById(R.id.btnSave).performClick();
        host.run(100);
        main.findViewById(R.id.tvBadges).performClick();
        host.run(500);
        CustomVolley.getInstance().getRequestQueue().start();
        assertTrue(host.await(() -> account.goals.contains("\"step\":11111"), 10000));
        host.run(500);

        // with the server down the save fails; the goal sync sends the saved goals once it is back
        main.findViewById(R.id.tvGoals).performClick();
        host.run(500);
        ((EditText) main.findViewById(R.id.etSteps)).setText("8888");
        Servers.stop();
        main.findViewById(R.id.btnSave).performClick();
        host.runReal(2000);
        Servers.start();
        app.startService(new Intent(app, SyncGoalService.class));
        assertTrue(host.await(() -> account.goals.contains("\"step\":8888"), 10000));
        assertEquals(8888, AppSingleton.getInstance().getUserGoals(app).steps);
    }
}
