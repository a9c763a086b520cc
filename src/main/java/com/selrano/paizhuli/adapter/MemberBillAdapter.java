/*
 * Turns each FrtMemberBill record into one bill_list_item row. convert parses the record's numeric
 * type code and picks a label and one colour from it. It writes that colour to the type label and
 * both amount views, then writes the signed money amount and the signed gold amount, hiding the
 * gold line when it is zero. Last it fills in the creation time and the record id. Every branch
 * sets all three colours because BaseQuickAdapter reuses row views, so a colour left unset would
 * keep the previous row's value.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.FrtMemberBill;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;

import java.util.List;

public class MemberBillAdapter extends BaseQuickAdapter<FrtMemberBill, BaseViewHolder> {

	/**
	 * Used only to resolve colour resources inside convert.
	 */
	private Context context;

	public MemberBillAdapter(Context mContext, List<FrtMemberBill> data) {
		super(R.layout.bill_list_item, data);
		this.context = mContext;
	}

	@Override
	protected void convert(BaseViewHolder helper, FrtMemberBill item) {
		// Every branch of the switch, including default, replaces this value, so the empty string
		// never reaches the view.
		String typeName = "";
		// The type arrives as a string. A value that is not an integer makes parseInt throw
		// NumberFormatException. An integer with no matching case falls to default, which shows
		// the generic label in textColorGray.
		int t = Integer.parseInt(item.getType());
		// Codes 11 to 17, 32 and 33 use the bill_list_top_up colour, and codes 21 to 25 and 31 use
		// bill_list_consume. Within a group, cases differ only in their label.
		switch (t) {
			case 11:
				typeName = "充值";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_top_up));
				break;
			case 12:
				typeName = "退款";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_top_up));
				break;
			case 13:
				typeName = "系统赠送";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_top_up));
				break;
			case 14:
				typeName = "系统补偿";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_top_up));
				break;
			case 15:
				typeName = "预约退款";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_top_up));
				break;
			case 16:
				typeName = "延时订单退款";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_top_up));
				break;


			case 17:
				typeName = "系统充值";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_top_up));
				break;

			case 21:
				typeName = "助理订单";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_consume));
				break;
			case 22:
				typeName = "商品订单";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_consume));
				break;
			case 23:
				typeName = "打赏";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_consume));
				break;


			case 24:
				typeName = "一对一预约";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_consume));
				break;

			case 25:
				typeName = "延时订单";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_consume));
				break;

			case 31:
				typeName = "商家订单";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_consume))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_consume));
				break;

			case 32:
				typeName = "商家订单退款";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_top_up));
				break;
			case 33:
				typeName = "商家系统退款";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.bill_list_top_up))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.bill_list_top_up));
				break;

			default:
				typeName = "其它";
				helper.setTextColor(R.id.tv_bill_type, context.getResources().getColor(R.color.textColorGray))
						.setTextColor(R.id.tv_amount, context.getResources().getColor(R.color.textColorGray))
						.setTextColor(R.id.tv_amount_pb, context.getResources().getColor(R.color.textColorGray));
				break;
		}

		// Both values are Double objects, so the comparisons below unbox them.
		Double amount = item.getMoney();
		Double amount_pb = item.getGold();

		// The sign comes only from the prefix, because Math.abs strips it before formatting. For
		// example, -12.5 becomes "-" plus the formatted 12.5, and a money value of 0 is shown with
		// "+".
		if (amount >= 0) {
			helper.setText(R.id.tv_amount, "+" + ToolsUtil.doubleTrans2(Math.abs(amount)));
		} else {
			helper.setText(R.id.tv_amount, "-" + ToolsUtil.doubleTrans2(Math.abs(amount)));
		}

		// The gold line is made visible first because the reused row may have been hidden by an
		// earlier record whose gold was zero.
		helper.setVisible(R.id.ll_layout2, true);
		// Unlike money, a gold value of exactly 0 hides the gold line instead of showing "+0".
		if (amount_pb > 0) {
			helper.setText(R.id.tv_amount_pb, "+" + ToolsUtil.doubleTrans2(Math.abs(amount_pb)));
		} else if (amount_pb < 0) {
			helper.setText(R.id.tv_amount_pb, "-" + ToolsUtil.doubleTrans2(Math.abs(amount_pb)));
		} else {
			helper.setVisible(R.id.ll_layout2, false);
		}

		// The date is formatted with a full date-and-time pattern, and the id is turned into text
		// by concatenation with an empty string.
		helper
				.setText(R.id.tv_bill_type, typeName)
				.setText(R.id.tv_bill_date, MyDateUtil.getStrDate(item.getCreateDate(), "yyyy-MM-dd HH:mm:ss"))
				.setText(R.id.tv_bill_no, item.getId() + "");

	}
}
