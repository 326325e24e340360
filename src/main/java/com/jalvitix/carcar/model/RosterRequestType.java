/*
 * Three constants, request, requested and none, for friend requests between members.
 */
package com.jalvitix.carcar.model;

/**好友请求枚举 成员对另一个的请求*/
public enum RosterRequestType {
    request, requested, none;
}
