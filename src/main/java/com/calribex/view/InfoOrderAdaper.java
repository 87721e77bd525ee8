/*
 * Binds a list of Payinfo records to rows inflated from the xmw_orderitem layout. getView inflates
 * a row once and caches its seven text views in a ViewHolder tag. On each call it fills those
 * views from the record at that position, colouring the state red when it equals 未完成 and black
 * otherwise. The adapter keeps a reference to the caller's list rather than a copy, so its count
 * and items follow that list.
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

public class InfoOrderAdaper extends BaseAdapter {

	private Context context;// 应用程序上下文
	private LayoutInflater inflater; // LayoutInflater对象
	/**
	 * Held by reference; edits to the list appear in the view after notifyDataSetChanged.
	 */
	private List<Payinfo> orderList;// 订单列表


	public InfoOrderAdaper(Activity ctx, List<Payinfo> list) {
		this.context = ctx;
		this.orderList = list;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return orderList.size();
	}


	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are looked up once; a recycled row brings back its holder via getTag.
		if (convertView == null) {

			convertView = inflater.inflate(Rxmw.layout.xmw_orderitem, parent,
					false);
			holder = new ViewHolder();
			// 列表中的控件
			holder.payTime = convertView.findViewById(Rxmw.id.xmw_paytime);
			holder.payAccount = convertView
					.findViewById(Rxmw.id.xmw_payaccount);
			holder.payAmount = convertView
					.findViewById(Rxmw.id.xmw_payamount);
			holder.payOrder = convertView.findViewById(Rxmw.id.xmw_payorder);
			holder.payPanda = convertView.findViewById(Rxmw.id.xmw_paypanda);
			holder.payPandaback = convertView.findViewById(Rxmw.id.xmw_payback);
			holder.payState = convertView.findViewById(Rxmw.id.xmw_paystate);


			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// 将实体类数据填入控件
		Payinfo order = orderList.get(position);

		holder.payTime.setText(order.paytime);
		holder.payAccount.setText(order.payaccount);
		holder.payAmount.setText(order.payamount);
		holder.payOrder.setText(order.payorder);
		// The int is turned into text first, because TextView.setText(int) would treat it as a
		// string resource id; 30 shows as "30".
		holder.payPanda.setText(""+order.paypanda);
		holder.payPandaback.setText(""+order.payback);
		holder.payState.setText(order.paystate);


		// The literal comes first, so a null paystate simply fails to match. Both branches set a
		// colour because recycled rows would otherwise keep the red from an earlier record.
		if("未完成".equalsIgnoreCase(order.paystate)) {
			holder.payState.setTextColor(context.getResources().getColor(
					Rxmw.color.red_text));
		}else{
			holder.payState.setTextColor(context.getResources().getColor(
					Rxmw.color.appBlack));
		}
		return convertView;

	}


	/**
	 * Caches a row's text views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		public TextView payTime;
		public TextView payAccount;
		public TextView payAmount;
		public TextView payOrder;
		public TextView payPanda;
		public TextView payPandaback;
		public TextView payState;
	}

	/**
	 * A non-static inner class, so instances are created through an adapter instance, as in
	 * adapter.new Payinfo().
	 */
	public class Payinfo {

		public String paytime;
		public String payaccount;
		public String payamount;
		public int paypanda;
		public int payback;
		public String payorder;
		public String paystate;
	}

}
