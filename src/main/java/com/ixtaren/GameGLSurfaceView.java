package com.ixtaren;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The engine's drawing surface, inflated from the main layout. The last one made is mainView.
 */
public class GameGLSurfaceView extends GLSurfaceView {
	public static GameGLSurfaceView mainView;
	// the field the engine's text input goes to
	private EditText textField;

	public GameGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainView = this;
		// GLSurfaceView requires the client version before setRenderer, and isSupportEs2 must be
		// decided before the layout inflates.
		if (GameActivity.isSupportEs2) {
			setEGLContextClientVersion(2);
		}
		setRenderer(new GameRender());
	}

	public void setTextField(EditText field) {
		textField = field;
	}
}
