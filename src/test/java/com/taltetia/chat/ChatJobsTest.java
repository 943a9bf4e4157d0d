/*
 * Drives the app's chat screens end to end under Robolectric, logging users in through the real
 * login screen and switching the device's chat user with chatAs, so one test can act as several
 * accounts in turn. login fills the login form, waits for that screen to finish, then opens the
 * home screen it started and waits until the chat client's current user changes. befriend chains
 * chatAs, addContact and acceptInvitation and leaves the device on the first user. Screen contents
 * arrive asynchronously, so tests and the helpers search, rowText and inviteRow wait on a
 * condition through TestSupport.waitFor before reading or clicking.
 */
package com.taltetia.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.chat.activity.AddContactActivity;
import com.taltetia.chat.activity.ChatActivity;
import com.taltetia.chat.activity.ContactListActivity;
import com.taltetia.chat.activity.NewFriendsMsgActivity;
import com.taltetia.chat.utils.FbChatHelper;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.me.activity.MyInfoActivity;
import com.taltetia.me.setting.SettingActivity;
import com.taltetia.myteam.activity.InviteFriendToTeamActivity;
import com.taltetia.user.Flow;
import com.taltetia.user.activity.LoginActivity;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The chat jobs: chat tab, contacts, adding a friend, friend requests, chatting, inviting friends to a team,
 *  chat logout. Several users take turns on the one device, as the chat stand-in keeps everything on it. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends AppTest {
	/**
	 * Every account is created with this password and login always types it, so any account made
	 * with Flow.newAccount(PW) can be logged in by phone alone.
	 */
	private static final String PW = "abc123";

	@Test
	public void chatTabHeaderOpensContactsAndAddFriend() throws Exception {
		HomeActivity home = login(Flow.newAccount(PW));
		home.findViewById(R.id.foot_relativeL_chat).performClick();
		// The second header image shows once the chat tab is selected; the first header image then
		// opens the contact list and the second the add-contact screen.
		assertEquals(View.VISIBLE, home.findViewById(R.id.header_right_img2).getVisibility());
		home.findViewById(R.id.header_right_img).performClick();
		// nextStarted consumes the recorded intent, so each assert checks the screen started by
		// the click just before it.
		assertEquals(ContactListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.header_right_img2).performClick();
		assertEquals(AddContactActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void contactsListFriendsAndOpenChatAndRequests() throws Exception {
		// B is created first but only A logs in; B's chat id is read from the server by phone
		// number.
		String phoneB = Flow.newAccount(PW);
		login(Flow.newAccount(PW));
		String qqA = me();
		String qqB = qqidOf(phoneB);
		// befriend ends as A, so the contact list built next belongs to A.
		befriend(qqA, qqB);

		final ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		final ListView list = (ListView) contacts.findViewById(R.id.list);
		// The list fills asynchronously; the wait ends when it has two rows and B's name is on
		// position 1, and rowText returns empty text until then.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2 && rowText(list, 1).contains(qqB);
			}
		});
		// Clicking position 1 must start a chat whose userId extra is B's chat id.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent chat = nextStarted(contacts);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(qqB, chat.getStringExtra("userId"));
		contacts.findViewById(R.id.application_item).performClick();
		assertEquals(NewFriendsMsgActivity.class.getName(), nextStarted(contacts).getComponent().getClassName());
	}

	@Test
	public void addFriendByPhoneSendsRequest() throws Exception {
		String phoneB = Flow.newAccount(PW);
		login(Flow.newAccount(PW));
		String qqA = me();
		final AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		// The add-contact screen shows the logged-in user's chat id after a fixed prefix.
		assertEquals("我的圈圈号: " + qqA, ((TextView) add.findViewById(R.id.qqzq_id)).getText().toString());
		((EditText) add.findViewById(R.id.edit_note)).setText(phoneB);
		add.findViewById(R.id.search).performClick();
		// ll_user turns visible only once the search for B's phone has returned a user, which
		// clickAdd needs before it can press the add button.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE;
			}
		});
		clickAdd(add);
		Flow.waitForToast(add.getString(R.string.send_successful));

		// Switching the device to B lets B's request screen be checked for exactly the one request
		// A sent.
		chatAs(qqidOf(phoneB));
		NewFriendsMsgActivity requests = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
		ListView list = (ListView) requests.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void addFriendChecksAndRequestFromProfile() throws Exception {
		String phoneB = Flow.newAccount(PW);
		String phoneC = Flow.newAccount(PW);
		String phoneA = Flow.newAccount(PW);
		login(phoneA);
		String qqA = me();
		String qqB = qqidOf(phoneB);
		befriend(qqA, qqB);
		// search hides ll_user before each query, so its wait cannot pass on the previous search's
		// result.
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		// 搜自己的手机号
		search(add, phoneA);
		clickAdd(add);
		// Adding one's own phone is answered with a dialog, whose message dialogText reads.
		assertEquals(add.getString(R.string.not_add_myself), dialogText());
		// 已是好友
		search(add, phoneB);
		clickAdd(add);
		assertEquals(add.getString(R.string.This_user_is_already_your_friend), dialogText());

		// 个人资料页:好友没有加好友按钮,别人有
		final Activity friend = Robolectric.buildActivity(MyInfoActivity.class, new Intent()
				.putExtra("intent_key", qqB).putExtra("phone_number", phoneB)).setup().get();
		// Waiting until the account text is filled ensures the profile has loaded before the add
		// button's visibility is checked.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) friend.findViewById(R.id.my_info_base_account)).getText().length() > 0;
			}
		});
		assertEquals(View.GONE, friend.findViewById(R.id.my_info_add_friend).getVisibility());
		String qqC = qqidOf(phoneC);
		// C is not A's friend, so this profile must show the add button, and pressing it sends a
		// request.
		final Activity other = Robolectric.buildActivity(MyInfoActivity.class, new Intent()
				.putExtra("intent_key", qqC).putExtra("phone_number", phoneC)).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return other.findViewById(R.id.my_info_add_friend).getVisibility() == View.VISIBLE;
			}
		});
		other.findViewById(R.id.my_info_add_friend).performClick();
		Flow.waitForToast(other.getString(R.string.send_successful));
	}

	@Test
	public void acceptFriendRequestMakesBothContacts() throws Exception {
		String phoneB = Flow.newAccount(PW);
		login(Flow.newAccount(PW));
		final String qqA = me();
		final String qqB = qqidOf(phoneB);
		// A asks B through the chat client directly, with a message, instead of through the
		// screens.
		EMClient.getInstance().contactManager().addContact(qqB, "加个好友呗");

		chatAs(qqB);
		final NewFriendsMsgActivity requests = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
		final ListView list = (ListView) requests.findViewById(R.id.list);
		// populateItems lays out the rows so getChildAt returns row views that can be read and
		// clicked.
		shadowOf(list).populateItems();
		assertEquals(qqA, ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		list.getChildAt(0).findViewById(R.id.agree).performClick();
		// Each poll lays out the rows again, because the row changes after the agree click; the
		// wait ends when row 0 shows the agreed state text.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(list).populateItems();
				TextView state = (TextView) list.getChildAt(0).findViewById(R.id.user_state);
				return state.getVisibility() == View.VISIBLE
						&& state.getText().toString().equals(requests.getString(R.string.Has_agreed_to));
			}
		});
		// The device is still B here, so A must be in B's contact list; after switching to A, B
		// must be in A's.
		assertTrue(FbChatHelper.getInstance().getContactList().containsKey(qqA));
		chatAs(qqA);
		assertTrue(FbChatHelper.getInstance().getContactList().containsKey(qqB));
	}

	@Test
	public void chatSendsTextBothUsersSeeIt() throws Exception {
		String phoneB = Flow.newAccount(PW);
		login(Flow.newAccount(PW));
		String qqA = me();
		String qqB = qqidOf(phoneB);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", qqB)).setup().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周六踢球");
		chat.findViewById(R.id.btn_send).performClick();
		ListView list = (ListView) chat.findViewById(R.id.message_list);
		// The message list's adapter items are display strings: one's own messages carry a fixed
		// prefix, the peer's carry the sender's chat id, as the check on B's side shows.
		assertEquals("我: 周六踢球", list.getAdapter().getItem(0));
		// Sending clears the input field.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

		chatAs(qqB);
		ChatActivity other = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", qqA)).setup().get();
		assertEquals(qqA + ": 周六踢球", ((ListView) other.findViewById(R.id.message_list)).getAdapter().getItem(0));
	}

	/** A captain who has just logged in (the log-out before dropped the device's user cache) invites both
	 *  friends without opening the contacts first. */
	@Test
	public void inviteChatFriendToTeam() throws Exception {
		String phoneB = Flow.newAccount(PW);
		String phoneC = Flow.newAccount(PW);
		String phoneA = Flow.newAccount(PW);
		login(phoneA);
		String qqA = me();
		final String qqB = qqidOf(phoneB);
		final String qqC = qqidOf(phoneC);
		befriend(qqA, qqB);
		befriend(qqA, qqC);
		logOut();
		login(phoneA);
		// The team is created through the server API with a name containing A's chat id, and its
		// id is then taken from the first entry of A's team list.
		Flow.call("POST", "/team/teams", "{\"teamname\":\"邀请队" + qqA + "\"}", Flow.token());
		MyTeamResponseDao team = new MyTeamResponseDao();
		// Only the id is set on the otherwise empty MyTeamResponseDao, which the invite screen
		// receives as its intent_key extra.
		team.id = new ObjectMapper().readTree(Flow.call("GET", "/team/teams/members/" + phoneA, null, Flow.token())).get(0).get("id").getIntValue();

		final InviteFriendToTeamActivity invite = Robolectric.buildActivity(InviteFriendToTeamActivity.class,
				new Intent().putExtra("intent_key", team)).setup().get();
		final ListView list = ((PullToRefreshListView) invite.findViewById(R.id.seek_friend_listV)).getRefreshableView();
		// inviteRow returns null until a row with that name is laid out, so both rows must appear
		// before their check boxes are clicked.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return inviteRow(list, qqB) != null && inviteRow(list, qqC) != null;
			}
		});
		inviteRow(list, qqB).findViewById(R.id.invite_checkB).performClick();
		inviteRow(list, qqC).findViewById(R.id.invite_checkB).performClick();
		// rel_right sends the invitation for every checked row.
		invite.findViewById(R.id.rel_right).performClick();
		Flow.waitForToast("邀请已发送,待球员通过");

		// B、C 登录后能接受这个邀请,成为球队成员
		for (String phone : new String[] { phoneB, phoneC }) {
			login(phone);
			Flow.call("POST", "/team/teams/" + team.id + "/agree", null, Flow.token());
		}
		JsonNode members = new ObjectMapper().readTree(Flow.call("GET", "/team/teams/" + team.id + "/members?offset=0&limit=20", null, Flow.token()));
		// Three members: the captain A plus B and C.
		assertEquals(3, members.size());
	}

	/** A captain with exactly one friend cached sees that friend; an invite whose connection drops is told as
	 *  not sent and the screen stays. */
	@Test
	public void droppedInviteToTheOnlyFriendIsNotReportedSent() throws Exception {
		String phoneB = Flow.newAccount(PW);
		String phoneA = Flow.newAccount(PW);
		login(phoneA);
		final String qqB = qqidOf(phoneB);
		befriend(me(), qqB);
		logOut();
		login(phoneA);
		Flow.call("POST", "/team/teams", "{\"teamname\":\"断线队" + me() + "\"}", Flow.token());
		MyTeamResponseDao team = new MyTeamResponseDao();
		team.id = new ObjectMapper().readTree(Flow.call("GET", "/team/teams/members/" + phoneA, null, Flow.token())).get(0).get("id").getIntValue();

		InviteFriendToTeamActivity invite = Robolectric.buildActivity(InviteFriendToTeamActivity.class,
				new Intent().putExtra("intent_key", team)).setup().get();
		ListView list = ((PullToRefreshListView) invite.findViewById(R.id.seek_friend_listV)).getRefreshableView();
		TestSupport.waitFor(() -> inviteRow(list, qqB) != null);
		inviteRow(list, qqB).findViewById(R.id.invite_checkB).performClick();
		// Connections are dropped after the row is checked and before sending, so the invite
		// request is the call that fails.
		TestSupport.dropConnections(true);
		invite.findViewById(R.id.rel_right).performClick();
		// waitForAnswers lets the failed request's callback run before the toast is read.
		TestSupport.waitForAnswers();
		assertEquals("邀请发送失败", Flow.toast());
		// After the failure the invite screen stays open instead of finishing.
		assertFalse(invite.isFinishing());
	}

	@Test
	public void appLogoutLogsOutOfChat() throws Exception {
		login(Flow.newAccount(PW));
		SettingActivity setting = logOut();
		// Logging out of the app also logs out of chat, and the settings screen then starts the
		// login screen.
		assertNull(EMClient.getInstance().getCurrentUser());
		assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in on the login screen and opens the home screen it starts (which logs in to chat). */
	private static HomeActivity login(String phone) {
		// This helper types the phone and PW, then waits until the login screen finishes.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText(phone);
		((EditText) login.findViewById(R.id.edt_password)).setText(PW);
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The chat user is recorded before the home screen opens, so the wait below ends only when
		// a non-null user different from this one is logged in; after a log-out it is null.
		final String before = EMClient.getInstance().getCurrentUser();
		// The home screen is built from the intent the login screen started, so it gets whatever
		// extras login passed.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(login)).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String now = EMClient.getInstance().getCurrentUser();
				return now != null && !now.equals(before);
			}
		});
		return home;
	}

	/** Logs out on the settings screen, confirming the dialog; returns that screen. */
	private static SettingActivity logOut() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.login_out).performClick();
		// The log-out happens only after the confirm button of the latest dialog is pressed, and
		// the helper returns once the matching toast has appeared.
		ShadowDialog.getLatestDialog().findViewById(R.id.textV_dialog_confirm).performClick();
		Flow.waitForToast("已退出当前账号");
		return setting;
	}

	/** The device's chat user. */
	private static String me() {
		return EMClient.getInstance().getCurrentUser();
	}

	private static String qqidOf(String phone) throws Exception {
		// The chat id is the quanquanid field of the server's user record for that phone.
		return Flow.serverUser(phone).get("quanquanid").getTextValue();
	}

	/** Switches the device's chat user, as the home screen does after a login. */
	private static void chatAs(String qq) {
		// The callbacks do nothing, so the outcome of the chat login is not checked here.
		FbChatHelper.getInstance().login(qq, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/** Makes a and b friends (a asks, b accepts), then goes back to a. */
	private static void befriend(String a, String b) throws Exception {
		chatAs(a);
		// a sends the request with an empty message, b accepts it, and the device returns to a.
		EMClient.getInstance().contactManager().addContact(b, "");
		chatAs(b);
		EMClient.getInstance().contactManager().acceptInvitation(a);
		chatAs(a);
	}

	private static void search(final AddContactActivity add, String text) {
		// Hiding the result first means the wait below sees only this search's answer.
		add.findViewById(R.id.ll_user).setVisibility(View.GONE);
		((EditText) add.findViewById(R.id.edit_note)).setText(text);
		add.findViewById(R.id.search).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE;
			}
		});
	}

	private static void clickAdd(AddContactActivity add) {
		ViewGroup user = (ViewGroup) add.findViewById(R.id.ll_user);
		// The add button is taken to be the last child of ll_user.
		user.getChildAt(user.getChildCount() - 1).performClick();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
		// The message text is read from the first child of the first child of the dialog's content
		// view.
		return ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	private static String rowText(ListView list, int position) {
		shadowOf(list).populateItems();
		ListAdapter adapter = list.getAdapter();
		// A position past the adapter's count gives empty text, so waitFor can poll before the
		// list has filled.
		if (adapter.getCount() <= position) {
			return "";
		}
		// The row is a fresh view from the adapter rather than the on-screen child.
		View row = adapter.getView(position, null, list);
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	/** The row of the invite list showing name, or null. */
	private static View inviteRow(ListView list, String name) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.invite_textV);
			// Rows without invite_textV are skipped, and the first row whose text equals name is
			// returned.
			if (text != null && name.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static Intent nextStarted(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through the
		// started screens in order and give null when none are left.
		return shadowOf(activity).getNextStartedActivity();
	}
}
