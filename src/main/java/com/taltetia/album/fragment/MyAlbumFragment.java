/*
 * Shows album entries with avatar, date, caption, a delete button for the viewer's own entries, a
 * tap-to-enlarge overlay and comments kept in memory. Setup runs only on the first onResume, in
 * the order initValue, initWidget, initListener, initData: initWidget needs the adapter built in
 * initValue, and initData needs teamId. getTeamAlbumData requests by teamId when it is non-zero,
 * otherwise by the publisher id from the arguments, and replaces the whole list with the result.
 * TeamAlbumAdapter stores comments in mapInfo keyed by entry id, and markCommendInfo holds one
 * pending text per row, refilled on every reSet.
 */
package com.taltetia.album.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.library.task.MSG;
import com.taltetia.R;
import com.taltetia.album.dao.TeamAlbumDao;
import com.taltetia.application.DataManage;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.util.DateTimeUtil;
import com.taltetia.util.HttpControl;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.HttpConstant;

public class MyAlbumFragment extends FbBaseFragment{
    private PullToRefreshListView listView;
    private TeamAlbumAdapter adapter;
    private List<TeamAlbumDao> albumList;
    private MyTeamResponseDao teamInfo;
    private RelativeLayout bigImgRl;
    private ImageView bigImg;
    private int teamId;
    /**
     * Public so MyAlbumActivity can reset it to 0 before reloading; nothing in this class advances
     * it, so each request starts at this offset with limit 10.
     */
    public int offset = 0;
    private int limit =10;
    /**
     * Set by each getTeamAlbumData call and read by the adapter to choose the delete-button rule.
     */
    private boolean isTeamAlbum;
    private String teamMemberId;

    /**
     * Makes onResume run setup and the first fetch once, not on every return to the fragment.
     */
    public boolean isFirstEnter = true;
    @Override public void onResume() {
        super.onResume();
        if (isFirstEnter){
            isFirstEnter = false;
            initValue();
            initWidget();
            initListener();
            initData();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_album;
    }

    @Override
    protected void initValue() {
        super.initValue();
        albumList = new ArrayList<>();
        adapter = new TeamAlbumAdapter(context,albumList,null);
        // Either argument may be absent; teamId then stays 0, which switches getTeamAlbumData to
        // the publisher query.
        teamInfo = (MyTeamResponseDao)getArguments().getSerializable("bundle_key");
        if (teamInfo != null){
            teamId = teamInfo.id;
        }
        teamMemberId = getArguments().getString("quanquan_id");
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        listView = (PullToRefreshListView) findViewById(R.id.team_albums_listV);
        listView.setAdapter(adapter);
        bigImgRl = (RelativeLayout) findViewById(R.id.big_img_root);
        bigImg = (ImageView) findViewById(R.id.big_img);
    }

    @Override
    protected void initListener() {
        super.initListener();
        bigImgRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImgRl.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        getTeamAlbumData();
    }

    /**
     * 获取球队相册资料
     *
     */
    public void getTeamAlbumData(){
        Map<String,String> param = new HashMap<>();
        // Example: teamId 12 sends teamId=12, offset=0, limit=10; teamId 0 sends
        // publisherQuanquanId from the arguments instead, with the same paging values.
        if (teamId!=0){
            param.put("teamId", teamId + "");
            isTeamAlbum = true;
        }else{
            param.put("publisherQuanquanId", teamMemberId);
            isTeamAlbum = false;
        }
        param.put("offset", offset+"");
        param.put("limit", limit+"");
        //获取相册资料
        HttpControl http = new HttpControl(context);
        http.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.ALBUM_PHOTO, param, true, TeamAlbumDao.class, new HttpControl.IRequestCallBack() {
            @Override
            public void isSuccess(boolean reqStatus, Object message) {
                if (reqStatus) {
                    // The field is replaced, not appended to, and reSet hands the same list to the
                    // adapter; getView reads albumList directly, so both must stay this one list.
                    // On failure the old list stays shown.
                    albumList = (List) message;
                    adapter.reSet(albumList);
                }
            }
            @Override
            public void isFailure(String error) {

            }
        });
    }

