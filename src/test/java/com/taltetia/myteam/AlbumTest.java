/*
 * Exercises the team album: publishing a captioned photo, a failed upload, comments on a photo
 * row, and enlarging and deleting photos. Tests reach the album from the team page through
 * album(), which keeps the intent it started in the static started field. That intent is later
 * used to hand the album's result back to the team page. Photo rows are drawn by calling the
 * adapter directly, so view reuse can be checked by passing an earlier row back as convertView.
 */
package com.taltetia.myteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.album.activity.AddAlbumActivity;
import com.taltetia.album.activity.MyAlbumActivity;
import com.taltetia.constant.HttpConstant;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.user.Flow;
import com.taltetia.util.HttpUploadFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends AppTest {

	/**
	 * Overwritten by every album() call and read when the album's result is delivered to the team
	 * page, so that delivery must come before another album is opened.
	 */
	private static Intent started;

	private static MyAlbumActivity album(TeamInfoActivity info) {
		// Waits for the money row to become visible before tapping the album row.
		TestSupport.waitFor(() -> info.findViewById(R.id.team_info_money_relativeL).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.team_info_album_relativeL).performClick();
		started = Flow.waitForStart(MyAlbumActivity.class);
		return Flow.open(MyAlbumActivity.class, started);
	}

	private static ListAdapter photos(MyAlbumActivity a) {
		// getRefreshableView is the inner ListView; its adapter's count can include entries that
		// are not photos, which is why the tests wait for counts above the number of photos.
		return ((PullToRefreshListView) a.findViewById(R.id.team_albums_listV)).getRefreshableView().getAdapter();
	}

	/** A member publishes a photo with a caption; it heads the album and the team page's strip. */
	@Test
	public void memberPublishesAPhoto() throws Exception {
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "相册队", 0);
		Flow.home();
		TeamInfoActivity info = TeamFlow.openTeam(team);
		MyAlbumActivity album = album(info);
		// The header's right-hand block serves as the button that opens the add screen.
		RelativeLayout camera = album.findViewById(R.id.rel_right);
		assertEquals(View.VISIBLE, camera.getVisibility());

		camera.performClick();
		Intent toAdd = Flow.waitForStart(AddAlbumActivity.class);
		AddAlbumActivity add = Flow.open(AddAlbumActivity.class, toAdd);
		add.findViewById(R.id.rel_right).performClick();
		// With no picture chosen, submit is refused by toast and the screen stays.
		assertEquals("请选择上传图片", Flow.toast());
		TeamFlow.pickPhoto(add, add.findViewById(R.id.add_album_image));
		((EditText) add.findViewById(R.id.content)).setText("第一场");
		add.findViewById(R.id.rel_right).performClick();
		TestSupport.waitFor(add::isFinishing);
		// The add screen's result goes back to the album with the intent that started it; the
		// album then reloads.
		Flow.deliverResult(album, toAdd, add);

		// rows() joins every row's caption with commas, so equality means the new photo is the
		// only captioned row.
		TestSupport.waitFor(() -> TeamFlow.rows(photos(album), R.id.content).equals("第一场"));
		album.onBackPressed();
		// Going back from the album and delivering its result with the saved intent makes the team
		// page show its photo strip.
		Flow.deliverResult(info, started, album);
		TestSupport.waitFor(() -> info.findViewById(R.id.team_info_img_linearl).getVisibility() == View.VISIBLE);
	}

	/** A failed upload closes the progress dialog, says so and keeps the screen for another try. */
	@Test
	public void failedUploadSaysSoAndStays() throws Exception {
		// A bare team holding only an id is enough here; the screen is opened directly with it
		// under intent_key, without going through an album.
		MyTeamResponseDao team = new MyTeamResponseDao();
		team.id = 1;
		AddAlbumActivity add = Flow.open(AddAlbumActivity.class, new Intent().putExtra("intent_key", team));
		TeamFlow.pickPhoto(add, add.findViewById(R.id.add_album_image));
		// Connections are dropped only after the photo is chosen, so the failure hits the upload
		// started by the next click.
		TestSupport.dropConnections(true);
		add.findViewById(R.id.rel_right).performClick();
		Flow.waitForToast("上传失败");
		// The latest dialog is the upload's progress dialog; it must be closed once the failure
		// arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
	}

	/** A comment sent on a photo is drawn once under that photo, however often and in whichever row it is drawn. */
	@Test
	public void aCommentStaysWithItsPhoto() throws Exception {
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "评论队", 0);
		// Two photos are uploaded straight through HttpUploadFile, bypassing the add screen. The
		// empty callbacks are enough because the wait below polls the server until each title is
		// listed.
		for (String title : new String[] { "一", "二" }) {
			File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up_" + System.nanoTime() + ".jpg");
			FileOutputStream out = new FileOutputStream(jpeg);
			// A 6 by 4 bitmap compressed to JPEG gives a small valid image file.
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			new HttpUploadFile(RuntimeEnvironment.getApplication()).albumUpload(jpeg.getPath(), HttpConstant.ALBUM_PHOTO,
					team.id + "", title, new HttpUploadFile.IUploadCallBack() {
						public void isSuccess(boolean ok, String answer) {
						}

						public void isFailure(String tip) {
						}
					});
			TestSupport.waitFor(() -> TeamFlow.get("/teamalbum/albums?teamId=" + team.id).contains(title));
		}
		Flow.home();
		MyAlbumActivity album = album(TeamFlow.openTeam(team));
		// One photo gives three entries in the next test and two photos give four here; index 1 is
		// a photo row, since it has a comment box.
		TestSupport.waitFor(() -> photos(album).getCount() == 4);
		ListAdapter photos = photos(album);
		View row = photos.getView(1, null, null);
		EditText edit = row.findViewById(R.id.comment_edit);
		edit.setText("好球");
		// The comment is sent through the editor's send action, as the keyboard's send key would.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);

		// The row is drawn twice more, each time passing the previous view back as convertView.
		// Redrawing must not add the comment a second time.
		row = photos.getView(1, photos.getView(1, row, null), null);
		LinearLayout comments = row.findViewById(R.id.comment_list);
		assertEquals(1, comments.getChildCount());
		assertTrue(((TextView) comments.getChildAt(0)).getText().toString().endsWith(": 好球"));
		// Reusing row 1's view for row 2, which has no comments, must hide the comment list.
		// Drawing row 1 again into the same view must bring back exactly one comment.
		assertEquals(View.GONE, photos.getView(2, row, null).findViewById(R.id.comment_list).getVisibility());
		assertEquals(1, ((LinearLayout) photos.getView(1, row, null).findViewById(R.id.comment_list)).getChildCount());
	}

	/** Only the publisher's own photos offer delete, in the team album and in the person's own; deleting removes it from the server's album. */
	@Test
	public void enlargeAPhotoAndDeleteMyOwn() throws Exception {
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "删图队", 0);
		Flow.home();
		MyAlbumActivity album = album(TeamFlow.openTeam(team));
		album.findViewById(R.id.rel_right).performClick();
		AddAlbumActivity add = Flow.open(AddAlbumActivity.class, Flow.waitForStart(AddAlbumActivity.class));
		TeamFlow.pickPhoto(add, add.findViewById(R.id.add_album_image));
		add.findViewById(R.id.rel_right).performClick();
		TestSupport.waitFor(add::isFinishing);

		String player = TeamFlow.newUser();
		// The new player applies to the captain's team through the server and then finds it among
		// their own teams.
		Flow.http("POST", "/qqzq/rest/team/teams/" + team.id + "/application", "\"\"", Flow.token());
		Flow.home();
		MyAlbumActivity other = album(TeamFlow.openTeam(TeamFlow.team(player, "删图队")));
		TestSupport.waitFor(() -> photos(other).getCount() == 3);
		View row = photos(other).getView(1, null, null);
		// Another member sees the captain's photo without a delete button but can still tap it to
		// open the enlarged view.
		assertEquals(View.GONE, row.findViewById(R.id.delete).getVisibility());
		row.findViewById(R.id.iamge).performClick();
		assertEquals(View.VISIBLE, other.findViewById(R.id.big_img_root).getVisibility());

		TeamFlow.logIn(captain);
		HomeActivity home = Flow.home();
		Flow.click(home, R.id.foot_relativeL_me);
		// The click is repeated inside the wait until the home screen has started an activity, so
		// the test waits until the tap starts the album.
		TestSupport.waitFor(() -> {
			home.findViewById(R.id.me_album_relativeL).performClick();
			return shadowOf(home).peekNextStartedActivity() != null;
		});
		MyAlbumActivity person = Flow.open(MyAlbumActivity.class, Flow.waitForStart(MyAlbumActivity.class));
		TestSupport.waitFor(() -> photos(person).getCount() == 3);
		// The captain's own album and the team album both offer delete on the captain's photo.
		assertEquals(View.VISIBLE, photos(person).getView(1, null, null).findViewById(R.id.delete).getVisibility());
		MyAlbumActivity mine = album(TeamFlow.openTeam(TeamFlow.team(captain, "删图队")));
		TestSupport.waitFor(() -> photos(mine).getCount() == 3);
		View myRow = photos(mine).getView(1, null, null);
		assertEquals(View.VISIBLE, myRow.findViewById(R.id.delete).getVisibility());
		myRow.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> photos(mine).getCount() == 2);
		// With its only photo deleted, the server's album listing holds no photo url.
		assertFalse(TeamFlow.get("/teamalbum/albums?teamId=" + team.id).contains("photourl"));
	}
}
