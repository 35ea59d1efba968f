/*
 * Stand-in for the old WeChat Open SDK (com.tencent.mm.sdk), which no registry serves under this
 * package and whose sign-in cannot happen here (no WeChat app, no WeChat service). A request the
 * app would send to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
