package com.brivotra.shadowsocks.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.brivotra.shadowsocks.R;

/**
 * 设置页 Preference Fragment。
 * 使用 android.preference 的 PreferenceFragment 并通过 XML 资源加载设置项。
 */

public class SettingsFragment extends PreferenceFragment {
	
	/**
	 * Builds a fragment with no arguments, so nothing is read from a Bundle on creation.
	 */
	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The super call must run before the preferences are loaded from XML.
		super.onCreate(savedInstanceState);
		// 从 res/xml/settings.xml 加载 Preference 配置
		addPreferencesFromResource(R.xml.settings);
	}

}
