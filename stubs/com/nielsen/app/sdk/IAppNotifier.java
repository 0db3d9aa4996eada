// Stand-in for Nielsen's SDK event listener.
package com.nielsen.app.sdk;

public interface IAppNotifier {

    void onAppSdkEvent(long timestamp, int code, String description);
}
