/*
 * Checks RepoMessages.deleteOlderThan. Two messages, each with one MessageResult, are stored with
 * different dates. After a purge at 1 Jan 2024, only the recent message and its result should
 * remain.
 */
package com.dorderel.data;

import static org.junit.Assert.assertEquals;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.Message;
import com.dorderel.models.MessageResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoMessagesTest {

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
	}

	/**
	 * Saves a message with a fixed id and date through update, then a result linked to it.
	 */
	private void message(int id, Date fecha) {
		Message msg = new Message();
		msg.setId(id);
		msg.setMessageDate(fecha);
		DataContext.getMessages().update(msg);
		MessageResult result = new MessageResult();
		result.setMessage(msg);
		DataContext.getMessages().update(result);
	}

	@Test
	public void purgingOldMessagesKeepsTheRecentOnesAndTheirPendingResults() {
		// GregorianCalendar months start at 0, so this is 10 Jan 2023, which falls before the
		// cutoff.
		message(1, new GregorianCalendar(2023, 0, 10).getTime());
		message(2, new Date());

		DataContext.getMessages().deleteOlderThan(new GregorianCalendar(2024, 0, 1).getTime());

		assertEquals(1, DataContext.getMessages().getAll().size());
		assertEquals(2, DataContext.getMessages().getAll().get(0).getId());
		// Only one of the two results is still pending send, so the purge removed message 1's
		// result along with it.
		assertEquals(1, DataContext.getMessages().getAllSendingPending().size());
	}
}
