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

/**
 * Adapter for purchase records, built like the order adapter. The list must be non-null, since
 * getCount reads its size directly.
 */
public class InfoPurchaseAdaper extends BaseAdapter {

	private Context context;// 应用程序上下文
	private LayoutInflater inflater; // LayoutInflater对象
	private List<chaseinfo> fileTypeList;// 消费记录列表


	public InfoPurchaseAdaper(Activity ctx, List<chaseinfo> list) {
		this.context = ctx;
		this.fileTypeList = list;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return fileTypeList.size();
	}


	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public Object getItem(int arg0) {
		return fileTypeList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Inflation and view lookup happen only for new rows. Recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {

			convertView = inflater.inflate(Rxmw.layout.xmw_purchaseitem, parent,
					false);
			holder = new ViewHolder();

			// 列表中的控件
			holder.chaseTime = (TextView) convertView.findViewById(Rxmw.id.xmw_chasetime);
			holder.chaseAccount = (TextView) convertView
					.findViewById(Rxmw.id.xmw_chaseaccount);
			holder.chasePanda = (TextView) convertView
					.findViewById(Rxmw.id.xmw_chasepanda);
			holder.chaseName = (TextView) convertView.findViewById(Rxmw.id.xmw_chasegamename);
			holder.chaseState = (TextView) convertView.findViewById(Rxmw.id.xmw_chasestate);
			holder.chaseOrder = (TextView) convertView.findViewById(Rxmw.id.xmw_chaseorder);


			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// 将实体类数据填入控件
		chaseinfo strs = fileTypeList.get(position);

		holder.chaseTime.setText(strs.chasetime);
		holder.chaseAccount.setText(strs.chaseaccount);
		holder.chaseName.setText(strs.chasename);
		holder.chaseOrder.setText(strs.chaseorder);
		// chasepanda is already a String here, so it goes to setText with no conversion.
		holder.chasePanda.setText(strs.chasepanda);
		holder.chaseState.setText(strs.chasestate);


		// Color is set in both branches so a recycled row never keeps a previous row's red. A null
		// state compares false and shows black.
		if("未完成".equalsIgnoreCase(strs.chasestate)) {
			holder.chaseState.setTextColor(context.getResources().getColor(
					Rxmw.color.red_text));
		}else{
			holder.chaseState.setTextColor(context.getResources().getColor(
					Rxmw.color.appBlack));
		}
		return convertView;

	}


	class ViewHolder {
		public TextView chaseTime;
		public TextView chaseAccount;
		public TextView chaseName;
		public TextView chaseOrder;
		public TextView chasePanda;
		public TextView chaseState;
	}

	public class chaseinfo {

		public String chasetime;
		public String chaseaccount;
		public String chasename;
		public String chasepanda;
		public String chaseorder;
		public String chasestate;
	}

}
