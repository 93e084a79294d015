package com.garrovo.zhihuiyan.entity;

/**
 * EventBus message. type 0 a satisfied rating, 1 a posted comment, 3 a login.
 */
public class MessageEvent {
    public int type;
}
