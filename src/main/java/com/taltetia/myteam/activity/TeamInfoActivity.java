/*
 * Shows one team's profile page: name, leader, city, summary, member count, logo and up to four
 * album photos. The team arrives as a serialized MyTeamResponseDao under "intent_key" and is kept
 * in the shared field data, which every click handler reads and which getTeamInfo replaces after
 * some child screens return. initData draws that data at once, then starts two requests whose
 * callbacks change the screen when they finish: one decides membership and shows member-only rows,
 * the other fills the photo strip. The exit button's content description acts as state, choosing
 * quit, dismiss or apply when the button is tapped.
 */
package com.taltetia.myteam.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.easeui.widget.photoview.EasePhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.taltetia.R;
import com.taltetia.album.activity.MyAlbumActivity;
import com.taltetia.album.dao.TeamAlbumDao;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.citylist.DBManager;
import com.taltetia.constant.share.ShareUtils;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.home.fragment.MyTeamManagerFragment;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.myteam.teaminfo.activity.TeamAttendanceActivity;
import com.taltetia.myteam.teaminfo.activity.TeamDuesActivity;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.CircleImageView;
import com.taltetia.view.MyDialogStatic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

public class TeamInfoActivity extends FbBaseActivity {

	/**
	 * Request code for the dues screen; onActivityResult never reads request codes and reacts only
	 * to result codes.
	 */
	public static final int REQUEST_TEAM_DUES = 201;

	private ScrollView scrollV;
	private RelativeLayout backRl;
	private RelativeLayout shareRl;
	private RelativeLayout headerRl;
	private RelativeLayout addRl;
	private Button exitBtn;
	private TextView teamName;
	private TextView address;
	private CircleImageView photo;
	private TextView leaderName;
	private TextView memberCount;
	private TextView recommend;
	private RelativeLayout personRl;
	private RelativeLayout historyRl;
	private RelativeLayout moneyRl;
	private RelativeLayout calendarRl;
	private RelativeLayout teamNotice;
	private RelativeLayout modifyTeamInfo;
	private RelativeLayout teamAlbum;
	private RelativeLayout photoRoot;
	private EasePhotoView photoBig;
	/**
	 * Team being shown; read by every handler and replaced in getTeamInfo when fresh details
	 * arrive.
	 */
	private MyTeamResponseDao data;
	/**
	 * Stays false until getTeamMember finds this team's id among the user's teams, and is never
	 * set back to false; it is passed to the album screen.
	 */
	private boolean isTeamMember;
	private List<MyTeamResponseDao> myTeamList;
	private LinearLayout imageLl;
	private View line1;
	private View line2;
	private View line3;
	private List<TeamAlbumDao> albumList;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	/**
	 * Four preview slots, filled in getTeamAlbumData; album photo i is drawn into slot i.
	 */
	ImageView[] imgItem = new ImageView[4];
	UniImageLoader loader;

