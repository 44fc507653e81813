/*
 * Shows a textured cube with a child cube in a jPCT scene and lets the user turn it by dragging or
 * with buttons, and zoom by pinching. Touch and button handlers run on the UI thread and write
 * pending rotation and scale values into fields. The GLSurfaceView render thread applies those
 * values in onDrawFrame, resets them to zero, moves the camera by the MovementHandler's amounts,
 * then renders. The static master holds the first instance whose surface built the scene. Later
 * instances copy every field from it in onCreate, and onDestroy clears it so the next instance
 * builds a fresh scene.
 */
package com.talralia.app.activity.jpct;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;
import com.talralia.app.activity.R;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi") public class HelloWorld extends Activity {

	/**
	 * 已建立场景的主Activity实例
	 * 不为null时，新建的实例会从中复制数据
	 */
	private static HelloWorld master = null;

	/**	渲染器：创建场景与帧缓冲并负责绘制    */
	private MyRenderer renderer = null;

	/**	作用于renderer 存储渲染出来用于输出到屏幕上的像素的缓存    */
	private FrameBuffer frameBuffer = null;

	/**    场景    */
	private World world = null;

	/**	背景颜色    */
	private RGBColor back = new RGBColor(0, 0, 0);

	/**	提供相机和物体的移动量，在onDrawFrame中通过moveCamera使用    */
	private MovementHandler _movementHandler;

	/**	容纳mGLView视图	*/
	FrameLayout frameLayout = null;

	/**	触摸屏幕时绕Y轴的旋转角度    */
	private float touchTurn = -0.0f;

	/**	触摸屏幕时绕X轴的旋转角度    */
	private float touchTurnUp = 155f;

	/**	是否触摸屏幕（非0表示按下）    */
	private float touchDown = 0.0f;
	private float baseValue = 0.0f;// 两指之间矩离的基础值
	/**
	 * Side vector z captured at ACTION_DOWN; onDrawFrame multiplies it by the pinch ratio to get
	 * the zoom offset.
	 */
	private float baseCameraValue = 100;
	/**
	 * Pinch ratio of current to initial finger distance; zero means no zoom is waiting for the
	 * next frame.
	 */
	private float scale = 0.0f;
	private float xpos = -1f;// 上一次触摸点的X坐标
	private float ypos = -1f;// 上一次触摸点的Y坐标

	/**	被绘制的3D对象    */
	private Object3D object3D = null;
	/**
	 * Child of object3D, textured with the 8x8 solid-colour texture registered in
	 * onSurfaceChanged.
	 */
	private Object3D type69_c_01 = null;

	/**	布局控件	*/
	private Button small, big, left, right;
	/**
	 * Root of the inflated button bar, laid over the GL view.
	 */
	private View bottom;	

	/**	进度条	*/
	private ProgressDialog progressDialog;

	//	每秒帧数计数
	private int fps = 0;

	//	灯光
	private Light sun = null;
	private Light moon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_movementHandler = new MovementHandler();

		Logger.log("onCreate");
		// Copies every field declared in this class from master, so this instance reuses its
		// world, object3D, frameBuffer and renderer. Fields assigned above this call are replaced
		// by master's values, so this instance's own dialog is made after it.
		if (master != null) {
			copy(master);
		}

		//	初始化一个进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中,请稍候...");
		progressDialog.show();
		// The progress dialog is created and shown before super.onCreate; onDrawFrame dismisses it
		// once frames start drawing.
		super.onCreate(savedInstanceState);
		//实例化了一个GLSurfaceView对象  该类继承SurfaceView 
		mGLView = new GLSurfaceView(getApplication());

		/*
		 * 设置EGL配置：要求16位深度缓冲
		 */
		mGLView.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				// Requests a config with a 16-bit depth buffer and takes the first match; if none
				// matches, configs[0] stays null and null is returned.
				int[] attributes = new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
				EGLConfig[] configs = new EGLConfig[1];
				int[] result = new int[1];
				egl.eglChooseConfig(display, attributes, configs, 1, result);
				return configs[0];
			}
		});



		//实例化renderer
		renderer = new MyRenderer();

		//  设置Render的相关接口
		mGLView.setRenderer(renderer);

		//	实例化控件视图
		frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.mobile_bottom, null);

		bottom = layout.findViewById(R.id.parent);
		small = (Button) layout.findViewById(R.id.small);
		big = (Button) layout.findViewById(R.id.big);
		left = (Button) layout.findViewById(R.id.left);
		right = (Button) layout.findViewById(R.id.right);
		
		small.setOnTouchListener(new SmallOnTouchListener());
		big.setOnTouchListener(new BigOnTouchListener());
		left.setOnTouchListener(new LeftOnTouchListener());
		right.setOnTouchListener(new RightOnTouchListener());

		frameLayout.addView(mGLView, 0);
		frameLayout.addView(bottom, 1);

		setContentView(frameLayout);
	}

	/**
	 * 渲染器
	 */
	class MyRenderer implements GLSurfaceView.Renderer {

		private long time = System.currentTimeMillis();

		public MyRenderer() {
		}

		/**
		 * 创建帧缓冲，并在首次运行时构建场景、灯光和相机
		 */
		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			// Runs on every size change: the old buffer is disposed before a buffer of the new
			// size replaces it.
			if (frameBuffer != null) {
				frameBuffer.dispose();
			}
			// 实例化frameBuffer对象 主要缓存
			frameBuffer = new FrameBuffer(gl, w, h);
			// The scene is built only when no master exists; a copied instance reuses master's
			// world and objects and only gets a new buffer.
			if (master == null) {

				System.out.println("onSurfaceChanged");

				world = new World();	// 新建一个场景
				world.setAmbientLight(20, 20, 20);

				sun = new Light(world);
				sun.setIntensity(250, 250, 250);

				moon = new Light(world);
				moon.setIntensity(250, 250, 250);

				// 创建一个立方体
				object3D = Primitives.getCube(0.f);	
				// 子对象（模型文件缺失，以立方体代替）
				type69_c_01 = Primitives.getCube(1.f);
				object3D.addChild(type69_c_01);		// 将子对象添加到立方体
				//放大缩小倍数
				object3D.setScale(1.5f);
				TextureManager tm = TextureManager.getInstance();
				Texture texture = new Texture(8, 8, new RGBColor(96, 112, 64));
				
				//	注册纹理
				tm.addTexture("type69_c_01_d", texture);
				type69_c_01.setTexture("type69_c_01_d");
				type69_c_01.strip();
				
				object3D.strip();
				object3D.setCenter(SimpleVector.ORIGIN);

				//构建对象并加入场景
				object3D.build();
				world.addObject(object3D);
				world.addObject(type69_c_01);

				//设置相机位置和方向
				Camera cam = world.getCamera();
				// Puts the camera at the cube's centre, tilts it 25 degrees about X, backs it out
				// 50 units, then turns it to face the centre.
				cam.setPositionToCenter(object3D);
				cam.align(object3D);
				cam.rotateCameraX((float) Math.toRadians(25));
				cam.moveCamera(Camera.CAMERA_MOVEOUT, 50);
				cam.lookAt(object3D.getTransformedCenter());

				//	设置两盏灯的位置
				SimpleVector sv = new SimpleVector();
				// The lights sit 100 units either side of the centre on y, both 100 units back on
				// z.
				sv.set(object3D.getTransformedCenter());
				sv.y -= 100;
				sv.z -= 100;
				sun.setPosition(sv);

				SimpleVector svmoon = new SimpleVector();
				svmoon.set(object3D.getTransformedCenter());
				svmoon.y += 100;
				svmoon.z -= 100;
				moon.setPosition(svmoon);

				MemoryHelper.compact();

				// Saving this instance as master makes later surface changes, and instances
				// created afterwards, skip the build above.
				if (master == null) {
					Logger.log("Saving master Activity!");
					master = HelloWorld.this;
				}

			}
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

			System.out.println("onSurfaceCreated");

		}

		/**
		 * 这个函数被调用是用于对surface绘制操作
		 * 每帧应用旋转和缩放，用黑色背景清屏后渲染并显示
		 */
		public void onDrawFrame(GL10 gl) {

			System.out.println("onDrawFrame");

			// Pending rotations are applied once and zeroed, so each drag or button delta turns
			// the object only on the next frame. touchTurnUp starts at 155, so the first frame
			// applies rotateX(155), the same turn the reset button applies.
			if (touchTurn != 0) {
				object3D.rotateY(touchTurn);
				touchTurn = 0;
			}

			if (touchTurnUp != 0) {
				object3D.rotateX(touchTurnUp);
				touchTurnUp = 0;
			}
			System.err.println("----touchTurn----------"+touchTurn);
			System.err.println("----touchTurnUp----------"+touchTurnUp);


			moveCamera();

			// Zoom runs only while a finger is down. With baseCameraValue 0.2, side vector z still
			// 0.2 and scale 1.3, value = 0.2 - 0.26 = -0.06, and the camera is moved along (0, 0,
			// -0.06) at speed 50.
			if (scale != 0.0f && touchDown != 0) {
				SimpleVector sv = world.getCamera().getSideVector();
				float value = sv.z - baseCameraValue * scale;
				world.getCamera().moveCamera(new SimpleVector(0, 0, value), 50);
				scale = 0.0f;
			}

			// 用背景色清理帧缓冲
			frameBuffer.clear(back);
			// 渲染场景
			world.renderScene(frameBuffer);
			// 绘制世界上所有的物体
			world.draw(frameBuffer);
			// 将帧缓冲内容显示到屏幕
			frameBuffer.display();

			// Counts frames and logs the count once at least 1000 ms have passed, then restarts
			// the count.
			if (System.currentTimeMillis() - time >= 1000) {
				Logger.log(fps + "fps");
				fps = 0;
				time = System.currentTimeMillis();
			}
			fps++;
			// Dismissed on every frame; the first frame closes the dialog shown in onCreate.
			progressDialog.dismiss();
		}
	}
	
	/**	OpenGL绘制视图	*/
	private GLSurfaceView mGLView;

	public void onBtnClick(View view){
		switch (view.getId()) {
		
		// Restores the starting pose: rotations cleared, scale 1.5 and the same X turn as the
		// initial touchTurnUp.
		case R.id.reset:
			object3D.clearRotation();	//将物体归位
			object3D.setScale(1.5f);
			object3D.rotateX(155f);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing and resuming the GL view stops and restarts its render thread with the activity.
		mGLView.onPause();
	}

	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * 通过反射把src的所有字段复制到当前实例
	 */
	private void copy(Object src) {
		try {
			Logger.log("Copying data from master Activity!");
			// getDeclaredFields returns every field of this class, static master included, so the
			// copy overwrites each one with the source's value.
			Field[] fs = src.getClass().getDeclaredFields();
			for (Field f : fs) {
				f.setAccessible(true);
				f.set(this, f.get(src));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * 处理屏幕触摸：单指滑动旋转3d对象，双指计算缩放比例
	 */
	public boolean onTouchEvent(MotionEvent me) {
		boolean result = true;

		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			xpos = me.getX();
			ypos = me.getY();
			System.err.println("ACTION_DOWN===============" + xpos);
			System.err.println("ACTION_DOWN===============" + ypos);
			touchDown = 1.0f;
			// Records the camera's current side vector z as the zoom base for this touch.
			baseCameraValue = world.getCamera().getSideVector().z;
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			System.err.println("ACTION_UP===============" + xpos);
			System.err.println("ACTION_UP===============" + ypos);
			xpos = -1;
			ypos = -1;
			touchTurn = 0;
			touchTurnUp = 0;
			touchDown = 0;
			// The next pinch measures its scale from its own first distance.
			baseValue = 0.0f;
		} else if (me.getAction() == MotionEvent.ACTION_MOVE) {
			if (me.getPointerCount() == 2) {
				// 此处处理多点触摸
				float originalX = me.getX(0);
				float originalY = me.getY(0);
				float currentX = me.getX(1);
				float currentY = me.getY(1);
				// These locals shadow the xpos and ypos fields, so a pinch leaves the last
				// single-finger position unchanged.
				float xpos = originalX - currentX;// X轴偏移量
				float ypos = originalY - currentY;// Y轴偏移量
				float value = (float) Math.sqrt(xpos * xpos + ypos * ypos);// 两指间距离的计算公式

				System.err.println("-----------tracer--------x=" + xpos + ",y=" + ypos + ",value=" + value);

				// The first two-finger move sets the reference distance. Later moves set scale
				// only when the distance differs by at least 10 px: base 200 and current 260 give
				// scale 1.3.
				if (baseValue == 0.0F) {
					baseValue = value;
				} else {
					if (value - baseValue >= 10 || value - baseValue <= -10) {// 两指间距离与基础值相差至少10

						scale = value / baseValue;
						Log.d("scale", scale + "");
					}
				}

				System.err.println("-----------tracer--------scale=" + scale + ",baseValue=" + baseValue);
				result = super.onTouchEvent(me);
			} else {


				//	处理滑动事件
				float xd = me.getX() - xpos;
				float yd = me.getY() - ypos;
				System.err.println("tracer=================xd===============" + xd + "yd===============" + yd);
				xpos = me.getX();
				ypos = me.getY();
				// Each move overwrites rather than adds to the pending turn, so when several moves
				// arrive between frames only the last delta is applied. A 50 px drag to the right
				// gives touchTurn -0.5.
				touchTurn = xd / -100f;
				System.err.println("----touchTurn----------"+touchTurn);


				touchTurnUp = yd / -100f;
				System.err.println("----touchTurnUp----------"+touchTurnUp);
				System.err.println("ACTION_MOVE  touchTurnUp===============" + touchTurnUp);
			}

		} else {// 其他触摸动作
			// Any other action, such as cancel or a second pointer going down, waits 15 ms and
			// defers to the superclass.
			try {
				Thread.sleep(15);
			} catch (Exception e) {
			}
			result = super.onTouchEvent(me);
		}

		return result;
	}

	protected boolean isFullscreenOpaque() {
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		object3D.clearObject();
		// Clearing master makes the next instance rebuild the scene instead of copying from this
		// one.
		master = null;
		TextureManager.getInstance().removeTexture("type69_c_01_d");
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		System.out.println("onDestrory!!!!!!!!!!!!!!!!!!!!!!!");
		object3D.clearObject();
		frameBuffer.freeMemory();
		world.removeAllObjects();
	}

	/**
	 * 根据监听结果控制物体旋转和相机的位移  
	 */
	private void moveCamera() {
		Movement movement = _movementHandler.getMovement();
		// Only acts when the movement handler reports movement; the object is turned first, then
		// the camera is moved right, up and in.
		if (movement.hasMovement()) {
			Camera camera = world.getCamera();
			Matrix rot_temp = camera.getBack();
			rot_temp.rotateAxis(rot_temp.getYAxis(), -0.0f);// 绕Y轴旋转（角度为0）

			object3D.rotateX(movement.worldRotationX);

			// 计算物体Y轴与世界向上方向的夹角
			float angleX_temp = object3D.getYAxis().calcAngle(new SimpleVector(0, 1, 0));
			SimpleVector cross_temp = object3D.getYAxis().calcCross(new SimpleVector(0, 1, 0));
			float flag = cross_temp.x;
			if (flag > 0) {
				object3D.rotateX(-angleX_temp);
			} else {
				float temp = (float) (angleX_temp - Math.PI / 2);
				if (temp > 0) {
					object3D.rotateX(temp);// 恢复
				}
			}

			camera.moveCamera(Camera.CAMERA_MOVERIGHT, movement.cameraMovementX);
			camera.moveCamera(Camera.CAMERA_MOVEUP, movement.cameraMovementY);
			camera.moveCamera(Camera.CAMERA_MOVEIN, movement.cameraMovementZ);		
		}
	}
	
	/**
	 * 缩小物体
	 */
	private class SmallOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Each touch event (down, move, up) shrinks by 0.9 while scale exceeds 1. From 1.5
			// that gives 1.35, 1.215, 1.094, 0.984, then stops. Returning false leaves the event
			// to the button.
			if(object3D.getScale() > 1){
				object3D.scale(0.9f);	
			}
			return false;
		}		
	}
	
	
	/**
	 * 放大物体
	 */
	private class BigOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Grows by 1.1 while scale is at most 2.5, so the scale can end just above 2.5, below
			// 2.75.
			if(object3D.getScale() <= 2.5){
				object3D.scale(1.1f);
			}
			return false;
		}		
	}
	
	/**
	 * 顺时针旋转
	 */
	private class LeftOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Adds to the pending Y turn; onDrawFrame applies it on the next frame and resets it.
			touchTurn += 0.08641969f;
			return false;
		}		
	}
	
	/**
	 * 逆时针旋转
	 */
	private class RightOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			touchTurn -= 0.08641969f;
			return false;
		}		
	}
}
