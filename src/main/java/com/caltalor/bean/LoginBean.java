package com.caltalor.bean;

/**
 * 登录返回的token，与TokenBean相同
 */
public class LoginBean extends TokenBean {
}
