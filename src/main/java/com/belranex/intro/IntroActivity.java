/*
 * Chooses the intro flow's first screen from the launching intent, then builds the navigation
 * graph by hand so that choice can replace the graph's start before the graph is installed.
 */
package com.belranex.intro;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.belranex.MainActivity;
import com.belranex.R;

/**
 * Hosts the intro navigation graph. The start screen follows MainActivity's extras: the phone
 * number for a new user, the permission screens for a device registered by app restrictions, and
 * the missing-permissions list when codes are passed. The extras go to the start screen as its
 * arguments.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Intent intent = getIntent();
        // The missing-permission codes extra wins over the registration flag. Without either extra
        // the flow opens on the phone number screen.
        int startDestination = R.id.phoneNumFragment;
        if (intent.hasExtra(MissingPermissionsFragment.missingPermissionCodesKey)) {
            startDestination = R.id.missingPermissionsFragment;
        } else if (intent.getBooleanExtra(MainActivity.mdmRegistrationKey, false)) {
            startDestination = R.id.permissionLocationFragment;
        }

        // The graph is inflated and edited here rather than set from the layout, because
        // setStartDestination has to run before setGraph. setGraph passes the whole extras bundle,
        // which is null when the intent has none, as the start screen's arguments.
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController navController = navHost.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.intro_nav_graph);
        graph.setStartDestination(startDestination);
        navController.setGraph(graph, intent.getExtras());
    }
}
