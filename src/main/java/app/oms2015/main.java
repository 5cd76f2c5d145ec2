package app.oms2015;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import app.oms2015.pages.OrderListActivity;
import app.oms2015.pages.OutletsActivity;
import app.oms2015.pages.OutletsListActivity;
import app.oms2015.pages.OutletsMgrActivity;
import app.oms2015.pages.ProductStock;
import app.oms2015.pages.TransferActivity;
import app.tables.Order;
import app.tables.helper.OrderHelper;

import oms2015.lib.network.LocationHelper;

/**
 * The launcher screen: its buttons open every screen and dialog of the app. It also keeps the
 * application context for code that has none of its own.
 */
public class main extends ActivityBase implements View.OnClickListener {

	private static Context context;

	private static final int[] buttons = { R.id.btnOutlets, R.id.btnOrders, R.id.btnStock, R.id.btnOutletsMgr,
			R.id.btnOutletsList, R.id.btnTracks, R.id.btnTransfer, R.id.btnRegister, R.id.btnIp };

	public static Context getContext() {
		return context;
	}

	public static void ToastMsg(String text) {
		ToastMsg(text, Toast.LENGTH_LONG);
	}

	/**
	 * Callable from any thread: the toast is shown on the UI thread.
	 */
	public static void ToastMsg(final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	@Override
	protected void onLoading() {
		context = getApplicationContext();
		// Creates the order tables once per process, which the order and stock screens read.
		new OrderHelper(new Order(), this);
	}

	@Override
	protected void onLoaded() {
		setContentView(R.layout.lay_main);
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTopActivity(main.class);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnIp)
			new omsDialogs.ip(this).show();
		else if (id == R.id.btnRegister)
			new omsDialogs.userRegister(this).show();
		else if (id == R.id.btnTransfer)
			startActivityOms(TransferActivity.class);
		else if (id == R.id.btnOutlets)
			startActivityOms(OutletsActivity.class);
		else if (id == R.id.btnOrders)
			startActivityOms(OrderListActivity.class);
		else if (id == R.id.btnStock)
			startActivityOms(ProductStock.class);
		else if (id == R.id.btnOutletsMgr)
			startActivityOms(OutletsMgrActivity.class);
		else if (id == R.id.btnOutletsList)
			startActivityOms(OutletsListActivity.class);
		else if (id == R.id.btnTracks)
			startActivityOms(LocationHelper.class);
	}
}
