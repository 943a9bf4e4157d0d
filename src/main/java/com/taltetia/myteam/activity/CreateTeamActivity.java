/*
 * Serves both creating a team and editing one, chosen by the boolean intent_key extra, which
 * defaults to create. All form state gathers in the shared MyTeamResponseDao info. Checkbox
 * clicks, the city picker and the photo upload write into it as the user acts. infoCheck copies
 * the name and summary in just before submitting. The whole object then becomes the request body.
 * Create mode starts from an empty info and fills the leader fields from a profile fetch. Edit
 * mode swaps in the team passed under TEAM_DATA and loads the widgets from it. Either submit path
 * sets MyTeamManagerFragment.refreshManager on success before finishing.
 */
package com.taltetia.myteam.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbPhotoActionActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.citylist.DBManager;
import com.taltetia.citylist.activity.ProvinceActivity;
import com.taltetia.citylist.dao.CityDao;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.home.fragment.MyTeamManagerFragment;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.util.FbLog;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.PopPhotograph;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

public class CreateTeamActivity extends FbPhotoActionActivity {

	public static final String	TEAM_DATA		= "team_data";
	private boolean				isCreateTeam;
	private RelativeLayout		relativeRight;
	private TextView			textRight;
	private PopPhotograph		pop;

	// 选组件
	private RelativeLayout		photoRl;
	private ImageView			photo;
	private RelativeLayout		addressRl;
	private EditText			teamName;
	private EditText			teamAddress;
	private CheckBox			team5;
	private CheckBox			team7;
	private CheckBox			team9;
	private CheckBox			team11;
	private CheckBox			teamP;
	private CheckBox			teamV;
	private EditText			content;
	// 创建对象
	private PersonInfoDao		personInfo;
	private MyTeamResponseDao	info;
	// 选城
	private CityDao				province;
	private CityDao				city;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_create_team;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);

		// 创建或修改
		isCreateTeam = getIntent().getBooleanExtra("intent_key", true);

		relativeRight = getRelativeLayout(R.id.rel_right);
		relativeRight.setVisibility(View.VISIBLE);
		// The submit label is taken as child index 3 of the title bar's right-side layout. That
		// cast depends on the layout's child order.
		textRight = (TextView) relativeRight.getChildAt(3);
		textRight.setTextColor(getResources().getColor(R.color.white));
		textRight.setText("提交");
		textRight.setVisibility(View.VISIBLE);

		// create mode keeps this empty object, while edit mode replaces it in initData. The
		// listeners read the field at click time, so they see whichever object is current.
		info = new MyTeamResponseDao();

	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);

		photoRl = (RelativeLayout) findViewById(R.id.create_team_photo_relativeL);
		photo = (ImageView) findViewById(R.id.create_team_photo);
		teamName = (EditText) findViewById(R.id.create_team_name);
		addressRl = (RelativeLayout) findViewById(R.id.create_team_address_relativeL);
		teamAddress = (EditText) findViewById(R.id.create_team_address);
		team5 = (CheckBox) findViewById(R.id.create_team_5);
		team7 = (CheckBox) findViewById(R.id.create_team_7);
		team9 = (CheckBox) findViewById(R.id.create_team_9);
		team11 = (CheckBox) findViewById(R.id.create_team_11);
		teamP = (CheckBox) findViewById(R.id.create_team_public);
		teamV = (CheckBox) findViewById(R.id.create_team_verify);
		content = (EditText) findViewById(R.id.team_description);

	}

	private void setTeamInfo() {
		//head
		setPhoto(info.teamlogo);
		//name
		teamName.setText(info.teamname);
		//address
		DBManager db = new DBManager(mContext);
		// oftencity holds a numeric city code, the same one onActivityResult parses from the
		// picker. It is turned into a string for the lookup.
		teamAddress.setText(db.queryCityString(info.oftencity + ""));
		// 人数
		switch (info.oftensoccerpernum) {
			case 5:
				setTeamPserson(0);
				break;
			case 7:
				setTeamPserson(1);
				break;
			case 9:
				setTeamPserson(2);
				break;
			case 11:
				setTeamPserson(3);
				break;
		}
		// type
		setTeamType(info.joinconfig);
		//summary
		content.setText(info.sumary);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);

		photoRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTakePhoto(true);
			}
		});

		// When a box is clicked it has already toggled. setTeamPserson then clears all four boxes
		// and rechecks this one, so clicking a checked box leaves it checked, like a radio group.
		team5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTeamPserson(0);
			}
		});

		team7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTeamPserson(1);
			}
		});
		team9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTeamPserson(2);
			}
		});

		team11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTeamPserson(3);
			}
		});

		teamP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 and index 1 map straight onto joinconfig values 0 and 1.
				setTeamType(0);
			}
		});
		teamV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTeamType(1);
			}
		});

		View.OnClickListener address = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProvinceActivity.class);
				// The picked city comes back through onActivityResult, which accepts any result
				// carrying Dictionary.RESULT_CODE.
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		};
		addressRl.setOnClickListener(address);
		teamAddress.setOnClickListener(address);

		// 提交
		relativeRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCreateTeam) {
					createTeam();
				} else {
					modifyTeam();
				}
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		//是否是创建
		if (isCreateTeam) {
			setTitle("创建球队");
			// The leader fields in info are filled only when this request returns. A submit before
			// then sends info without them.
			getPersonInfo();
		} else {
			setTitle("球队资料修改");
			// The passed team keeps its id, which modifyTeam formats into the update URL.
			info = (MyTeamResponseDao) getIntent().getSerializableExtra(TEAM_DATA);
			setTeamInfo();
		}

	}

	private void setPhoto(String url) {
		UniImageLoader imageLoader = new UniImageLoader();
		// The relative logo path is appended to PHOTO_URL. ic_team_default is handed to the loader
		// as the default image.
		imageLoader.simpleImageLoader(mContext, HttpConstant.PHOTO_URL + url, photo, R.mipmap.ic_team_default);
	}

	private void createTeam() {
		if (!infoCheck()) {
			return;
		}
		HttpControl http = new HttpControl(mContext);
		// Posts info as the body to CREATE_TEAM. On success it only raises the static refresh flag
		// and finishes, with no result set.
		http.httpRequest(true, HttpConstant.CREATE_TEAM, info, true, null, new HttpControl.IRequestCallBack() {
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if (isSuccess) {
					MyTeamManagerFragment.refreshManager = true;
					finish();
				}
			}

			@Override
			public void isFailure(String requestBody) {

			}
		});
	}

	private void modifyTeam() {
		if (!infoCheck()) {
			return;
		}
		HttpControl http = new HttpControl(mContext);
		// Updates the team by PUT to its own URL. On success the team id is returned to the caller
		// under intent_key with Dictionary.RESULT_CODE.
		http.httpJson(true, OkHttpRequest.Method.METHOD_PUT, String.format(HttpConstant.GET_TEAM_INFO, info.id), info, true, null, new HttpControl.IRequestCallBack() {
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if (isSuccess) {
					MyTeamManagerFragment.refreshManager = true;
					Intent intent = new Intent();
					intent.putExtra("intent_key", info.id);
					setResult(Dictionary.RESULT_CODE, intent);
					finish();
				}
			}

			@Override
			public void isFailure(String requestBody) {

			}
		});
	}

	/**
	 * The name is checked first. The summary is written into info even if the city check then
	 * fails, and it may be empty. teamname is written only once both checks pass.
	 */
	private boolean infoCheck() {
		String nameStr = teamName.getText().toString().trim();
		String rule = content.getText().toString().trim();
		if (TextUtils.isEmpty(nameStr)) {
			ToastUtil.makeToast(mContext, "请填写球队名");
			return false;
		} else {
			info.sumary = rule;
			// A oftencity of 0 means no city has been picked. In edit mode the passed team's city
			// already satisfies this.
			if (info.oftencity == 0) {
				ToastUtil.makeToast(mContext, "请选择城市");
				return false;
			} else {
				info.teamname = nameStr;
			}
		}
		return true;
	}


	/**
	 * 设置人数
	 *
	 * @param index
	 */
	private void setTeamPserson(int index) {
		// Clearing all four boxes first means exactly one ends checked for indexes 0 to 3. Any
		// other index leaves all unchecked and keeps the previous oftensoccerpernum.
		team5.setChecked(false);
		team7.setChecked(false);
		team9.setChecked(false);
		team11.setChecked(false);
		switch (index) {
			case 0:
				info.oftensoccerpernum = 5;
				team5.setChecked(true);
				break;
			case 1:
				info.oftensoccerpernum = 7;
				team7.setChecked(true);
				break;
			case 2:
				info.oftensoccerpernum = 9;
				team9.setChecked(true);
				break;
			case 3:
				info.oftensoccerpernum = 11;
				team11.setChecked(true);
				break;
		}
	}

	/**
	 * 设置加入类型
	 *
	 * @param index
	 */
	private void setTeamType(int index) {
		// joinconfig is stored before the switch, so an index outside 0 and 1 is still saved even
		// though no box changes.
		info.joinconfig = index;
		switch (index) {
			case 0:
				teamP.setChecked(true);
				teamV.setChecked(false);
				break;
			case 1:
				teamP.setChecked(false);
				teamV.setChecked(true);
				break;
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getPersonInfo() {
		HttpControl http = new HttpControl(mContext);
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.PHONE_GET_PERSON_INFO, FbSharedP.getString(mContext, "user_name")), null, false, PersonInfoDao.class, new HttpControl.IRequestCallBack() {
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if (isSuccess) {
					personInfo = (PersonInfoDao) message;
					info.teamleaderqqid = personInfo.quanquanid;
					info.teamleadernm = personInfo.nickname;
					// membernum starts at 5 whatever player count is chosen on the form.
					info.membernum = 5;
				} else if (message instanceof ResponseDao) {
					ResponseDao mes = (ResponseDao) message;
					ToastUtil.makeToast(mContext, mes.customMessage);
					FbLog.logTest(mContext, message.toString());
				}
			}

			@Override
			public void isFailure(String requestBody) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// take photo
		if (isPhotoAction(requestCode) && resultCode == RESULT_OK) {
			pickPhoto(requestCode, resultCode, data, new PhotoActionCallBack() {
				@Override
				public void isSuccessUpload(String imgUrl, Bitmap bitmap) {
					if (bitmap != null) {
						photo.setImageBitmap(bitmap);
						info.teamlogo = imgUrl;
					}
				}
			});
		}

		// This check ignores requestCode and expects data to be non-null. Province is read but
		// never shown. A city named X displays as " X" with a leading space, and its code is
		// parsed into oftencity. A code that is not numeric throws NumberFormatException. With no
		// city, the field is cleared and oftencity keeps its old value.
		if (resultCode == Dictionary.RESULT_CODE) {
			String address = "";
			province = (CityDao) data.getSerializableExtra("province_key");
			city = (CityDao) data.getSerializableExtra("city_key");
			if (city != null) {
				address += " " + city.city;
				info.oftencity = Integer.parseInt(city.code);
			}
			teamAddress.setText(address);
		}
	}
}
