package app.oms2015;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base of the app's screens. onCreate runs onLoading() and then onLoaded(); in mode checkered it
 * first asks validateOnCreate() and goes no further when that is false.
 */
public abstract class ActivityBase extends Activity {

	protected enum onCreateThreadingMode {
		Normal, checkered
	}

	/**
	 * The screen that finishStackClear returns to: main, unless setTopActivity named another.
	 */
	private static Class<?> topActivity = main.class;
	/**
	 * Screens created and not yet destroyed, oldest first.
	 */
	private static final ArrayList<Activity> openScreens = new ArrayList<Activity>();

	protected onCreateThreadingMode onCreateMode() {
		return onCreateThreadingMode.Normal;
	}

	protected boolean validateOnCreate() {
		return true;
	}

	protected abstract void onLoading();

	protected abstract void onLoaded();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openScreens.add(this);
		if (onCreateMode() == onCreateThreadingMode.checkered && !validateOnCreate())
			return;
		onLoading();
		onLoaded();
	}

	@Override
	protected void onDestroy() {
		openScreens.remove(this);
		super.onDestroy();
	}

	protected void startActivityOms(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	protected void finishOms() {
		finish();
	}

	protected TextView findTextView(int id) {
		return (TextView) findViewById(id);
	}

	protected EditText findEditText(int id) {
		return (EditText) findViewById(id);
	}

	protected void setTopActivity(Class<?> cls) {
		topActivity = cls;
	}

	/**
	 * Closes every screen above the top screen, newest first. When the top screen is no longer
	 * open, it is started again.
	 */
	protected void finishStackClear() {
		int i = openScreens.size() - 1;
		for (; i >= 0 && openScreens.get(i).getClass() != topActivity; i--)
			openScreens.get(i).finish();
		if (i < 0)
			startActivity(new Intent(this, topActivity));
	}
}
