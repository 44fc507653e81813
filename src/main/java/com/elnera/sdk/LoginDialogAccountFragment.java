/*
 * Lists saved login accounts and lets the user copy a name to the clipboard, or switch to the
 * forget or default login fragment. onCreateView reads every key of the private "loginInfo"
 * SharedPreferences as an account name, wraps each in a one-entry map, and binds the list through
 * MySimpleAdapter. The context and callback from setValues are kept in static fields and handed to
 * whichever fragment the two buttons open through LoginDialogDefault.showFragment.
 */
package com.elnera.sdk;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginDialogAccountFragment extends Fragment {
	
	private Button forgetTab;
	private Button accountBack;
	private ListView accountListview;
	
	/**
	 * Static, so every instance shares the values from the latest setValues call, which must come
	 * before either button is pressed.
	 */
	private static Context mContext;
	private static String copyText;
	private static ElneraSDKInterface mCallback;
	
	public void setValues(Context context,ElneraSDKInterface callback) {
		mContext=context;
		mCallback=callback;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(MResource.getIdByName(getActivity(),"layout","login_dialog_account_fragment"), null);
		forgetTab = (Button) view.findViewById(MResource.getIdByName(getActivity(),"id","forgetTab"));
		accountBack = (Button) view.findViewById(MResource.getIdByName(getActivity(),"id","accountBack"));
		accountListview = (ListView) view.findViewById(MResource.getIdByName(getActivity(), "id", "accountListview"));
		
		SharedPreferences spLoginInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// Only the keys are used as account names, and values of any type are ignored. With no
		// saved entries the list is empty, and rows follow the map's iteration order, not a sorted
		// one.
		Map<String, String> accounts = (Map<String, String>) spLoginInfo.getAll();
		Set<String> keys = accounts.keySet();
		Iterator<String> keysIter = keys.iterator();
		
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		while (keysIter.hasNext()) {

			Map<String, String> map = new HashMap<String, String>();
			// The key "account" matches the from array below, so SimpleAdapter writes each name
			// into the accountItem TextView.
			map.put("account",keysIter.next());
			list.add(map);
		}
		
		SimpleAdapter adapter = new MySimpleAdapter(getActivity(), list,
				MResource.getIdByName(getActivity(), "layout",
						"login_dialog_account_listitem"),
				new String[] { "account" },
				new int[] { MResource.getIdByName(getActivity(), "id",
						"accountItem") });
		accountListview.setAdapter(adapter);
		
		
		forgetTab.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginDialogForgetFragment fragment = new LoginDialogForgetFragment();
				// Passes the stored context and callback on, so the next fragment works with the
				// same values.
				fragment.setValues(mContext,mCallback);
				LoginDialogDefault.showFragment("forgetFragment", fragment);
			}
		});
		
		accountBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginDialogDefaultFrament fragment = new LoginDialogDefaultFrament();
				fragment.setValues(mContext,mCallback);
				LoginDialogDefault.showFragment("defaultFragment", fragment);
			}
		});
		
		return view;
	}
	
	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			// super.getView binds the account name first. The copy button is wired on every call,
			// so a recycled row copies the name it shows now, not an earlier one.
			View view = super.getView(position, convertView, parent);
			
			final TextView copyText = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id","accountItem"));
			final Button copyBtn = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id","copyBtn"));
			
			copyBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is read from the row's TextView when the button is pressed and
					// stored as plain clipboard text, then a short toast confirms the copy.
					ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(copyText.getText().toString());
					Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
				}
			});
			return view;
		}
	}
	
}
