/*
 * Binds a list of chaseinfo purchase records to rows inflated from the xmw_purchaseitem layout.
 * Rows are recycled through a ViewHolder stored as the view tag. Each call refills six text views
 * from the record at that position and colours the state red for 未完成 and black otherwise. The
 * caller's list is kept by reference, so its size and contents drive the rows.
 */
package com.calribex.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calribex.app.lib.Rxmw;

import java.util.List;

public class InfoPurchaseAdaper extends BaseAdapter {

	private Context context;// 应用程序上下文
	private LayoutInflater inflater; // LayoutInflater对象
	/**
	 * Held by reference, not copied; changes show after notifyDataSetChanged.
	 */
	private List<chaseinfo> purchaseList;// 消费记录列表


	public InfoPurchaseAdaper(Activity ctx, List<chaseinfo> list) {
		this.context = ctx;
		this.purchaseList = list;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return purchaseList.size();
	}


	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return purchaseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Inflates and looks up views only for a fresh row; a recycled row reuses the holder it
		// stored with setTag.
		if (convertView == null) {

			convertView = inflater.inflate(Rxmw.layout.xmw_purchaseitem, parent,
					false);
			holder = new ViewHolder();

			// 列表中的控件
			holder.chaseTime = convertView.findViewById(Rxmw.id.xmw_chasetime);
			holder.chaseAccount = convertView
					.findViewById(Rxmw.id.xmw_chaseaccount);
			holder.chasePanda = convertView
					.findViewById(Rxmw.id.xmw_chasepanda);
			holder.chaseName = convertView.findViewById(Rxmw.id.xmw_chasegamename);
			holder.chaseState = convertView.findViewById(Rxmw.id.xmw_chasestate);
			holder.chaseOrder = convertView.findViewById(Rxmw.id.xmw_chaseorder);


			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// 将实体类数据填入控件
		chaseinfo purchase = purchaseList.get(position);

		holder.chaseTime.setText(purchase.chasetime);
		holder.chaseAccount.setText(purchase.chaseaccount);
		holder.chaseName.setText(purchase.chasename);
		holder.chaseOrder.setText(purchase.chaseorder);
		// chasepanda is already a String, so it goes straight to setText, unlike the int fields of
		// the order adapter.
		holder.chasePanda.setText(purchase.chasepanda);
		holder.chaseState.setText(purchase.chasestate);


		// With the literal first, a null chasestate is simply no match. The colour is reset in
		// both branches so a reused row never keeps the red of a previous record.
		if("未完成".equalsIgnoreCase(purchase.chasestate)) {
			holder.chaseState.setTextColor(context.getResources().getColor(
					Rxmw.color.red_text));
		}else{
			holder.chaseState.setTextColor(context.getResources().getColor(
					Rxmw.color.appBlack));
		}
		return convertView;

	}


	/**
	 * Holds a row's text views so later binds skip findViewById.
	 */
	class ViewHolder {
		public TextView chaseTime;
		public TextView chaseAccount;
		public TextView chaseName;
		public TextView chaseOrder;
		public TextView chasePanda;
		public TextView chaseState;
	}

	/**
	 * A non-static inner class, so instances need an adapter instance, as in adapter.new
	 * chaseinfo().
	 */
	public class chaseinfo {

		public String chasetime;
		public String chaseaccount;
		public String chasename;
		public String chasepanda;
		public String chaseorder;
		public String chasestate;
	}

}
