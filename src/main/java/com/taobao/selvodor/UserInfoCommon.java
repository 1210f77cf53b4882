/*
 * Defines five int constants, 0 to 4, naming the states of a commit-and-audit flow.
 */
package com.taobao.selvodor;

public class UserInfoCommon {
    public final static int NOT_COMMIT = 0;

    public final static int IN_AUDITING = 1;

    public final static int AUDIT_PASS = 2;

    public final static int AUDIT_REJECT = 3;

    public final static int COMMIT_PART_MSG = 4;
}
