package db.x1.lefeifan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.sdk.fragment.LoginFragment;
import uc.db.ndk.api.DBJNIInterface;

/**
 * The start example (mvn -Pstart test): the app under Robolectric against the server stand-in,
 * from the manifest's launcher to the game screen, then the game's SDK init and login to the login
 * page, printing what each screen shows and saving a screenshot of it under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + server.url());
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity screen = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
		show(screen);
		while (!(screen instanceof GameAcitivity)) {
			Activity from = screen;
			Intent[] next = new Intent[1];
			waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
			screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
					.asSubclass(Activity.class), next[0]).setup().get();
			show(screen);
		}
		// The game asks for the SDK init and the login, as its Lua scripts do through DBJNIInterface.
		DBJNIInterface.dbGotoInitSDKJNI();
		DBJNIInterface.dbGotoLoginJNI();
		Activity game = screen;
		Intent[] login = new Intent[1];
		waitFor(() -> (login[0] = shadowOf(game).getNextStartedActivity()) != null);
		HucnActivity page = Robolectric.buildActivity(HucnActivity.class, login[0]).setup().get();
		waitFor(() -> page.getFragmentByTag(LoginFragment.TAG) != null && page.getFragmentByTag(LoginFragment.TAG).isResumed());
		show(page);
	}

	/** Prints the screen's texts and saves a picture of it. */
	static void show(Activity screen) throws Exception {
		View root = screen.findViewById(android.R.id.content);
		System.out.println("== " + screen.getClass().getName());
		print(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 800, 480);
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", screen.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (!(view instanceof ViewGroup)) {
			System.out.println("   " + view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
