/*
 * Renders chat messages as bubbles. A message whose sender name is exactly "Android" uses the
 * right-hand layout, and every other message uses the left-hand layout.
 */
package com.ralrodor.apps.disease.dictionary.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.model.Item_Chat;

import java.util.ArrayList;

public class ChatAdapter extends ArrayAdapter<Item_Chat> {
	private Activity activity;
	private ArrayList<Item_Chat> arr;
	private int idLayout;
	/* *************************************
	 * 				CONSTRUCTOR
	 * *************************************
	 */
	public ChatAdapter(Activity activity, int idLayout, ArrayList<Item_Chat> arr) {
		super(activity, idLayout, arr);
		this.activity=activity;
		this.idLayout=idLayout;
		this.arr=arr;
	}
	private Boolean checkIcon = false;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item_Chat ic=arr.get(position);
		View vLeft = null, vRight = null;
		ViewHolder holder1,holder2;
		int left = 0, right = 0;
		
		if (ic.getName().equals("Android")){
			if(right==0){
				vRight=activity.getLayoutInflater().inflate(R.layout.item_chat_right, null);
				holder2=new ViewHolder();
				holder2.txt=(TextView) vRight.findViewById(R.id.txt_Msg);
				vRight.setTag(holder2);
			}
			else{
				holder2=(ViewHolder) vRight.getTag();
			}
			holder2.txt.setText(ic.getMsg());
			return vRight;
		}
		else{
			if(left==0){
				vLeft=activity.getLayoutInflater().inflate(R.layout.item_chat_left, null);
				holder1=new ViewHolder();
				holder1.txt=(TextView) vLeft.findViewById(R.id.txt_Msg);
				vLeft.setTag(holder1);
			}
			else{
				holder1=(ViewHolder) vLeft.getTag();
			}
			holder1.txt.setText(ic.getMsg());
			return vLeft;
		}
		
	}
	/**
	 * getView sets only txt, and img stays null.
	 */
	class ViewHolder{
		TextView txt;
		ImageView img;
	}
}
