package com.caltalor.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * Envelope of every ERP reply, read first to check {@code meta.code} before the reply is parsed
 * again into its full type. Only {@code meta} is read from it; {@code data} is left to the typed
 * beans.
 */
@Data
public class Body implements Serializable {

    /**
     * Shares its type with User and DibangRecord: code (200 means success), message (e.g.
     * "TokenError" or "NeedLogin") and description (text shown to the user).
     */
    private User.MetaBean meta;
}
