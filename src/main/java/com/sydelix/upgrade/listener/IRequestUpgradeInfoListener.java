/*
 * Callback that receives the info found by an upgrade check, or null.
 */
package com.sydelix.upgrade.listener;

import com.sydelix.upgrade.model.UpgradeAppInfo;

public interface IRequestUpgradeInfoListener {
    void onGetUpgradeInfo(UpgradeAppInfo info);
}
