package com.app.tanqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.app.TanQoApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountJobsTest extends AppTest {

	@Test
	public void logInOpensHomeWithTheUserEntry() throws Exception {
		server.addUser(new JSONObject().put("mobile", "13800000001").put("password", "secret1")
				.put("nickname", "小明").put("sex", "男"));
		Land land = Robolectric.buildActivity(Land.class).setup().get();
		((EditText) land.findViewById(R.id.et_username)).setText("13800000001");
		((EditText) land.findViewById(R.id.et_pwd)).setText("secret1");
		land.findViewById(R.id.btn_login).performClick();
		idleUntil(() -> shadowOf(land).getNextStartedActivity() != null);
		TanQoApplication app = (TanQoApplication) RuntimeEnvironment.getApplication();
		assertEquals("小明", app.getmUserEntry().getNickname());

		Intent home = new Intent(land, MessageListActivity.class);
		MessageListActivity main = Robolectric.buildActivity(MessageListActivity.class, home).setup().get();
		assertNotNull(main.findViewById(R.id.pager));
	}
}
