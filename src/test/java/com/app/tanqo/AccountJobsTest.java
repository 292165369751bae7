package com.app.tanqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.app.TanQoApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountJobsTest extends AppTest {

	@Test
	public void logInOpensHomeWithTheUserEntry() throws Exception {
		Intent home = logIn(new JSONObject().put("mobile", newMobile()).put("nickname", "小明").put("sex", "男"));
		TanQoApplication app = (TanQoApplication) RuntimeEnvironment.getApplication();
		assertEquals("小明", app.getmUserEntry().getNickname());
		assertEquals(MessageListActivity.class.getName(), home.getComponent().getClassName());
		MessageListActivity main = Robolectric.buildActivity(MessageListActivity.class, home).setup().get();
		assertNotNull(main.findViewById(R.id.pager));
	}
}
