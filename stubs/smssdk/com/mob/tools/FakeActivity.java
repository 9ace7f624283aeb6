/*
 * Stand-in for MobTools (MobTech), written for this project: the page object that receives a
 * page's result (CountryPage hands the picked country to onResult).
 */
package com.mob.tools;

import java.util.HashMap;

public class FakeActivity {

    public void onResult(HashMap<String, Object> data) {
    }
}
