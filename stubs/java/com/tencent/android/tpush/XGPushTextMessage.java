/*
 * Stand-in for the Tencent XG push SDK 3.x (com.tencent.android.tpush), which no registry serves
 * and whose service cannot be reached here. A pass-through (silent) message; the app reads none
 * of its content, and without the service none arrives.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
