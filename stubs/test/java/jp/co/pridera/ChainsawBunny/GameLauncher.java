package jp.co.pridera.ChainsawBunny;

import android.opengl.GLSurfaceView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the Android host: starts the game under Robolectric, plays the GL thread's part for
 * a few frames and prints what the engine stand-in received. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	@Test
	public void run() {
		ChainsawBunnyActivity activity = Robolectric.buildActivity(ChainsawBunnyActivity.class).setup().get();
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		for (int i = 0; i < 3; i++) {
			renderer.onDrawFrame(null);
		}
		for (Object call : ShadowChainsawBunnyJni.calls) {
			System.out.println("engine: " + call);
		}
		for (int i = 0; i < 3; i++) {
			System.out.println("engine: frame " + i + " time " + ShadowChainsawBunnyJni.times.get(i)
				+ " java words " + Arrays.toString((int[]) ShadowChainsawBunnyJni.javaWords.get(i)));
		}
	}
}
