/*
 * Stores the logged-in user's profile and credentials in the xUtils "UserInfo" table and doubles
 * as a server response type through its superclass. Every field declared here is a column. The int
 * id, not the string userid, is the table's primary key.
 */
package com.drararia.reader.bean;

import okhttp3.BaseResponseP;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户信息
 */
@Table(name = "UserInfo")
public class UserInfo extends BaseResponseP {

    @Column(name = "id",isId = true)
    public int id;
    @Column(name = "uname")
    public String uname; //用户名

    @Column(name = "password")
    public String password;

    @Column(name = "localPassword")
    public String localPassword;
    @Column(name = "token")
    public String token; //用户token
    @Column(name = "secret")
    public String secret; //密钥
    //头像名称
    @Column(name = "avatar")
    public String avatar = "";
    //性别
    @Column(name = "sex")
    public String sex;
    //昵称
    @Column(name = "name")
    public String name;
    //电子邮件
    @Column(name = "email")
    public String email;
    //上次登陆时间
    @Column(name = "logintime")
    public String logintime;
    //积分
    @Column(name = "scores")
    public int scores;
    /**
     * A string, unlike the int id primary key, so any lookup by this value compares text.
     */
    @Column(name = "userid")
    public String userid; //用户唯一的ID
    @Column(name = "mtype")
    public String mtype; //mtype
    @Column(name = "qq")
    public String qq;
    @Column(name = "sign")
    public String sign;
    @Column(name = "intro")
    public String intro;
    @Column(name = "experience")
    public int experience;
    @Column(name = "money")
    public int money;

    @Override
    public String toString() {
        // status and message come from the superclass, and message is printed under the label
        // reason. id and localPassword are not included.
        return "UserInfo{" +
                "status='" + status + '\'' +
                ", reason='" + message + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex='" + sex + '\'' +
                ", uname='" + uname + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", logintime='" + logintime + '\'' +
                ", scores=" + scores +
                ", userid='" + userid + '\'' +
                ", mtype='" + mtype + '\'' +
                ", qq='" + qq + '\'' +
                ", sign='" + sign + '\'' +
                ", intro='" + intro + '\'' +
                ", experience=" + experience +
                ", password='" + password + '\'' +
                ", token='" + token + '\'' +
                ", secret='" + secret + '\'' +
                '}';
    }
}
