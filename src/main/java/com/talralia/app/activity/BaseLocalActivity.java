package com.talralia.app.activity;

import android.os.Bundle;

import com.talralia.app.utils.ActivityCollector;

/** The info centre's screens, which data shipped with the app fills; each is kept in ActivityCollector. */
public class BaseLocalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}
}
