package com.briretec.ahpermission;

/**
 * 权限相关常量定义
 */
public final class PermissionConstants {

    /**
     * 权限状态：通过
     */
    public static final int PERMISSION_STATUS_GRANTED = 1;

    /**
     * 权限状态：请求过但被拒绝了
     */
    public static final int PERMISSION_STATUS_DENIED = 0;

    /**
     * 权限状态：受限
     */
    public static final int PERMISSION_STATUS_RESTRICTED = 2;

    /**
     * 权限状态：没有做过选择，没有请求过权限
     */
    public static final int PERMISSION_STATUS_NOT_DETERMINED = 3;

    /**
     * 权限状态：禁止后不再询问，并且不再请求，只能手动到设置页面开启权限
     */
    public static final int PERMISSION_STATUS_NEVER_ASK_AGAIN = 4;
}
