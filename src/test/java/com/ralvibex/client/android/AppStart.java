package com.ralvibex.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (an example, not a test; Surefire's default run skips it):
 *   mvn -B test -Dtest=AppStart [-Dstart.activity=CLASS | -Dstart.uri=URI] [-Dstart.seconds=N]
 * Starts the stand-in API server, launches the app from its MAIN/LAUNCHER intent (or the named activity,
 * or the activity a deep link resolves to), lets it run and writes a PNG of the screen it reaches to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

  @Test
  public void start() throws Exception {
    AppRunner.startServer();
    String activity = System.getProperty("start.activity");
    String uri = System.getProperty("start.uri");
    Intent intent = uri != null ? AppRunner.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        : activity != null ? new Intent().setClassName(AppRunner.context(), activity)
        : AppRunner.launcherIntent();

    AppRunner app = new AppRunner();
    app.start(intent);
    Activity screen = app.settle(Long.getLong("start.seconds", 5) * 1000);

    View root = screen.getWindow().getDecorView().getRootView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File out = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
    out.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("AppStart: " + screen.getClass().getName() + " -> " + out.getAbsolutePath());
  }
}
