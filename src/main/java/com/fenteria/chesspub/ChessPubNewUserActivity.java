/*
 * Lets a new user pick sections from a list, prices the choice by how many sections are picked,
 * and starts a subscription purchase for it. Picks are kept as one bit per list row in
 * selectionMask; every change redraws the list through SectionAdapter and refreshes the subscribe
 * label and selectedPrice through updateSubscribeButton. subscribe then turns the mask's bit count
 * into a product id and its value into the purchase payload. purchaseListener receives the result,
 * records the payload in StoreManager and opens ChessPubStoreActivity. A separate login dialog
 * runs LoginTask for users who already have an account.
 */
package com.fenteria.chesspub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenteria.R;
import com.fenteria.billing.BillingClient;
import com.fenteria.billing.BillingResult;
import com.fenteria.billing.Purchase;
import com.fenteria.store.StoreManager;
import com.fenteria.ui.base.BaseActivity;
import com.fenteria.util.AppConstants;
import com.fenteria.util.AppUtils;
import com.fenteria.util.BitMasks;

import java.util.ArrayList;

public class ChessPubNewUserActivity extends BaseActivity implements FinishListener{
	private static final String TAG = ChessPubNewUserActivity.class.getSimpleName();
	
	private static final String EMPTY_PRICE = "--";
	/**
	 * Twelve low bits set, so selecting everything gives a bit count of 12, the largest tier in
	 * priceForSelection.
	 */
	private static final int ALL_SECTIONS_MASK = 0xfff;
	
	private ListView sectionListView;
	private Button selectAllButton;
	private Button subscribeButton;
	
	private String[] sectionNames;
	
	private SectionAdapter sectionAdapter;
	
	/**
	 * Bit n set means list row n is selected; read by the adapter and priceForSelection.
	 */
	private int selectionMask;
	private boolean allSelected;
	
	/**
	 * Defaults to 0, which openStoreAfterPurchase treats as "not passed on".
	 */
	private int subIndex;
	
	public static String[] PRICES = new String[]{"$19.50" , "$39" , "$69" , "$99"};
	
	/**
	 * Copied from priceForSelection on each refresh; subscribe compares it with EMPTY_PRICE to
	 * block purchases with an unpriced selection.
	 */
	private String selectedPrice;
	private String productId;
	
	BillingClient.PurchaseListener purchaseListener = new BillingClient.PurchaseListener() {

		@Override
		public void onPurchaseCancelled() { }

		@Override
		public void onPurchase(Purchase purchase, BillingResult result) {
			if(handleBillingResult(result)){
				return;
			}
			if(purchase != null) {
				final String developerPayload = purchase.getDeveloperPayload();
				// The shared list is created lazily the first time a purchase arrives.
				if(StoreManager.getInstance().purchasedPayloads == null){
					StoreManager.getInstance().purchasedPayloads = new ArrayList<>();
				}
				StoreManager.getInstance().purchasedPayloads.add(developerPayload);
				openStoreAfterPurchase(developerPayload);
			}
		}

		@Override
		public void onPurchaseError(BillingResult result) {
			handleBillingResult(result);
		}
	};
	
	/**
	 * Reads the "sub" extra as a string; a missing, null or non-numeric value leaves subIndex
	 * unchanged.
	 */
	private void readSubParam(Intent intent){
		if(intent !=null && intent.hasExtra("sub"))	{
			String param = intent.getStringExtra("sub");
			if(param != null){
				try {
					subIndex =  Integer.parseInt(param);
				} catch (NumberFormatException e) {
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readSubParam(getIntent());
		setContentView(R.layout.layout_chesspub_newuser);
		
		sectionListView = (ListView)findViewById(R.id.lstChessPubSections);
		selectAllButton = (Button)findViewById(R.id.btnSelectAll);
		subscribeButton = (Button)findViewById(R.id.btnSubscribe);
		
		sectionNames = getResources().getStringArray(R.array.array_chesspub_sections);
		
		sectionAdapter = new SectionAdapter(this , R.id.tvSectionTitle , sectionNames);
		sectionListView.setAdapter(sectionAdapter);
		sectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				toggleSection(pos);
			}});
		
		updateSubscribeButton();
	}

