package com.talralia.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralia.app.activity.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emoticon panel of the reply bars: a grid of the emoticon images that tells its listener the
 * index of the one tapped. A message carries each emoticon as its key text.
 */
public class EmotionView extends GridView {

	public interface MyListener {
		void onClick(int value);
	}

	/** Index in the grid to the emoticon's key text. */
	public static final Map<Integer, String> emotionsKeySrc = new LinkedHashMap<Integer, String>();

	/** Key text to the emoticon's drawable. */
	public static final Map<String, Integer> emotionsKeyString = new LinkedHashMap<String, Integer>();

	private static final String[] KEYS = { "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]",
			"[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]" };

	private static final int[] DRAWABLES = { R.drawable.emotion_01, R.drawable.emotion_02, R.drawable.emotion_03,
			R.drawable.emotion_04, R.drawable.emotion_05, R.drawable.emotion_06, R.drawable.emotion_07,
			R.drawable.emotion_08, R.drawable.emotion_09, R.drawable.emotion_10, R.drawable.emotion_11,
			R.drawable.emotion_12, R.drawable.emotion_13, R.drawable.emotion_14, R.drawable.emotion_15,
			R.drawable.emotion_16 };

	static {
		// KEYS and DRAWABLES must keep the same length and order: index i in both is one emoticon,
		// and the grid position is that index.
		for (int i = 0; i < KEYS.length; i++) {
			emotionsKeySrc.put(i, KEYS[i]);
			emotionsKeyString.put(KEYS[i], DRAWABLES[i]);
		}
	}

	private MyListener listener;

	public EmotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sixteen emoticons in eight columns make two rows.
		setNumColumns(8);
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return DRAWABLES.length;
			}

			@Override
			public Object getItem(int position) {
				// The item is the emoticon's key text.
				return emotionsKeySrc.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				image.setImageResource(DRAWABLES[position]);
				image.setContentDescription(KEYS[position]);
				return image;
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The listener gets the grid position; emotionsKeySrc.get(position) gives the
					// key text to insert.
					listener.onClick(position);
				}
			}
		});
	}

	public void setListener(MyListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the text in the target with each emoticon key as its image, and each "【换行】" that the
	 * writers send for a line break as a line break.
	 */
	public static void stringParseEmoji(String text, Context context, TextView target) {
		// The line breaks are replaced first, so the span positions below index into the text as
		// shown. Null shows as empty.
		String shown = text == null ? "" : text.replace("【换行】", "\n");
		SpannableString spannable = new SpannableString(shown);
		for (Map.Entry<String, Integer> entry : emotionsKeyString.entrySet()) {
			String key = entry.getKey();
			// Every occurrence is replaced. The search resumes after the match, so a key repeated
			// back to back gives two images.
			int start = shown.indexOf(key);
			while (start >= 0) {
				// A new bitmap is decoded for each occurrence.
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), entry.getValue());
				spannable.setSpan(new ImageSpan(context, bitmap), start, start + key.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = shown.indexOf(key, start + key.length());
			}
		}
		target.setText(spannable);
	}
}
