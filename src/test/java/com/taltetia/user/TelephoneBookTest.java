/*
 * Tests the contacts screen against a content provider registered under the contacts authority,
 * whose three fixed rows give names and numbers. The screen is expected to list contacts under
 * their first letter, invite one by an SMS intent, and narrow the list by a name search. rows()
 * waits for the list's adapter to become a new instance, which is how each test knows the screen
 * has loaded or answered a search.
 */
package com.taltetia.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.user.activity.TelephoneBookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelephoneBookTest extends AppTest {

	/** The device's contacts: name and number rows, filtered by the name the screen asks for. */
	public static class DeviceContacts extends ContentProvider {
		/**
		 * There are three rows, but the screen is expected to list only two of them, so one is
		 * left out by the screen itself.
		 */
		static final String[][] ROWS = { { "张三", "13800000001" }, { "李四", "138 0000 0002" }, { "Bob", "10086" } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				// With no args every row matches. Otherwise the first arg, stripped of % signs,
				// must be part of the name; for example "%李%" becomes "李" and keeps only the 李四
				// row.
				if (args == null || row[0].contains(args[0].replace("%", ""))) {
					// addRow needs exactly as many values as there are projection columns, so the
					// screen's query must ask for two columns, which are filled as name, then
					// number.
					c.addRow(new Object[] { row[0], row[1] });
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// The provider is registered before each test because every test opens the screen, and the
		// screen queries contacts.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	/** The screen's own list adapter once it differs from the previous one. */
	private static ListAdapter rows(TelephoneBookActivity book, ListAdapter previous) {
		// The pull-to-refresh widget wraps a plain ListView, and that ListView holds the adapter.
		ListView list = ((PullToRefreshListView) book.findViewById(R.id.seek_team_listV)).getRefreshableView();
		ListAdapter[] now = new ListAdapter[1];
		TestSupport.waitFor(() -> {
			ListAdapter a = list.getAdapter();
			// A header view makes ListView wrap the adapter in a HeaderViewListAdapter. Unwrapping
			// lets the test compare the screen's own adapter and count only contact rows.
			now[0] = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
			// The wait ends only when a different adapter instance appears, so it relies on the
			// screen setting a new adapter for each result; an adapter refilled in place would not
			// be seen.
			return now[0] != null && now[0] != previous;
		});
		return now[0];
	}

	private static String row(ListAdapter a, int i) {
		// getView with a null parent builds a fresh row view from the adapter instead of using the
		// one on screen.
		View v = a.getView(i, null, null);
		return ((TextView) v.findViewById(R.id.first_letter)).getText() + " " + ((TextView) v.findViewById(R.id.name)).getText();
	}

	@Test
	public void contactsAreListedByInitialAndInvitedBySms() {
		TelephoneBookActivity book = Flow.open(TelephoneBookActivity.class);
		ListAdapter a = rows(book, null);
		assertEquals(2, a.getCount());
		assertEquals("Z 张三", row(a, 0));
		assertEquals("L 李四", row(a, 1));

		// The invite button is tapped inside a row built by the adapter, which is expected to
		// carry the same listener as the shown row.
		a.getView(0, null, null).findViewById(R.id.invite_btn).performClick();
		Intent sms = Flow.lastStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The number comes from the first contact row, exactly as the provider stores it.
		assertEquals("smsto:13800000001", sms.getDataString());
		assertEquals("快来圈圈足球一起战斗吧!", sms.getStringExtra("sms_body"));
	}

	@Test
	public void searchByNameNarrowsTheList() {
		TelephoneBookActivity book = Flow.open(TelephoneBookActivity.class);
		ListAdapter all = rows(book, null);
		Flow.type(book, R.id.seek_team_search, "李");
		Flow.click(book, R.id.seek_team_search_imageV);
		ListAdapter found = rows(book, all);
		assertEquals(1, found.getCount());
		assertEquals("L 李四", row(found, 0));
	}

	/** A search on its own thread leaves the rows on screen as they are until its answer reaches the screen. */
	@Test
	public void searchLeavesTheShownRowsUntilItsAnswerArrives() throws Exception {
		TelephoneBookActivity book = Flow.open(TelephoneBookActivity.class);
		ListAdapter all = rows(book, null);
		Flow.type(book, R.id.seek_team_search, "李");
		// Idling the main looper first finishes the work left by typing, so idleness below depends
		// only on what the search posts.
		shadowOf(Looper.getMainLooper()).idle();
		book.findViewById(R.id.seek_team_search_imageV).performClick();
		// Polls for up to ten seconds until the search thread posts something to the main looper,
		// without running what it posted.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// While the answer is still queued, the old adapter keeps both rows.
		assertEquals(2, all.getCount());
		// rows() lets the queued answer run, and the new adapter holds the single match.
		assertEquals(1, rows(book, all).getCount());
	}
}
