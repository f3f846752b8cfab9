/*
 * Tests FormActivity against a FormReceiver that is created before each test and stopped after it.
 * formUrl is pointed at that receiver so a send reaches it. send() clicks and then polls the
 * status view, idling the main looper, until the text changes or about 5 s have passed. The post
 * runs off the main thread and its result reaches the view through the looper, which is why send()
 * polls. The tests cover a full post, a failing or unreachable receiver, validation of short
 * fields, and Done and swipe handling.
 */
package de.dornetro.crystal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import formreceiver.FormReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The contact form, posted to the form receiver stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

	FormReceiver receiver;
	FormActivity form;

	@Before
	public void open() throws Exception {
		receiver = new FormReceiver(0);
		form = Robolectric.buildActivity(FormActivity.class).setup().get();
		// Overriding formUrl after setup makes the activity post to the local receiver.
		form.formUrl = receiver.url();
	}

	@After
	public void stop() {
		receiver.stop();
	}

	void fillWhole() {
		form.salutationEdit.setText("Ms");
		form.firstNameEdit.setText("Anna");
		form.lastNameEdit.setText("Muster");
		form.companyEdit.setText("Example Ltd");
		form.emailEdit.setText("anna@example.org");
		form.phoneEdit.setText("0123 4567");
		form.messageEdit.setText("Please send a quote.");
	}

	/** Sends and waits until the result reaches the status view. */
	void send() throws InterruptedException {
		form.sendButton.performClick();
		String waiting = form.statusView.getText().toString();
		// A cap of 100 rounds of 50 ms, about 5 s, keeps a send that never answers from hanging
		// the test.
		for (int i = 0; i < 100 && form.statusView.getText().toString().equals(waiting); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void wholeFormIsPostedAndShownSent() throws Exception {
		fillWhole();
		// The message is 620 characters long, but only its first 500 are posted.
		String longMessage = "x".repeat(620);
		form.messageEdit.setText(longMessage);
		send();

		assertEquals(form.getString(R.string.y_gesendet), form.statusView.getText().toString());
		// Success shows the sent text in blue and disables the button, so the form cannot be sent
		// twice.
		assertEquals(0xff0000ff, form.statusView.getCurrentTextColor());
		assertFalse(form.sendButton.isEnabled());
		assertEquals(1, receiver.received.size());
		Map<String, String> posted = receiver.received.get(0);
		// Besides the entered fields, the post carries va as yq, plus an empty fax.
		assertEquals("yq", posted.get("va"));
		assertEquals("Anna", posted.get("vorname"));
		assertEquals("anna@example.org", posted.get("email"));
		assertEquals("", posted.get("fax"));
		assertEquals(longMessage.substring(0, 500), posted.get("nachricht"));
	}

	@Test
	public void errorStatusOrUnreachableReceiverShowsNotSent() throws Exception {
		// A wrong path segment makes the receiver answer with an error status, which the form
		// reports as not sent, in red, with the button enabled again.
		form.formUrl = receiver.url().replace("appFormReceiverQ", "missing");
		fillWhole();
		send();
		assertEquals(form.getString(R.string.y_nicht_gesendet), form.statusView.getText().toString());
		assertEquals(0xffff0000, form.statusView.getCurrentTextColor());
		assertTrue(form.sendButton.isEnabled());

		form.clearButton.performClick();
		// The receiver is stopped before the send, so its URL can no longer be reached.
		FormReceiver gone = new FormReceiver(0);
		form.formUrl = gone.url();
		gone.stop();
		fillWhole();
		send();
		assertEquals(form.getString(R.string.y_nicht_gesendet), form.statusView.getText().toString());
	}

	@Test
	public void tooShortFieldsAreEmptiedAndMarkedUntilReset() throws Exception {
		fillWhole();
		// A one-letter first name, a six-character address and a three-digit phone number are all
		// rejected.
		form.firstNameEdit.setText("A");
		form.emailEdit.setText("a@b.de");
		form.phoneEdit.setText("123");
		form.sendButton.performClick();

		assertEquals(form.getString(R.string.y_erinnerung), form.statusView.getText().toString());
		for (EditText e : new EditText[] {form.firstNameEdit, form.emailEdit, form.phoneEdit}) {
			assertEquals("", e.getText().toString());
			// Each rejected field is emptied and its hint gains " ?", while the valid fields keep
			// their text.
			assertTrue(e.getHint().toString().endsWith(" ?"));
		}
		assertEquals("Muster", form.lastNameEdit.getText().toString());
		// The wait gives a wrongly started post time to arrive; none does.
		Thread.sleep(200);
		assertTrue(receiver.received.isEmpty());

		form.clearButton.performClick();
		// Clear restores the original hints, empties every field, resets the status and enables
		// sending.
		assertEquals("First name", form.firstNameEdit.getHint().toString());
		assertEquals("", form.lastNameEdit.getText().toString());
		assertEquals("", form.salutationEdit.getText().toString());
		assertEquals(form.getString(R.string.y_bitte), form.statusView.getText().toString());
		assertTrue(form.sendButton.isEnabled());
	}

	@Test
	public void countryEnterMovesToMessageAndRightSwipeCloses() {
		form.countryEdit.requestFocus();
		form.countryEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
		// Done in the country field moves the focus on to the message field.
		form.countryEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(form.messageEdit.hasFocus());
		// Uses the same gesture helper as the menu.
		MenuTest.swipeRight(form);
		assertTrue(form.isFinishing());
	}
}
