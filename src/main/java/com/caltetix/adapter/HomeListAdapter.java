/*
 * Builds the home screen's rental rows, each from a map holding a RentHouse, a RentRecord and an
 * OrderRecord. getView fills the house, due-date and countdown fields. It then asks RentService,
 * through the shared DBHelper and userId, whether the order may be repaid or re-rented. Either
 * answer hides the order-state box and shows the matching action; when neither applies, the state
 * description is shown instead. Action and state clicks go to the order-detail listener, and
 * house-area clicks go to the house-detail listener, each carrying the id and both permission
 * flags.
 */
package com.caltetix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.core.enums.RentTypeEnum;
import com.caltetix.core.util.DateUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.rent.RentHouse;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.listener.HomeListViewHouseDetailClickListener;
import com.caltetix.listener.HomeListViewOrderDetailClickListener;
import com.caltetix.wap.android.R;

import java.util.List;
import java.util.Map;

public class HomeListAdapter extends ArrayAdapter
{
	private int resourceId;
	private HomeListViewHouseDetailClickListener houseDetailClickListener;
	private long userId;
	private DBHelper dbHelper;
	private int screenWidth;
	/**
	 * Text for the next-step field, read once from resources in the constructor and reused for
	 * every row that qualifies.
	 */
	private String reRent;
	private HomeListViewOrderDetailClickListener orderDetailClickListener;
	public HomeListAdapter(Context context, int textViewResourceId,
			List objects , long userId , DBHelper dbHelper,int screenWidth,HomeListViewHouseDetailClickListener houseDetaillistener,HomeListViewOrderDetailClickListener orderDetaillistener)
	{
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
		this.userId = userId;
		this.dbHelper = dbHelper;
		this.screenWidth = screenWidth;
		this.houseDetailClickListener = houseDetaillistener;
		this.orderDetailClickListener = orderDetaillistener;
		reRent = context.getResources().getString(R.string.hint_to_next_rent_date);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout list_view_item = new LinearLayout(getContext());
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
		vi.inflate(resourceId, list_view_item, true);
		// Each item must be a map with the keys rentHouse, rentRecord and orderRecord; the raw
		// ArrayAdapter type leaves this to the caller.
		Map<String,Object> homeData = (Map<String,Object>) getItem(position);
		RentHouse rentHouse = (RentHouse) homeData.get("rentHouse");
		RentRecord rentRecord = (RentRecord) homeData.get("rentRecord");
		OrderRecord orderRecord = (OrderRecord) homeData.get("orderRecord");
		// Only shop/office rentals change the icon; other rent types keep the layout's default
		// image.
		if(rentHouse.getRentType() == RentTypeEnum.SHOPS_OFFICE.getValue())
		{
			ImageView imageIcon = (ImageView) list_view_item.findViewById(R.id.imageViewIcon);
			imageIcon.setImageResource(R.drawable.item_rent_shop);
		}
		TextView tvCellName = (TextView) list_view_item.findViewById(R.id.textViewCellName);
		TextView tvAddress = (TextView) list_view_item.findViewById(R.id.textViewAddress);
		TextView tvRentEndDate = (TextView) list_view_item.findViewById(R.id.textViewRentEndDate);
		TextView tvPayEndDate = (TextView) list_view_item.findViewById(R.id.textViewPayEndDate);
		TextView tvToPayEndCount = (TextView) list_view_item.findViewById(R.id.textViewCountToPayDay);
		TextView tvNext = (TextView) list_view_item.findViewById(R.id.textViewToNextOperation);
		TextView tvOrderState = (TextView) list_view_item.findViewById(R.id.textViewOrderState);

		// A house that has a contract but no cell name shows a fixed contract title and leaves the
		// address empty. Otherwise the cell name and address are shown.
		if(rentHouse.getHasContract() == 1 && StringUtil.isNullOrEmpty(rentHouse.getCellName()))
		{
			tvCellName.setText("租房合同");
		}
		else
		{
			tvCellName.setText(rentHouse.getCellName());
			tvAddress.setText(rentHouse.getAddr());
		}
		tvRentEndDate.setText(DateUtil.format(rentRecord.getRentEndDate(), "yyyy-MM-dd"));
		tvPayEndDate.setText(DateUtil.format(rentRecord.getPayMonthEnd(), "yyyy-MM-dd"));
		// A positive day count is shown with a day suffix, so 5 is shown as 5 plus that suffix.
		// Zero or a negative count shows the overdue label.
		int toPayEndDays = DateUtil.distanceDay(DateUtil.getToday(),rentRecord.getPayMonthEnd());
		if(toPayEndDays>0)
			tvToPayEndCount.setText(String.valueOf(toPayEndDays)+"天");
		else
			tvToPayEndCount.setText("已逾期 ");
		
		
		// The next-step hint appears when either distanceDay check is zero or more: rent end date
		// to paid-up date, or rent end date to today. Otherwise the field keeps its layout text.
		if(DateUtil.distanceDay(rentRecord.getRentEndDate(),rentRecord.getPayMonthEnd())>=0
				||DateUtil.distanceDay(rentRecord.getRentEndDate(),DateUtil.getToday())>=0)
			tvNext.setText(reRent);
		
		RelativeLayout relativeLayoutOrderState = (RelativeLayout) list_view_item.findViewById(R.id.relativeLayoutOrderState);
		// This gives press feedback only. Down switches to the solid background and white text;
		// move and up restore the outline background and yellow text.
		relativeLayoutOrderState.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				final int action = event.getAction();
	    		int white = v.getResources().getColor(R.color.white);
	    		int yellow = v.getResources().getColor(R.color.yellow);
	    		TextView textViewOrderState = (TextView)v.findViewById(R.id.textViewOrderState);
	    		Drawable selectorBg = v.getResources().getDrawable(R.drawable.border_yellow_soild);
				Drawable defaultBg = v.getResources().getDrawable(R.drawable.border_yellow);
	            switch (action) 
	            {
	                case MotionEvent.ACTION_DOWN:
	                	v.setBackgroundDrawable(selectorBg);
	                	textViewOrderState.setTextColor(white);
	                    break;

	                case MotionEvent.ACTION_MOVE:
	                	v.setBackgroundDrawable(defaultBg);
	                	textViewOrderState.setTextColor(yellow);
	                    break;

	                case MotionEvent.ACTION_UP:
	                	v.setBackgroundDrawable(defaultBg);
	                	textViewOrderState.setTextColor(yellow);
	                    break;
	            }
	            // Returning false leaves the event unconsumed, so the view's own click handling,
	            // and the click listeners set below, still run.
	            return false;
			}
		});

		// Both checks query through dbHelper on every getView call. If both are true, both action
		// boxes become visible and the state box stays hidden.
		boolean isAllowRePay = RentService.isAllowRePayByOrderId(dbHelper, rentRecord.getOrderId(), userId);
		if(isAllowRePay)
		{
			RelativeLayout relativeLayoutRePay = (RelativeLayout) list_view_item.findViewById(R.id.relativeLayoutRePay);
			relativeLayoutOrderState.setVisibility(View.GONE);
			relativeLayoutRePay.setVisibility(View.VISIBLE);
			// The constructor order is (orderId, isAllowReRent, isAllowRePay), so this call passes
			// re-rent false and re-pay true.
			relativeLayoutRePay.setOnClickListener(new onOrderDetailClick(orderRecord.getOrderId(),false,true));
		}
		boolean isAllowReRent = RentService.isAllowReRentByOrderId(dbHelper, rentRecord.getOrderId(), userId);
		if(isAllowReRent)
		{
			RelativeLayout relativeLayoutReRent = (RelativeLayout) list_view_item.findViewById(R.id.relativeLayoutReRent);
			relativeLayoutOrderState.setVisibility(View.GONE);
			relativeLayoutReRent.setVisibility(View.VISIBLE);
			relativeLayoutReRent.setOnClickListener(new onOrderDetailClick(orderRecord.getOrderId(),true,false));
		}
		// Only when neither action applies does the state box get its text and a click listener.
		if(!isAllowReRent && !isAllowRePay)
		{
			String strOrderState = RentService.getOrderStateDesc(orderRecord.getOrderState(), orderRecord.getCapitalState(),  orderRecord.getOwnerId(),  userId);
			tvOrderState.setText(strOrderState);
			relativeLayoutOrderState.setOnClickListener(new onOrderDetailClick(orderRecord.getOrderId(),false,false));
		}

		
		
		RelativeLayout relativeLayoutToHouseDetail = (RelativeLayout) list_view_item.findViewById(R.id.relativeLayoutToHouseDetail);
		ViewGroup.LayoutParams params = relativeLayoutToHouseDetail.getLayoutParams();
		// The width is in pixels and comes from the screen width passed to the constructor; for
		// example, 1080 gives 1040.
		params.width = screenWidth - 40;
		relativeLayoutToHouseDetail.setLayoutParams(params);
		// The house click carries the same flags computed above, so the detail screen gets the
		// same permissions this row shows.
		relativeLayoutToHouseDetail.setOnClickListener(new onHouseDetailClick(rentHouse.getHouseId(),isAllowReRent,isAllowRePay));
		return list_view_item;
	}
	private class onHouseDetailClick implements View.OnClickListener
	{
		private long houseId;
		private boolean isAllowReRent;
		private boolean isAllowRePay;
		public onHouseDetailClick(long houseId , boolean isAllowReRent , boolean isAllowRePay)
		{
			this.isAllowRePay = isAllowRePay;
			this.isAllowReRent = isAllowReRent;
			this.houseId = houseId;
		}
		@Override
		public void onClick(View v) 
		{
			houseDetailClickListener.onHouseDetailItemClick(houseId, isAllowReRent, isAllowRePay);

		}
		
	}
	/**
	 * Forwards the click to the order-detail listener. The flags are fixed when the row is built
	 * and are not checked again on click.
	 */
	private class onOrderDetailClick implements View.OnClickListener
	{
		private long orderId;
		private boolean isAllowRePay;
		private boolean isAllowReRent;
		public onOrderDetailClick(long orderId,boolean isAllowReRent,boolean isAllowRePay)
		{
			this.orderId = orderId;
			this.isAllowRePay = isAllowRePay;
			this.isAllowReRent = isAllowReRent;
		}
		@Override
		public void onClick(View v) 
		{
			orderDetailClickListener.onOrderDetailItemClick(orderId, isAllowReRent, isAllowRePay);
		}
		
	}
}