	/**
	 * Sets the whole mask at once rather than bit by bit; allSelected only flips here, so the
	 * button label tracks this button's own presses.
	 */
	public void selectAllOrNone(View view) {
		if (allSelected) {
			selectAllButton.setText(R.string.select_all);
			selectionMask = 0;
		} else {
			selectAllButton.setText(R.string.select_none);
			selectionMask = ALL_SECTIONS_MASK;
		}

		allSelected = !allSelected;

		sectionAdapter.notifyDataSetChanged();
		updateSubscribeButton();
	}

	/**
	 * The view's tag must be an Integer row position, as getView stores on each row's checkbox.
	 */
	public void selectItem(View arg0) {
		toggleSection((Integer)arg0.getTag());
	}

	public void toggleSection(int pos) {
		// Passes the row's bit (row 3 gives 8) with the current mask to BitMasks.toggle and stores
		// the result.
		selectionMask = BitMasks.toggle(1 << pos, selectionMask);
		sectionAdapter.notifyDataSetChanged();
		updateSubscribeButton();
	}
	
	private void updateSubscribeButton(){
		String price = priceForSelection();
		selectedPrice = price;
		subscribeButton.setText(getString(R.string.subscribe, price));
	}

	/**
	 * Only counts with a tier in priceForSelection reach startSubscription; any other count shows
	 * the toast instead.
	 */
	public void subscribe(View view) {
		if (EMPTY_PRICE.equals(selectedPrice)) {
			Toast.makeText(ChessPubNewUserActivity.this,
					R.string.chesspub_msg_select_atleast_one,
					Toast.LENGTH_LONG).show();
		} else {
			startSubscription(selectionMask);
		}
	}

	/**
	 * Example: rows 0, 2 and 5 give mask 37, so the payload is "37", the bit count is 3 and the
	 * product id is "com.fenteria.chesspub3".
	 */
	private void startSubscription(int selectionMask){
		final String developerPayload = String.valueOf(selectionMask);
		int bitCount = Integer.bitCount(selectionMask);
		productId = buildProductId(bitCount);
		getBillingClient().launchPurchase(productId, "subs", developerPayload, false, purchaseListener,
				this);
	}

	static String buildProductId(int bitCount) {
		return "com.fenteria.chesspub" + bitCount;
	}
	
	/**
	 * Reverses buildProductId, so "com.fenteria.chesspub6" gives "6".
	 */
	public static String stripProductPrefix(String productId) {
		return productId.replace("com.fenteria.chesspub", "");
	}
	
	/**
	 * Returns true when the caller should stop processing. Every failure except code 1 shows an
	 * error dialog, and code 7 returns false even though it is a failure.
	 */
	private boolean handleBillingResult(BillingResult result) {
		int errorCode = result.getResponseCode();
		if(result.isFailure()) {
			if(errorCode != 1){
				showError(getString(R.string.inapp_error_purchasing, errorCode));
			}
			
			if(errorCode == 7){
				return false;
			}
			
			return true;
		}
		return false;
	}
	
