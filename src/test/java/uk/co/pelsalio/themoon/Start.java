/*
 * Saves PNG screenshots of the app's launcher screen and of its home-screen widget. The launcher
 * activity is found through the package manager's launch intent and run through setup. Its decor
 * view is then drawn into a bitmap of the same size. The widget is created through the
 * AppWidgetManager shadow, and the bitmap in its image view is written as it is.
 */
package uk.co.pelsalio.themoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app on Robolectric's phone, as its launcher and home screen would,
 * and writes what they show as target/themoon.png and target/themoon_widget.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private static void write(Bitmap bitmap, String name) throws Exception {
		// The path is relative to the working directory. Try-with-resources closes the file even
		// if compression throws.
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/" + name);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// This unchecked cast is what the method's annotation suppresses, and it assumes the
		// launch component names an Activity.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		write(shot, "themoon.png");

		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		int id = shadowOf(widgets).createWidget(TheMoonWidget.class, R.layout.themoon_widget);
		ImageView image = shadowOf(widgets).getViewFor(id).findViewById(R.id.themoon_widget_img);
		// The widget's image view holds a BitmapDrawable, so its bitmap is saved exactly as the
		// widget drew it.
		write(((BitmapDrawable) image.getDrawable()).getBitmap(), "themoon_widget.png");
	}
}
