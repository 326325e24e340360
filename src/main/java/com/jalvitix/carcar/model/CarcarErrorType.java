/*
 * Maps error codes, which are either numeric strings or condition names such as conflict, to
 * messages that are read from string resources when the enum is initialised.
 */
package com.jalvitix.carcar.model;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.util.StringUtil;

import java.io.Serializable;

public enum CarcarErrorType implements Serializable {

    // 4xx 用户没登陆或者网络连不上之类的,让用户再试几次
    NOT_CONNECT("410", StringUtil.getRString(R.string.not_connected)),
    NO_RESPONSE("411", StringUtil.getRString(R.string.no_response)),

    CONFLICT("conflict", StringUtil.getRString(R.string.conflict)), // 重复登录
    FREQUENCE("resource-constraint",StringUtil.getRString(R.string.register_to_fast)), //注册过于频繁
    SERVICE_UNAVAILABLE("service-unavailable",StringUtil.getRString(R.string.service_unavailable)), //服务器无响应
    REGISTER_ERROR("412",StringUtil.getRString(R.string.register_error)), //注册错误
    CONNECT_FAIL("413",StringUtil.getRString(R.string.connect_fail)), //网络连接异常
    NOT_LOGIN("414",StringUtil.getRString(R.string.connect_fail)), //用户没有登录
    USER_NOT_FOUND("415",StringUtil.getRString(R.string.connect_fail)),//用户不存在
    ;


    private String errorCode;

    /**
     * Message text, resolved through StringUtil.getRString when the constant is created.
     */
    private String detail;

    private CarcarErrorType(String errorCode, String detail) {
        this.errorCode = errorCode;
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Scans every constant in turn and returns null for an unknown code. The argument must be
     * non-null because equals is called on it; for example, "413" yields CONNECT_FAIL.
     */
    public static CarcarErrorType getEnumByCode(String errorCode) {
        for (CarcarErrorType type : values()) {
            if (errorCode.equals(type.errorCode)) {
                return type;
            }
        }
        return null;
    }

}
