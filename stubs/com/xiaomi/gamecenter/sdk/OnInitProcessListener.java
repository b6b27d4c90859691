/* Stand-in for the Xiaomi game center service (not served here): only the members this library calls. */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> loginMethods, int code);
}
