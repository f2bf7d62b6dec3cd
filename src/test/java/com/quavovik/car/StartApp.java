package com.quavovik.car;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start command (mvn test -Dtest=StartApp): runs the app until Home shows, prints it, saves target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
	@Test
	public void start() throws Exception {
		HomeActivity home = startApp();
		System.out.println("== Home shows:\n" + texts(home.getWindow().getDecorView()));
		File png = new File("target/start.png");
		screenshot(home, png);
		System.out.println("== Screenshot: " + png.getAbsolutePath());
	}
}
