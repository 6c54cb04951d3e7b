/*
 * Holds eighteen private fields, fifteen strings and three ints that default to 0, with no
 * declared constructors, accessors or methods, so plain Java code outside the class cannot read or
 * set them.
 */
package com.example.administrator.prinolix.bean;

public class Dealersys {

    private String ins;
    private String unit;
    private String unitcode;
    private String logoid;
    private String nickname;
    private String username;
    private String mobile;
    private int deleteflag;
    private int status;
    private int workstatus;
    private String openid;
    private String demo;
    private String servicecode;
    private String loginid;
    private String password;
    private String roles;
    private String avatarurl;
    private String createtime;
}
