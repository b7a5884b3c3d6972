/*
 * Shows the signed-in operator's expenses and opens GastosActivity to create or edit one. Company
 * checks decide the form: for Ersce and Iberia the screen is a WebView loading the server's
 * expense page, and otherwise a local list from DataContext.getGastos() in a GastosAdapter.
 * fillItems is the single refresh entry point. It is called on resume, on the NewItemsSended
 * broadcast while the screen is in the foreground, and after returning from GastosActivity, which
 * also starts a synchronisation.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.dorderel.app.adapters.GastosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Gasto;
import com.dorderel.utils.Log;
import com.dorderel.utils.ShowOnlineAction;
import com.dorderel.utils.SyncActionSend;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;
import com.markupartist.android.widget.ActionBar.IntentAction;

import java.util.List;

public class GastosList extends ListActivity {

	private static final String TAG = "GastosList";
	private static final int ACTIVITY_EDIT = 0;

	private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fillItems();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fillItems uses the same two company checks, so the WebView path always runs with the
		// gastos_online layout.
		if (Company.isErsce() || Company.isIberia()) {
			setContentView(R.layout.gastos_online);
		} else {
			setContentView(R.layout.gastos);
		}
		
		final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.gastos);
		actionBar.setHomeAction(new IntentAction(this, MainActivity
				.createIntent(this), R.drawable.ic_menu_home));
		if (Company.isBeltran() || Company.isRuiz()) {
			// The action is given only the relative path with the operator code; no service base
			// URL is added here.
			actionBar.addAction(new ShowOnlineAction(this, "/mobile/App?name=Gastos&CodigoOperario=" + DorderelApplication.getCodigoOperario()));
		}
		if (Company.isErsce() || Company.isIberia()) {
			actionBar.addAction(new SyncActionSend(this, "Gastos"));
		}
		actionBar.addAction(new AddGastoAction());

		this.getListView().setDividerHeight(1);
		registerForContextMenu(getListView());
	}

	@Override
	protected void onResume() {
		fillItems();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dorderel.service.NewItemsSended");
		// The receiver is registered in onResume and unregistered in onPause, so broadcasts
		// refresh the list only while the screen is visible. The two calls must stay paired, or
		// unregisterReceiver throws IllegalArgumentException.
		registerReceiver(intentReceiver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(intentReceiver);
		super.onPause();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// No items are added, so the context menu registered in onCreate holds only what the
		// superclass adds.
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	private class AddGastoAction extends AbstractAction {

		public AddGastoAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			// -1 is not positive, so editGasto starts GastosActivity without an ID extra.
			editGasto(-1);
		}

	}

	private void fillItems() {
		if (Company.isErsce() || Company.isIberia()) {
			loadGastosOnline();
		} else {
			final List<Gasto> items = DataContext.getGastos().getAll(DorderelApplication.getCodigoOperario());
			final GastosAdapter adapter = new GastosAdapter(this, R.layout.gastos_row, items);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private void editGasto(int id) {
		Intent i = new Intent(this, GastosActivity.class);
		if (id > 0) {
			i.putExtra("ID", id);
		}
		startActivityForResult(i, ACTIVITY_EDIT);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final GastosAdapter adapter = (GastosAdapter) l.getAdapter();
		final Gasto item = adapter.getItem(position);
		if (item != null) {
			editGasto(item.getId());
		}
	}

	/**
	 * The page is reloaded on every call, so each resume, broadcast and return from GastosActivity
	 * fetches it again. The method returns quietly when the current layout has no webView_gastos.
	 */
	public void loadGastosOnline() {
		final WebView webView = (WebView) findViewById(R.id.webView_gastos);
		if (webView == null) {
			return;
		}

		final String url = DorderelApplication.getServiceUrl()
				+ "/mobile/App?name=Gastos&CodigoOperario=" + DorderelApplication.getCodigoOperario();

		// Every link clicked inside the page loads in the same WebView instead of an external
		// browser. The url parameter here is the clicked link and shadows the outer one.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The list is refreshed for any request and result code, including a cancelled edit.
		fillItems();
		if (requestCode == ACTIVITY_EDIT) {
			// After an edit, whatever its result, ViewUtils.syncAll runs and a SyncTask is started
			// with the argument 40. A failure to start it is only logged under the SyncAction tag,
			// and the screen stays usable.
			ViewUtils.syncAll(this);
			try {
				SyncTask syncTask = new SyncTask(this, "Sincronizando...", null);
				syncTask.execute(40);
			} catch (Exception excp) {
				Log.e("SyncAction", excp);
			}
		}
	}

}
