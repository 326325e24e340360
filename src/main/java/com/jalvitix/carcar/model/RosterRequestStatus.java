/*
 * Two states of a friend request: agreed or not_agreed.
 */
package com.jalvitix.carcar.model;

/**好友请求状态*/
public enum  RosterRequestStatus {
    agreed, not_agreed;
}
