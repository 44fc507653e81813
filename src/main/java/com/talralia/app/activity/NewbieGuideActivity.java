/*
 * Shows one lesson of the new-player guide as a draggable image, chosen together with its title by
 * the "serialNo" intent extra. After the first layout pass, the visible window frame gives the
 * status bar height. The image view is then told the usable area below the status bar, which it is
 * given as its screen size for dragging. The static ReadBitmapById decodes a raw resource in
 * RGB_565 to use less memory.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.view.DragImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 新手教学
 */
public class NewbieGuideActivity extends BaseLocalActivity implements View.OnClickListener {

	private final String TAG = NewbieGuideActivity.class.getSimpleName();
	private Context context = this;
	private Button back_model;
	private Button action_model;
	private TextView title_model;
	private String lessonTitle;
	private int serialNo = 1;
	private Bitmap bmp;
	private DragImageView dragImageView;
	private ViewTreeObserver viewTreeObserver; 
	private int state_height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_newbie_guide);
		
		dragImageView               = (DragImageView) findViewById(R.id.newbie_guide_image_id);
		
		// The extra is unboxed to int, so the starting intent must carry an Integer under
		// "serialNo"; without it the unboxing throws.
		serialNo = (Integer) getIntent().getSerializableExtra("serialNo");
		//根据不同的教学章节，设置相应的教学图
		if(serialNo == 1) {
			bmp = BitmapUtil.ReadBitmapById(this, R.drawable.newbie_guide_lesson_bg, window_width, window_height);
			lessonTitle = "第一季";
		}else if(serialNo == 2) {
			bmp = BitmapUtil.ReadBitmapById(this, R.drawable.newbie_guide_lesson_2_bg, window_width, window_height);
			lessonTitle = "第二季";
		}
		dragImageView.setImageBitmap(bmp);
		//图片可拖动
		dragImageView.setmActivity(this);
		viewTreeObserver = dragImageView.getViewTreeObserver();   
	    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
  	    @Override  
  	    public void onGlobalLayout() {  
  	    	// Layout callbacks repeat, and the zero check makes the measurement run once. For
  	    	// example, a 1920-pixel window with a 72-pixel status bar gives the view a height of
  	    	// 1848.
  	    	if(state_height == 0) {
	    			Rect frame = new Rect();
	    			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);   
	    			state_height = frame.top;
	    			dragImageView.setScreen_H(window_height - state_height);
	    			dragImageView.setScreen_W(window_width);
  	    	}
  	    }  
      });
		
		initView();
	}
	
	private void initView() {
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText("新手教学  " + lessonTitle);
		
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setVisibility(View.GONE);
		
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back_model:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * 以RGB_565格式读取资源图片
	 */
	public static Bitmap ReadBitmapById(Context context, int resId) {  
		BitmapFactory.Options opt = new BitmapFactory.Options();  
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which halves memory
		// but drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;  
		// These flags let older Android versions purge the pixel data under memory pressure and
		// decode it again when needed; newer versions ignore them.
		opt.inPurgeable = true;  
		opt.inInputShareable = true;  
		InputStream is = context.getResources().openRawResource(resId);  
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);  
		try {
			// The stream is closed after decoding; a failed close is only printed, and the decoded
			// bitmap is still returned.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	 } 
	
}
