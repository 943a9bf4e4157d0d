/*
 * Holds one album entry as the album endpoint returns it: photo fields plus creator and team
 * details; MyAlbumFragment builds its list from these.
 */
package com.taltetia.album.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

public class TeamAlbumDao extends FbBaseDao{
    public int id;
    public int teamid;
    public Date createdate;
    public String creator;
    public Date updatedate;
    public String phototitle;
    public String photoinfo;
    public String photolocation;
    public String photourl;
    public boolean isvisible;
    public String stat;
    public String flag;

    public String teamname;
    public String teamlogo;
    public String creatoravatar;
    public String creatornickname;
}
