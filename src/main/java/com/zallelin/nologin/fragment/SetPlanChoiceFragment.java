package com.zallelin.nologin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zallelin.nologin.R;
import com.zallelin.nologin.SetPlanActivity;
import com.zallelin.nologin.utils.SharePrefenceUtils;

/**
 * First page of the plan wizard: the plan type (0 time, 1 calories, 2 steps, 3 distance, as
 * SportPlanActivity reads it). The choice is stored under SetPlanActivity.PLANTYPE and reported to
 * the activity, which must implement fragmentListener.
 */
public class SetPlanChoiceFragment extends Fragment {

	public interface fragmentListener {
		void setType(int type);
	}

	private SharePrefenceUtils spUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setplan_choice, container, false);
		spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		final RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_setPlanChoice);
		int type = spUtil.getSpInteger(SetPlanActivity.PLANTYPE);
		if (type >= 0 && type < group.getChildCount()) {
			((RadioButton) group.getChildAt(type)).setChecked(true);
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				int type = group.indexOfChild(group.findViewById(checkedId));
				if (type < 0) {
					return;
				}
				spUtil.setSpInteger(SetPlanActivity.PLANTYPE, type);
				((fragmentListener) getActivity()).setType(type);
			}
		});
		return view;
	}
}
