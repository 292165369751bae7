package com.app.tanqo;

import static org.junit.Assert.assertSame;

import com.app.TanQoApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApplicationTest extends AppTest {

	@Test
	public void manifestApplicationLoadsLibrariesAndStarts() {
		// The static block loaded crypto, ssl and TanQo; onCreate set the instance.
		assertSame(RuntimeEnvironment.getApplication(), TanQoApplication.getInstance());
	}
}
