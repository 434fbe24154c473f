/*
 * Holds shared string constants: three operation names and an action key whose text matches
 * Constants.K_ACTION.
 */
package com.talnetra.aixun.common;

public class CommonString {
    public static final String NULL_STRING = "";

    /**
     * These three operation names are distinct strings, so code matching on them can tell each one
     * apart.
     */
    public static final String ADD_USER = "add_user";
    public static final String RECHARGE = "recharge";
    public static final String SHOPPING = "shopping";

    public static final String ACTION = "action";
}
