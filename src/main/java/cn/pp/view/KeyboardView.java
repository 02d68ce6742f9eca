/*
 * Builds the password keypad's view tree in code and sends each key press to one KeyInputListener,
 * chosen by the button's label. The class keeps a single shared instance. Each createLayout call
 * replaces digitViews and confirmButton with the views of the new layout, and it sets the density
 * that px and getDotDrawable use afterwards. The listener must be set before any key is clicked,
 * because onClick calls it directly.
 */
package cn.pp.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pp.pwdkeyboard.KeyInputListener;

/**
 * The password keypad, built in code since the library has no resources: six digit slots, keys 0
 * to 9, delete, confirm and close. Portrait stacks the keys under the slots three a row;
 * landscape puts them beside the slots, also three a row, so they fit a landscape screen.
 */
public class KeyboardView {
	/** The onClose reasons of the confirm and close keys. */
	public static final int REASON_CONFIRM = 1;
	public static final int REASON_CLOSE = 2;
	private static final String DELETE = "删除";
	private static final String CONFIRM = "确定";
	private static final String CLOSE = "关闭";
	/**
	 * The on-screen order of the keys. Laid out three to a row, the 13 labels give rows 1-2-3,
	 * 4-5-6, 7-8-9 and DELETE-0-CONFIRM, then a fifth row holding only CLOSE.
	 */
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", DELETE, "0", CONFIRM, CLOSE };
	private static KeyboardView instance;

	public ImageView[] digitViews;
	public Button confirmButton;
	private KeyInputListener listener;
	/**
	 * Starts at 1, so px maps dp to px one to one until createLayout reads the real screen
	 * density.
	 */
	private float density = 1;

	/**
	 * Created lazily on the first call; every later call returns that same object.
	 */
	public static KeyboardView getInstance() {
		if (instance == null) {
			instance = new KeyboardView();
		}
		return instance;
	}

	public void setKeyInputListener(KeyInputListener listener) {
		this.listener = listener;
	}

	public LinearLayout createLayout(Activity activity, boolean portrait) {
		density = activity.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(portrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		root.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
		root.setGravity(Gravity.CENTER);

		LinearLayout slots = new LinearLayout(activity);
		// Every layout gets six new, empty slots. Dots drawn into an earlier layout's slots do not
		// carry over through this method.
		digitViews = new ImageView[6];
		for (int i = 0; i < digitViews.length; i++) {
			digitViews[i] = new ImageView(activity);
			digitViews[i].setBackgroundDrawable(shape(GradientDrawable.RECTANGLE, Color.WHITE, 36));
			digitViews[i].setScaleType(ImageView.ScaleType.CENTER);
			slots.addView(digitViews[i], new LinearLayout.LayoutParams(px(36), px(36)));
		}
		root.addView(slots);

		// Dispatches on the button text. Any label other than DELETE, CONFIRM or CLOSE is passed
		// to onDigit as the digit string, so renaming a label constant changes the button and the
		// dispatch together.
		View.OnClickListener onKey = new View.OnClickListener() {
			public void onClick(View key) {
				String label = ((Button) key).getText().toString();
				if (label.equals(DELETE)) {
					listener.onDelete();
				} else if (label.equals(CONFIRM)) {
					listener.onClose(REASON_CONFIRM);
				} else if (label.equals(CLOSE)) {
					listener.onClose(REASON_CLOSE);
				} else {
					listener.onDigit(label);
				}
			}
		};
		LinearLayout keys = new LinearLayout(activity);
		keys.setOrientation(LinearLayout.VERTICAL);
		int perRow = 3;
		LinearLayout row = null;
		for (int i = 0; i < KEYS.length; i++) {
			// A new row opens at i = 0, 3, 6, 9 and 12, so row is never null when a key is added.
			if (i % perRow == 0) {
				row = new LinearLayout(activity);
				keys.addView(row);
			}
			Button key = new Button(activity);
			key.setText(KEYS[i]);
			// StateListDrawable uses the first state set that matches. Enabled keys match the
			// first entry and get the light fill. The empty set matches every other state, so
			// disabled keys get the gray fill. Putting the empty set first would make it match
			// always.
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_enabled }, shape(GradientDrawable.RECTANGLE, Color.rgb(0xD0, 0xE4, 0xFF), 0));
			background.addState(new int[0], shape(GradientDrawable.RECTANGLE, Color.rgb(0x90, 0x90, 0x90), 0));
			key.setBackgroundDrawable(background);
			key.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_enabled }, {} },
					new int[] { Color.BLACK, Color.rgb(0xE0, 0xE0, 0xE0) }));
			key.setOnClickListener(onKey);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px(64), px(48));
			params.setMargins(px(2), px(2), px(2), px(2));
			row.addView(key, params);
			// Kept in a public field so that code outside this class can reach the confirm key.
			if (KEYS[i].equals(CONFIRM)) {
				confirmButton = key;
			}
		}
		root.addView(keys);
		return root;
	}

	/** The filled dot of an entered digit. */
	public Drawable getDotDrawable() {
		return shape(GradientDrawable.OVAL, Color.BLACK, 12);
	}

	/**
	 * Every shape gets a 1 dp dark gray stroke. A size of 0 leaves the intrinsic size unset, so
	 * the key backgrounds stretch to fill their buttons.
	 */
	private GradientDrawable shape(int shape, int color, int size) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(shape);
		drawable.setColor(color);
		drawable.setStroke(px(1), Color.DKGRAY);
		if (size > 0) {
			drawable.setSize(px(size), px(size));
		}
		return drawable;
	}

	/**
	 * Truncates the result. At density 1.5, 36 dp becomes 54 px and 1 dp becomes 1 px; at density
	 * 0.75, 1 dp becomes 0 px.
	 */
	private int px(int dp) {
		return (int) (dp * density);
	}
}
