package com.pelvofen.xybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;

import org.junit.Test;

/** Jobs 1 and 2: start and login. */
public class LoginTest extends AppTestBase {

	@Test
	public void startOpensLoginAndLoginOpensMyReservations() {
		Activity next = login("10002", "888888");
		assertEquals(ReservationManageActivity.class, next.getClass());
		assertEquals("您的密码为初始密码，请尽快修改", toast());
		assertEquals("10002", CommAppContext.getUserInfo().getEmployeeno());
		assertNotEquals("", CommAppContext.getSessionId());
	}
}
