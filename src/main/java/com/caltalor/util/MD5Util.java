/*
 * Lowercases the digest from CommonUtil.encryptMd5 and passes null through unchanged.
 */
package com.caltalor.util;

public class MD5Util {

    /**
     * 小写MD5，登录密码用
     */
    public static String MD5Lower(String string) {
        String md5 = CommonUtil.encryptMd5(string);
        return md5 == null ? null : md5.toLowerCase();
    }
}