    /**
     * Binds each TeamAlbumDao row. Its position indexes albumList, its own data and
     * markCommendInfo, which reSet keeps the same size.
     */
    class  TeamAlbumAdapter extends BaseLvAdapter {
        private UniImageLoader loader;
        TeamAlbumDao info;
        List<String> commendInfo;
        /**
         * One pending comment per row position, all "" after reSet; the send action writes the
         * row's text here before submitCommend reads it.
         */
        List<String> markCommendInfo = new ArrayList<>();
        List<String> content;
        /**
         * Comment texts per album id; reSet does not clear it, so comments stay across reloads and
         * deletes.
         */
        Map<Integer,List<String>> mapInfo = new HashMap<>();
        public TeamAlbumAdapter(Context context, List data, View view) {
            super(context, data, view);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null){
                vh = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_team_albums,null);
                vh.userPhoto = (CircleImageView) convertView.findViewById(R.id.user_photo);
                vh.userName = (TextView) convertView.findViewById(R.id.user_name);
                vh.time = (TextView) convertView.findViewById(R.id.create_time);
                vh.delete =(ImageView) convertView.findViewById(R.id.delete) ;
                vh.content = (TextView) convertView.findViewById(R.id.content);
                vh.iamge = (ImageView) convertView.findViewById(R.id.iamge);
                vh.like_image = (CheckBox) convertView.findViewById(R.id.like_image);
                vh.comment_list = (LinearLayout) convertView.findViewById(R.id.comment_list);
                vh.comment_image = (ImageView) convertView.findViewById(R.id.comment_image);
                vh.comment_edit = (EditText) convertView.findViewById(R.id.comment_edit);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            info =  albumList.get(position);
            // A new loader is made on each bind, and the image tap listener uses the field, so it
            // uses the loader from the latest bind.
            loader = new UniImageLoader();
            loader.simpleImageLoader(context, HttpConstant.PHOTO_URL + info.creatoravatar, vh.userPhoto);
            loader.simpleImageLoader(context, HttpConstant.PHOTO_URL + info.photourl, vh.iamge);
            vh.userName.setText(info.creatornickname);
            // Date and time are formatted separately and joined with no separator.
            vh.time.setText(DateTimeUtil.format(info.createdate,"yyyy年MM月dd日")+DateTimeUtil.format(info.createdate,"HH:mm"));
            String photoTitle = info.phototitle;
            if (TextUtils.isEmpty(photoTitle)){
                vh.content.setVisibility(View.GONE);
            }else{
                vh.content.setVisibility(View.VISIBLE);
                vh.content.setText(info.phototitle);
            }
            //判断是否现在当前用户的图片
            if (isTeamAlbum){
                if (info.creator.equals(DataManage.qqId)){
                    vh.delete.setVisibility(View.VISIBLE);
                }else{
                    vh.delete.setVisibility(View.GONE);
                }
            }else{
                if (!info.creator.equals(DataManage.qqId)){
                    vh.delete.setVisibility(View.GONE);
                }
            }
            // The listener captures this row's position, and only a confirmed "yes" in the dialog
            // calls delete with it.
            vh.delete.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("确定删除?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delete(position);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("否",null);
                    dialog.show();
                }
            });

            vh.comment_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Comment rows are rebuilt from mapInfo on every bind because a recycled comment_list
            // would otherwise keep another entry's rows.
            setComment(position, vh.comment_list);
            vh.comment_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the IME send action stores and submits the text, but every editor
                    // action is reported as handled by returning true.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        markCommendInfo.set(position, v.getText().toString());
                        submitCommend(position);
                    }
                    return true;
                }
            });
            vh.comment_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            vh.iamge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is looked up at tap time and shown in the overlay that
                    // initListener hides on the next tap.
                    loader.simpleImageLoader(context, HttpConstant.PHOTO_URL+albumList.get(position).photourl,bigImg);
                    bigImgRl.setVisibility(View.VISIBLE);
                }
            });
            return convertView;
        }

        /**
         * 删除
         */
        private void delete(final int index){
            HttpControl http = new HttpControl(context);
            // Sends a DELETE for the entry's id; nothing is sent in the body.
            http.httpJson(true, OkHttpRequest.Method.METHOD_DELETE, HttpConstant.MAIN_URL + "/teamalbum/albums/"+albumList.get(index).id, null, false, null, new HttpControl.IRequestCallBack() {
                @Override public void isSuccess(boolean reqStatus, Object message) {
                    if (reqStatus){
                        // The entry and its pending-text slot are removed at the same index, then
                        // reSet rebuilds markCommendInfo to the new list size.
                        albumList.remove(index);
                        markCommendInfo.remove(index);
                        adapter.reSet(albumList);
                    }
                }

                @Override public void isFailure(String error) {

                }
            });
        }

        /**
         * 标记喜欢
         * @param index
         */
        private void markLike(int index){
        }

        /**
         * 设置评论
         *
         * @param index
         */
        private void setComment(int index,LinearLayout list){
            // Comments are keyed by entry id, so they stay with the entry when a delete or reload
            // moves its position.
            int id = albumList.get(index).id;
            list.removeAllViews();
             if ((checkMap(id))) {
                content = mapInfo.get(id);
            } else {
                commendInfo = new ArrayList<>();
                mapInfo.put(albumList.get(index).id, commendInfo);
                content = commendInfo;
            }
            if (content != null && content.size()!=0){
                list.setVisibility(View.VISIBLE);
                // Walks the keys until one equals id (the Integer is unboxed for the comparison).
                // Each comment is shown with DataManage.dao.nickname as prefix; e.g. id 7 holding
                // ["hi","ok"] gives two TextViews.
                Iterator<Integer> it= mapInfo.keySet().iterator();
                while (it.hasNext()){
                    Integer key = it.next();
                    if (key ==id){
                        for (int i = 0; i < content.size(); i++) {
                            TextView commentItem = new TextView(context);
                            commentItem.setTextSize(14);
                            commentItem.setText(Html.fromHtml("<font color='#6D9C0B'>"+DataManage.dao.nickname + ": </font>" + content.get(i)));
                            list.addView(commentItem);
                        }
                        System.out.println("id----"+id);
                        mapInfo.put(id,content);
                    }
                }
            }else{
                list.setVisibility(View.GONE);
            }
        }

        /**
         * 判断map是否包含key
         *
         * @param key
         * @return
         */
        private boolean checkMap(int key) {
            return mapInfo.containsKey(key);
        }

        /**
         * 发布评论
         *
         * @param index
         */
        private void submitCommend(int index) {
            // The submitted text is taken from markCommendInfo at the row index, which the send
            // action fills from the row's edit field.
            String content = markCommendInfo.get(index);
            System.out.println(content);
            // This is the list setComment registered for the row's id when the row was bound, so
            // it exists by the time a comment is sent.
            commendInfo = mapInfo.get(albumList.get(index).id);
            commendInfo.add(content);
            System.out.println(commendInfo.size() + "=========size");
            mapInfo.put(albumList.get(index).id, commendInfo);
            // Rebinding shows the new comment, but reSet also clears every row's pending text.
            reSet(albumList);
        }

        @Override
        public void reSet(List data) {
            // Refills one "" per row; e.g. 3 entries give ["","",""], and null data leaves it
            // empty.
            markCommendInfo.clear();
            if (data != null){
                for (int i = 0; i <data.size() ; i++) {
                    markCommendInfo.add("");
                }
            }
            super.reSet(data);
        }
    }

    @Override
    public void refreshUI(int id, MSG msg) {

    }
    @Override
    public String getIdentification() {
        return null;
    }

    /**
     * Caches a row's child views so getView looks them up only when it inflates a new row.
     */
    class ViewHolder{
        ImageView delete;
        CircleImageView userPhoto;
        TextView userName;
        TextView time;
        TextView content;
        ImageView iamge;
        CheckBox like_image;
        LinearLayout comment_list;
        ImageView comment_image;
        EditText comment_edit;
    }
}
