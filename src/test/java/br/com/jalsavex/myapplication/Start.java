package br.com.jalsavex.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import standin.StandInServer;

/**
 * The start (README): the stand-in server with the sample data of stubs/data, then the LAUNCHER
 * activity as Android starts it; prints the title and the texts on the screen and saves a PNG of it
 * under target/. Left out of the normal test run (mvn -Pstart test runs it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().load(Paths.get("stubs/data/sample.json"));
        server.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("br.com.jalsavex.myapplication", "br.com.jalsavex.myapplication.LoginActivity");
            Activity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
            System.out.println("Title: " + activity.getTitle());
            print(activity.getWindow().getDecorView());
            // Gives null when no toast was shown, which prints as "Toast: null".
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            View screen = activity.getWindow().getDecorView();
            // The size comes from the layout that setup performed; a zero width or height would
            // make createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Relative to the working directory; opening the stream fails with
            // FileNotFoundException if target/ does not exist.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints each visible TextView, buttons and edit fields included, adding the hint in brackets
     * when one is set: an empty field with hint X prints " [X]".
     */
    private static void print(View view) {
        // Returning here also skips every child of an invisible or gone group.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
