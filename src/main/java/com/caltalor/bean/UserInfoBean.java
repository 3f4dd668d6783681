/*
 * Holds a user's profile plus the companies the user belongs to and the roles held in each, nested
 * as lists from user to company to role. Lombok's @Data generates accessors, equals, hashCode and
 * toString at each level. All three classes implement Serializable, so the whole tree can go
 * through Java serialization.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class UserInfoBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable after compatible changes to this
     * outer class.
     */
    private static final long serialVersionUID = 5572616435368403032L;

    private String createBy;
    private String createByName;
    private String createTime;
    private long createTimestamp;
    private String email;
    private String iconUrl;
    private String id;
    private String mobile;
    private String realName;
    private String remarks;
    private int sex;
    private String updateBy;
    private String updateByName;
    private String updateTime;
    private int updateTimestamp;
    private String username;
    private List<CompanyListBean> companyList;

    @Data
    public static class CompanyListBean implements Serializable {
        private String address;
        private String area;
        private String city;
        private int companyId;
        private String companyName;
        private boolean hasRetail;
        private String lat;
        private String lng;
        private String nickName;
        private String province;
        private List<RolesBean> roles;

        @Data
        public static class RolesBean implements Serializable {
            private int companyId;
            private int roleId;
            private String roleName;
        }
    }
}
