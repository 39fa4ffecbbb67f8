// Stands in for the MIPC camera SDK's MipcCtrlCtx: the login and feature switches for the camera viewer.
package com.mining.app.mipca;

import android.content.Context;

public class MipcCtrlCtx {
	public Context context;
	public String user, sn, pass, target, shopitel, shopDownloadAddress, shopPackageName, shopStartActivity;
	public boolean keepLogin, disableAll, disableVoice, disableSettingsNick, disableMicrophone, disableSnapshot,
			disableVideoRecord, disableOtherSetting, disableOtherSettingCam, disableVideo, disableHistory, disableSettings,
			disableSettingsPassword, disableSettingsNetwork, disableSettingsUpgrate, disableSettingsReboot, disableSettingsReset;
}
