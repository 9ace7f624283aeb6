package com.zallelin.nologin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zallelin.nologin.R;
import com.zallelin.nologin.SetPlanActivity;
import com.zallelin.nologin.SportPlanActivity;
import com.zallelin.nologin.utils.SharePrefenceUtils;

/**
 * Second page of the plan wizard: the daily goal. The three choices come from SportPlanActivity's
 * table for the plan type; the chosen index is stored under PLANGOAL. A goal typed in by the user
 * is stored under "planmore" and replaces the table goal (0 means none).
 */
public class SetPlanGoalFragment extends Fragment {

	public static final String PLANGOAL = "plangoal";
	private static final String PLANMORE = "planmore";

	private SharePrefenceUtils spUtil;
	private RadioGroup group;
	private EditText et_more;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setplan_goal, container, false);
		spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		group = (RadioGroup) view.findViewById(R.id.rg_setPlanGoal);
		et_more = (EditText) view.findViewById(R.id.et_setPlanGoal_more);
		showGoals(spUtil.getSpInteger(SetPlanActivity.PLANTYPE));
		int goal = spUtil.getSpInteger(PLANGOAL);
		if (goal >= 0 && goal < group.getChildCount()) {
			((RadioButton) group.getChildAt(goal)).setChecked(true);
		}
		int more = spUtil.getSpInteger(PLANMORE);
		if (more != 0) {
			et_more.setText(String.valueOf(more));
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				int goal = group.indexOfChild(group.findViewById(checkedId));
				if (goal < 0) {
					return;
				}
				spUtil.setSpInteger(PLANGOAL, goal);
				// A goal picked from the table replaces the typed one.
				et_more.setText("");
			}
		});
		et_more.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int more = 0;
				if (!TextUtils.isEmpty(s)) {
					more = Integer.parseInt(s.toString());
				}
				spUtil.setSpInteger(PLANMORE, more);
			}
		});
		return view;
	}

	/**
	 * Called when a plan type is chosen: shows that type's goals. A typed goal belonged to the old
	 * type, so it is cleared.
	 */
	public void updateData(int type) {
		if (group == null) {
			return;
		}
		showGoals(type);
		et_more.setText("");
	}

	private void showGoals(int type) {
		int[] goals;
		String unit;
		if (type == 0) {
			goals = SportPlanActivity.times;
			unit = getString(R.string.history_hour);
		} else if (type == 1) {
			goals = SportPlanActivity.cals;
			unit = "Kcal";
		} else if (type == 2) {
			goals = SportPlanActivity.steps;
			unit = getString(R.string.history_step);
		} else {
			goals = SportPlanActivity.distances;
			unit = "Km";
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			((RadioButton) group.getChildAt(i)).setText(getString(R.string.setPlanGoal_item, goals[i], unit));
		}
	}
}