	@Override
	protected int getHeaderLayoutId() {
		return -1;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_team_info;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		// Handlers and setTeamInfo dereference data without checks, so the launching screen must
		// put the team under "intent_key".
		data = (MyTeamResponseDao) getIntent().getSerializableExtra(
				"intent_key");
		myTeamList = new ArrayList<MyTeamResponseDao>();
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		scrollV = (ScrollView) findViewById(R.id.team_info_scrollV);
		headerRl = (RelativeLayout) findViewById(R.id.rel_header);
		backRl = (RelativeLayout) findViewById(R.id.rel_back);
		shareRl = (RelativeLayout) findViewById(R.id.share);
		addRl = (RelativeLayout) findViewById(R.id.add_team);
		exitBtn = (Button) findViewById(R.id.team_info_exit_button);
		teamName = (TextView) findViewById(R.id.team_info_teamName);
		address = (TextView) findViewById(R.id.team_info_address_textV);
		photo = (CircleImageView) findViewById(R.id.team_info_photo_imageV);
		leaderName = (TextView) findViewById(R.id.team_info_leader_name_textV);
		memberCount = (TextView) findViewById(R.id.team_info_count_textV);
		recommend = (TextView) findViewById(R.id.team_info_recommend);
		personRl = (RelativeLayout) findViewById(R.id.team_info_person_relativeL);
		historyRl = (RelativeLayout) findViewById(R.id.team_info_history_relativeL);
		moneyRl = (RelativeLayout) findViewById(R.id.team_info_money_relativeL);
		calendarRl = (RelativeLayout) findViewById(R.id.team_info_calendar_relativeL);
		teamNotice = (RelativeLayout) findViewById(R.id.team_info_notice_relativeL);
		modifyTeamInfo = (RelativeLayout) findViewById(R.id.team_info_set_relativeL);
		teamAlbum = (RelativeLayout) findViewById(R.id.team_info_album_relativeL);
		photoRoot = (RelativeLayout) findViewById(R.id.photo_root);
		photoBig = (EasePhotoView) findViewById(R.id.photo_big);
		imageLl = (LinearLayout) findViewById(R.id.team_info_img_linearl);
		img1 = (ImageView) findViewById(R.id.team_info_img1);
		img2 = (ImageView) findViewById(R.id.team_info_img2);
		img3 = (ImageView) findViewById(R.id.team_info_img3);
		img4 = (ImageView) findViewById(R.id.team_info_img4);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);

	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		scrollV.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Fade the header in as the content scrolls under it
		scrollV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scroll offset is read at each touch and mapped to header opacity.
				int scroll = v.getScrollY();
				if (scroll >= 0) {
					if (scroll < headerRl.getHeight()) {
						// Opacity grows linearly over the header's height, e.g. height 200 and
						// scroll 100 gives 100*255/200 = 127 alpha; integer math truncates.
						scroll = scroll * 255 / headerRl.getHeight();
						headerRl.setBackgroundColor(Color.argb(scroll, 109,
								156, 11));
					} else {
						// From one header height onward, the fixed green resource is used; the
						// argb colour above uses components 0x6d, 0x9c, 0x0b.
						headerRl.setBackgroundColor(getResources().getColor(
								R.color.green_6d9c0b));
					}
				}
				// Returning false leaves the touch unconsumed, so the ScrollView still scrolls.
				return false;
			}
		});
		backRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the full-screen overlay and loads the logo into the zoomable view; tapping
				// the overlay or pressing Back hides it again.
				photoRoot.setVisibility(View.VISIBLE);
				UniImageLoader loader = new UniImageLoader();
				loader.simpleImageLoader(mContext,
						HttpConstant.PHOTO_URL + data.teamlogo, photoBig);
			}
		});
		photoRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoRoot.setVisibility(View.GONE);
			}
		});
		shareRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareUtils(mContext);
			}
		});
		calendarRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, TeamAttendanceActivity.class);
				i.putExtra("intent_key", data);
				startActivity(i);
			}
		});
		personRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, TeamMemberActivity.class);
				i.putExtra("intent_key", data);
				// Result arrives in onActivityResult, which may reload the team.
				startActivityForResult(i, Dictionary.REQUEST_CODE);
			}
		});
		historyRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, HistoryActivity.class);
				// Only the team id is passed here, while the other screens get the whole object.
				i.putExtra("intent_key", data.id);
				startActivity(i);
			}
		});
		moneyRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, TeamDuesActivity.class);
				i.putExtra("intent_key", data);
				startActivityForResult(i, REQUEST_TEAM_DUES);
			}
		});
		teamNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A negative userId leads to a profile fetch first, and the notice intent is built
				// in its callback; both branches put true under intent_key only when the leader id
				// string equals the current user id.
				if (DataManage.userId < 0) {
					DataManage.getPersonInfo(mContext,
							new DataManage.IUserInfo() {

								@Override
								public void callBack(PersonInfoDao userInfo) {
									Intent i = new Intent(mContext,
											TeamNoticeActivity.class);
									if (data.teamleaderqqid
											.equals(DataManage.userId + "")) {
										i.putExtra("intent_key", true);
									}
									i.putExtra("team_notice", data);
									startActivityForResult(i, Dictionary.REQUEST_CODE);
								}
							});
				} else {
					Intent i = new Intent(mContext, TeamNoticeActivity.class);
					if (data.teamleaderqqid.equals(DataManage.userId + "")) {
						i.putExtra("intent_key", true);
					}
					i.putExtra("team_notice", data);
					startActivityForResult(i, Dictionary.REQUEST_CODE);
				}

			}
		});
		modifyTeamInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares against DataManage.dao.id, not DataManage.userId. Only a match opens
				// CreateTeamActivity in edit mode (intent_key false) with the team under
				// team_data.
				if (data.teamleaderqqid.equals(DataManage.dao.id + "")) {
					Intent i = new Intent(mContext, CreateTeamActivity.class);
					i.putExtra("intent_key", false);// 是否是创建球队
					i.putExtra("team_data", data);
					startActivityForResult(i, Dictionary.REQUEST_CODE);
				} else {
					ToastUtil.makeToast(mContext, "只有队长和管理员可操作");
				}
			}
		});
		teamAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, MyAlbumActivity.class);
				i.putExtra("intent_key", data);
				i.putExtra("team_member", isTeamMember);
				startActivityForResult(i, Dictionary.REQUEST_CODE);
			}
		});
		addRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, InviteFriendToTeamActivity.class);
				i.putExtra("intent_key", data);
				startActivity(i);
			}
		});
		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The content description is set in getTeamMember: "退出球队" for a member, "解散球队" for
				// a sole member. Any other value, including whatever the layout starts with, sends
				// a join request straight away with no dialog.
				if ("退出球队"
						.equals(exitBtn.getContentDescription().toString())) {
					MyDialogStatic.setDialog(mContext, "确认是否退出",
							new MyDialogStatic.IMyDialogCallBack() {

								@Override
								public void doConfirm() {
									quitTeam();
								}
							});
				} else if ("解散球队".equals(exitBtn.getContentDescription()
						.toString())) {
					MyDialogStatic.setDialog(mContext, "确认是否解散球队",
							new MyDialogStatic.IMyDialogCallBack() {

								@Override
								public void doConfirm() {
									dismissTeam();
								}
							});
				} else {
					applyTeam();
				}
				// Set on every tap, before any dialog is confirmed.
				MyTeamManagerFragment.refreshManager = true;
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		// Text and logo come straight from the intent data; the two requests below update the
		// screen in whichever order they complete.
		setTeamInfo();
		getTeamMember();
		getTeamAlbumData();

	}

	private void setTeamInfo() {
		DBManager db = new DBManager(mContext);
		teamName.setText(data.teamname);
		// Falls back to the leader id when the leader name is empty.
		leaderName.setText(TextUtils.isEmpty(data.teamleadernm) ? data.teamleaderqqid
				: data.teamleadernm);
		// The city name comes from the local city database, keyed by oftencity as a string.
		address.setText(db.queryCityString(data.oftencity + ""));
		recommend
				.setText(TextUtils.isEmpty(data.sumary) ? "这是一只神秘的足球队"
						: data.sumary);
		memberCount.setText(data.membernum + "人");
		UniImageLoader imageLoader = new UniImageLoader();
		// The image loader is initialised before its options and the global ImageLoader instance
		// are used; the listener callbacks do nothing.
		imageLoader.initImageLoader(mContext);
		DisplayImageOptions display = imageLoader.getImageOptions();
		ImageLoader.getInstance().displayImage(HttpConstant.PHOTO_URL + data.teamlogo,
				photo, display, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}

	/**
	 * 获取球队详细信息
	 * 
	 * @param id
	 *            球队ID
	 */
	private void getTeamInfo(int id) {
		HttpControl control = new HttpControl(mContext);
		// Fetches the team by id from the GET_TEAM_INFO URL and, on success, replaces data and
		// redraws the text and logo. Membership and album are not fetched again, and failures are
		// ignored.
		control.httpGet(true, OkHttpRequest.Method.METHOD_GET,
				String.format(HttpConstant.GET_TEAM_INFO, id), null, false,
				MyTeamResponseDao.class, new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean success, Object message) {
						if (success) {
							data = (MyTeamResponseDao) message;
							setTeamInfo();
						}
					}

					@Override
					public void isFailure(String requestBody) {

					}
				});
	}

	/**
	 * 退出球队
	 */
	private void quitTeam() {
		HttpControl http = new HttpControl(mContext);
		// Sends DELETE to the QUIT_TEAM URL with an empty body. Success shows a toast and closes
		// the screen; a failure carrying a ResponseDao shows its innerMessage.
		http.httpJson(true, OkHttpRequest.Method.METHOD_DELETE,
				String.format(HttpConstant.QUIT_TEAM, data.id), "", false,
				null, new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							ToastUtil.makeToast(mContext, "退出球队成功");
							finish();
						} else if (message instanceof ResponseDao) {
							ResponseDao errorInfo = (ResponseDao) message;
							ToastUtil.makeToast(mContext, errorInfo.innerMessage);
						}
					}

					@Override
					public void isFailure(String requestBody) {
					}
				});
	}

	/**
	 * 申请加入球队
	 */
	private void applyTeam() {
		HttpControl http = new HttpControl(mContext);
		// Both outcomes show the server's customMessage; only success closes the screen.
		http.httpRequest(true,
				String.format(HttpConstant.APPLY_TEAM, data.id), "", false,
				null, new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							ResponseDao errorInfo = (ResponseDao) message;
							ToastUtil.makeToast(mContext, errorInfo.customMessage);
							finish();
						} else if (message instanceof ResponseDao) {
							ResponseDao errorInfo = (ResponseDao) message;
							ToastUtil.makeToast(mContext, errorInfo.customMessage);
						}
					}

					@Override
					public void isFailure(String requestBody) {
					}
				});
	}

	/**
	 * 解散球队
	 */
	private void dismissTeam() {
		HttpControl http = new HttpControl(mContext);
		// DELETE goes to the same URL format used to fetch team details; only success is handled,
		// with a toast and finish.
		http.httpJson(true, OkHttpRequest.Method.METHOD_DELETE,
				String.format(HttpConstant.GET_TEAM_INFO, data.id), null, false,
				null, new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							ToastUtil.makeToast(mContext, "球队已解散");
							finish();
						}
					}

					@Override
					public void isFailure(String requestBody) {

					}
				});
	}

	private void getTeamMember() {
		HttpControl control = new HttpControl(mContext);
		// The login name saved under "user_name" picks which team list is fetched; the response is
		// cast to a list of teams.
		String loginName = FbSharedP.getString(mContext, "user_name");
		control.httpGet(true, OkHttpRequest.Method.METHOD_GET,
				String.format(HttpConstant.TEAM_MEMBERS, loginName), null, true,
				MyTeamResponseDao.class, new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean success, Object message) {
						if (success) {
							myTeamList = (List<MyTeamResponseDao>) message;
							for (int i = 0; i < myTeamList.size(); i++) {
								// A match on data.id marks the user as a member, reveals the
								// invite, attendance, dues and edit rows plus the dividers, and
								// switches the exit button to quit mode.
								if (data.id == myTeamList.get(i).id) {
									addRl.setVisibility(View.VISIBLE);
									line1.setVisibility(View.VISIBLE);
									line2.setVisibility(View.VISIBLE);
									line3.setVisibility(View.VISIBLE);
									calendarRl.setVisibility(View.VISIBLE);
									moneyRl.setVisibility(View.VISIBLE);
									modifyTeamInfo.setVisibility(View.VISIBLE);
									exitBtn.setContentDescription("退出球队");
									exitBtn.setBackgroundResource(R.mipmap.team_button_exit);
									isTeamMember = true;
								}
							}
							// A member of a team whose membernum is exactly 1 gets dismiss mode
							// instead of quit. membernum is read from data as it stands when the
							// response arrives.
							if (isTeamMember && data.membernum == 1) {
								exitBtn.setContentDescription("解散球队");
								exitBtn.setBackgroundResource(R.mipmap.team_button_dismiss);
							}
						}
					}

					@Override
					public void isFailure(String requestBody) {
					}
				});
	}

	private void getTeamAlbumData() {
		// Slots are refilled and a new loader is created on each call, including refreshes from
		// the album screen.
		imgItem[0] = img1;
		imgItem[1] = img2;
		imgItem[2] = img3;
		imgItem[3] = img4;
		loader = new UniImageLoader();
		Map<String, String> param = new HashMap<String, String>();
		param.put("teamId", data.id + "");
		param.put("offset", "0");
		// Asks for the first page of at most four photos, one per preview slot.
		param.put("limit", "4");
		HttpControl http = new HttpControl(mContext);
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.ALBUM_PHOTO,
				param, true, TeamAlbumDao.class, new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean success, Object message) {
						if (success) {
							albumList = (List<TeamAlbumDao>) message;
							// The photo strip is only made visible, never hidden, so after a
							// refresh with no photos it keeps its earlier state.
							if (albumList != null && albumList.size() > 0) {
								imageLl.setVisibility(View.VISIBLE);
							}
							// Each photo is loaded into the slot with the same index; slots beyond
							// the list length keep whatever they showed before.
							for (int i = 0; albumList != null && i < albumList.size(); i++) {
								loader.simpleImageLoader(mContext,
										HttpConstant.PHOTO_URL + albumList.get(i).photourl,
										imgItem[i]);
							}
						}
					}

					@Override
					public void isFailure(String requestBody) {

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the logo overlay if it is showing; otherwise it is passed to the
			// base class. The method returns false for every key.
			if (photoRoot.isShown()) {
				photoRoot.setVisibility(View.GONE);
			} else {
				super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result codes are checked. RESULT_CODE reloads the team whose id the child returned
		// under intent_key (0 if absent), 100 reloads the current team via this.data because the
		// parameter shadows the field, and CALL_BACK_REFRESH reloads the album preview.
		if (resultCode == Dictionary.RESULT_CODE) {
			getTeamInfo(data.getIntExtra("intent_key", 0));
		}
		if (resultCode == 100) {
			getTeamInfo(this.data.id);
		}
		if (resultCode == MyAlbumActivity.CALL_BACK_REFRESH) {
			getTeamAlbumData();
		}
	}
}
