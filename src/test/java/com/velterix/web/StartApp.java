/*
 * Launches IntroActivity and waits until it queues the start of another activity. It then builds
 * that activity from its class name and prints the visible views of its window as an indented
 * tree. waitFor, next and app come from AppTest, and print recurses through ViewGroups, indenting
 * one more level per depth.
 */
package com.velterix.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start in its host: IntroActivity against the replacement server, then the screen it
 * lands on, printed view by view. Run with the README's start command.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        Robolectric.buildActivity(IntroActivity.class).setup();
        Activity[] landed = new Activity[1];
        // Intro picks its next screen after asynchronous work, so this polls until a start is
        // queued; peek leaves the intent in the queue.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        String target = shadowOf(app()).peekNextStartedActivity().getComponent().getClassName();
        try {
            // The target name comes from the intent, so it is turned into an Activity class at run
            // time; an unknown name fails the run as an AssertionError.
            landed[0] = next(Class.forName(target).asSubclass(Activity.class));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        System.out.println("Landed on " + landed[0].getLocalClassName() + ":");
        print(landed[0].getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views with no positive id get an empty name instead of a resource lookup.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with an id or a text are printed, but children of unprinted groups still
        // recurse, so a TextView inside an unnamed layout prints two indent steps below its named
        // grandparent.
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
