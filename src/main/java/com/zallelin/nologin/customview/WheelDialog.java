/*
 * Wraps a bottom dialog that holds two wheels, a one-item wheel showing the label and a picker
 * wheel over a string list. The selected item is drawn large and accented. The result goes to a
 * WheelConfimListener: cancel() on the cancel button, or setUserData(label, index) on confirm.
 * changeWheelData rebuilds both adapters with a new list and position.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.WheelAdapter;
import com.zallelin.nologin.wheel.widget.views.OnWheelChangedListener;
import com.zallelin.nologin.wheel.widget.views.OnWheelScrollListener;
import com.zallelin.nologin.wheel.widget.views.WheelView;

import java.util.ArrayList;

public class WheelDialog implements View.OnClickListener{
    private Button cancel,confim;
    private WheelView wheelView;
    private WheelView wheelView2;
    private Button bt_title;
    private String label;
    private TipsDialog wheelDialog;
    private Context context;
    private WheelConfimListener listener;
    private int maxsize=24;
    private int minsize=14;
    private ArrayList<String> list;
    private String value="";
    private WheelAdapter wheelAdapter;
    private int currentItem;
    private boolean isDismiss=true;
    public WheelDialog(Context context,ArrayList<String> list,String label,int current) {
        this.context=context;
        this.list=list;
        this.label=label;
        // -1 is treated as "no selection" and starts the wheel at the first item.
        currentItem=current==-1?0:current;
        wheelDialog = TipsDialog.creatBottomDialog(context, R.layout.dialog_wheel);
        cancel = (Button) wheelDialog.findViewById(R.id.button_wheel_cancel);
        cancel.setOnClickListener(this);
        confim = (Button) wheelDialog.findViewById(R.id.button_wheel_confim);
        confim.setOnClickListener(this);
        wheelView = (WheelView) wheelDialog.findViewById(R.id.wheelView1);
        wheelView2 = (WheelView) wheelDialog.findViewById(R.id.wheelView2);
        bt_title = (Button) wheelDialog.findViewById(R.id.button_title);
        initWheelData();
    }

    private void initWheelData() {
       ArrayList<String> s= new ArrayList<String>();
        s.add(label);
    	// The second wheel shows only the label text, in a one-item adapter.
    	WheelAdapter labelAdapter=new WheelAdapter(context,s, 0, maxsize, minsize);
    	wheelAdapter=new WheelAdapter(context,list, currentItem, maxsize, minsize);
    	wheelView2.setViewAdapter(labelAdapter);
    	// Both listeners read the wheelAdapter field, so after changeWheelData they restyle with
    	// the newest adapter.
    	wheelView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String curriteItemText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());  
				setTextviewSize(curriteItemText,wheelAdapter); 
			}
		});
        wheelView.setVisibleItems(7);
		wheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {		
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {			
				// changed item
				String curriteItemText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());  
				setTextviewSize(curriteItemText,wheelAdapter);     
			}
		});
        wheelView.setViewAdapter(wheelAdapter);
        wheelView.setCurrentItem(currentItem);
	}

    public void changeWheelData(String title, int item, ArrayList<String> list) {
        bt_title.setText(title);
        currentItem = item;
        this.list = list;
        initWheelData();
    }

    public void show(String title) {
        bt_title.setText(title);
        wheelDialog.show();
    }

	/**
	 * Matches items by text rather than position. Every item view whose text equals the selected
	 * text gets maxsize and the accent color, duplicates included, and all others get minsize and
	 * black.
	 */
	private void setTextviewSize(String curriteItemText, WheelAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();  
	    int size = arrayList.size();  
	    for (int i = 0; i < size; i++) {  
	        TextView textvew = (TextView) arrayList.get(i);  
	        String currentText = textvew.getText().toString();    
	        if (curriteItemText.equals(currentText)) {  
	            textvew.setTextSize(maxsize);  
	            textvew.setTextColor(Color.parseColor("#fa5528"));  
	        } else {  
	            textvew.setTextColor(Color.BLACK);  
	            textvew.setTextSize(minsize);  
	        }  
	    } 
	}

	@Override
	public void onClick(View v) {
		// setOnWheelListener must be called before either button is tapped, because both branches
		// call the listener.
		switch (v.getId()) {
		case R.id.button_wheel_cancel:
            wheelDialog.dismiss();
			listener.cancel();
			break;
		case R.id.button_wheel_confim:
            // Reports the label with the wheel's current index, an index into the list, not the
            // item text.
            listener.setUserData(label,wheelView.getCurrentItem());
            wheelDialog.dismiss();
			break;
		}
	}

	public void setOnWheelListener(WheelConfimListener confimListener){
		this.listener=confimListener;
	}
	public interface WheelConfimListener{
		void cancel();
		void setUserData(String label,int position);
	}
}
