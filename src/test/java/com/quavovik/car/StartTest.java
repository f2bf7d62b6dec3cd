package com.quavovik.car;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestCase {
	@Test
	public void splashLeadsHomeListingTheNearbyServices() {
		HomeActivity home = startApp();
		String shown = texts(home.getWindow().getDecorView());
		assertTrue(shown, shown.contains("王建国"));
		assertTrue(shown, shown.contains("北京市东城区东长安街"));
	}
}
