/*
 * Mutable, Serializable holder for token response fields. Lombok keeps the snake_case names in
 * accessors, such as getAccess_token.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class TokenBean implements Serializable{

    private String access_token;
    private String token_type;
    private String refresh_token;
    private int expires_in;
    private String scope;
    private String license;
    private String user_id;
    private int plat_from_type;
    /**
     * Holds several company ids, not one.
     */
    private List<Integer> company_id;
    private List<?> permissions;
    private List<?> roles;

}
