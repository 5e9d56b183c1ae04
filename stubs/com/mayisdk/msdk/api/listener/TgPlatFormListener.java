// Stand-in for the TG game SDK's listener (com.mayisdk.msdk.api.listener.TgPlatFormListener),
// which the SDK brings to a real build. Code 1 means success.
package com.mayisdk.msdk.api.listener;

import android.os.Bundle;

public interface TgPlatFormListener {

	void InitCallback(int code, Bundle data);

	void LoginCallback(int code, Bundle data);

	void ChangeAccountCallback(int code, Bundle data);

	void payCallback(int code, Bundle data);

	void ExitCallback(int code, Bundle data);

	void LoginOutCallback(int code, Bundle data);
}