	void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(getString(R.string.ok),null);
        AlertDialog alertDialog = bld.create();
        alertDialog.show();
    }
	
	void showError(String errorMessage){
		Log.e(TAG, "Error: " + errorMessage);
		showAlert(errorMessage);
	}
	
	/**
	 * Priced by bit count only, not by which sections: 1, 3, 6 and 12 selected map to the four
	 * PRICES entries, and any other count (including 0) gives EMPTY_PRICE.
	 */
	String priceForSelection() {
		switch (Integer.bitCount(selectionMask)) {
			case 1:
				return PRICES[0];
			case 3:
				return PRICES[1];
			case 6:
				return PRICES[2];
			case 12:
				return PRICES[3];
			default:
				return EMPTY_PRICE;
		}
	}
	
	/**
	 * An empty payload shows the purchase error toast with -99 instead of opening the store.
	 */
	protected void openStoreAfterPurchase(String developerPayload) {
		if(!TextUtils.isEmpty(developerPayload)){
				Intent intent = new Intent(this , ChessPubStoreActivity.class);
				if(subIndex>0) {
					intent.putExtra("sub", subIndex);
				}
				// Clears activities above an existing ChessPubStoreActivity in the task so the
				// store is brought to the front rather than stacked again.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Toast.makeText(this, R.string.msg_chesspub_free_goodies, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, getString(R.string.error_purchase,-99), Toast.LENGTH_LONG).show();
		}
	}
	
	private class SectionViewHolder {
		TextView titleView;
		CheckBox checkBox;

		public SectionViewHolder(View row) {
			titleView = (TextView) row.findViewById(R.id.tvSectionTitle);
			checkBox = (CheckBox) row.findViewById(R.id.chkBoxSections);
		}
	}

	/**
	 * Builds each row from the row layout, showing the section name and a checkbox whose state is
	 * read from selectionMask.
	 */
	private class SectionAdapter extends ArrayAdapter<String> {
		private String[] sectionNames;
		
		private LayoutInflater inflater;
		private ChessPubNewUserActivity activity;
		
		public SectionAdapter(ChessPubNewUserActivity context,
				int textViewResourceId, String[] sectionList) {
			super(context.getApplicationContext(), textViewResourceId, sectionList);
			activity = context;
			sectionNames = sectionList;
			
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			if (v == null) {
				// Rows are inflated once and recycled; the view holder on the row's tag avoids
				// repeated findViewById calls.
				v = inflater.inflate(R.layout.row_chesspub_section, null);
				SectionViewHolder sectionViewHolder = new SectionViewHolder(v);
				v.setTag(sectionViewHolder);
			}
			SectionViewHolder sectionViewholder = (SectionViewHolder) v.getTag();
			// Recycled rows can change position, so the tag and checked state are reset on every
			// call.
			sectionViewholder.checkBox.setTag(pos);
			sectionViewholder.titleView.setText(sectionNames[pos]); 
			boolean checked = AppUtils.isFlagSet(1 << pos, selectionMask);
			sectionViewholder.checkBox.setChecked(checked);
			return v;
		}
	}

	@Override
	public void onFinishRequested(int result) {
		// Any other result code leaves the activity open.
		if(result == 999){
			finish();
		}
	}

	public void doLogin(View arg0){
		final Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.dialog_chesspub_login);
		dlg.setTitle(R.string.existing_chesspub_user);
		
		final Button btnLogin = (Button)dlg.findViewById(R.id.btnLogin);
		Button btnCancel = (Button)dlg.findViewById(R.id.btnCancel);
		final EditText usernameView = (EditText)dlg.findViewById(R.id.txtUsername);
		final EditText passwordView = (EditText)dlg.findViewById(R.id.txtPassword);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-blank after trimming; otherwise the click does nothing
				// and the dialog stays open. The untrimmed text is what gets sent.
				if(usernameView.getText().toString().trim().length() > 0 && passwordView.getText().toString().trim().length() > 0){
					
					LoginTask task = new LoginTask(ChessPubNewUserActivity.this , new String(AppConstants.CHESS_PUB_API_ROOT));
					// From Honeycomb on, the task runs on the thread pool so it is not queued
					// behind other AsyncTasks on the serial executor.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, usernameView.getText().toString(), passwordView.getText().toString());
					else
						task.execute(usernameView.getText().toString(), passwordView.getText().toString());
					dlg.dismiss();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		dlg.show();
	}
}
