package com.selbero.azimov;


import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import com.selbero.azimov.services.AttendeeService;

import logging.Logger;

/**
 * Starts the app as a user does, under Robolectric: the real Controller and Loader, with the stand-in
 * server of stubs/ (its address in the setting API_base_url). It prints the screen that shows once the
 * start settles, then carries out the steps given in the system property "steps" (separated by ';':
 * tap:TEXT, tap:#ID, type:TEXT, back, allow or deny (the last permission request), signin:NAME:PASSWORD on a web view's sign-in page; mail:ADDRESS opens the link of the last login email that the server
 * would have mailed to the address; set:KEY=VALUE sets a setting of the event, as its organizer
 * does), printing the screen after each. With the system property "link"
 * (dreamforce:///PATH) the app opens through that link, as a tap on a link does, instead of its icon.
 * Run (a new user: terms, intro, then the drawer's Sessions):
 * mvn -B test -Dtest=Launcher -Dsteps='tap:Agree;tap:Next;tap:Next;tap:Open menu;tap:Sessions'
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class Launcher {

    @Test
    public void run() throws Exception {
        try (TestServer server = TestServer.start()) {
            // the Loader's steps, as it logs them
            Logger.plant(new Logger.Tree() {
                @Override
                protected void log(int priority, String tag, String message, Throwable error) {
                    if ("Loader".equals(tag) && message != null && message.startsWith("load step: ")) {
                        System.out.println("  loader: " + message.substring(11));
                    } else if ("Analytics".equals(tag)) {
                        System.out.println("  analytics: " + message);
                    }
                }
            });
            System.out.println("== start");
            String link = System.getProperty("link", "");
            Host host = link.isEmpty() ? Host.launch()
                    : new Host().start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).settle();
            print(host, server);
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                if (step.trim().isEmpty()) {
                    continue;
                }
                System.out.println("== " + step.trim());
                if (step.trim().startsWith("mail:")) {
                    // the link in the last login email to the address, tapped in the mail
                    host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(server.mailedLink(step.trim().substring(5))))).settle();
                } else if (step.trim().startsWith("set:")) {
                    // the organizer sets a setting of the event, as an update of its database brings it
                    String[] setting = step.trim().substring(4).split("=", 2);
                    server.eventSettings(setting[0], setting[1]);
                    AttendeeService.clearInstances();
                } else {
                    host.step(step.trim()).settle();
                }
                print(host, server);
            }
        }
    }

    private static void print(Host host, TestServer server) {
        // the analytics events sent meanwhile
        com.pritelor.core.model.Product.getInstance().getComponent(metrics.MetricsComponent.class).getFlusher().flush();
        for (String event : host.takeEvents()) {
            System.out.println("  " + event);
        }
        for (String request : server.takeRequests()) {
            System.out.println("  server: " + request);
        }
        System.out.print(host.screen());
    }
}
