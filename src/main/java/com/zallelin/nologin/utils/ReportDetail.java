/*
 * Turns heart-rate-variability results into localized report text by placing each value in a fixed
 * band and looking up the matching string resource. The hrv float and three slots of HRV_des
 * (indices 0, 1 and 3; index 2 is never read) each drive one getter, getHrvAdvice picks one
 * recommendation from combinations of the same bands, and getHrvReportTips joins all five strings.
 * Every getter needs a Context for resource lookup and an array of at least four entries.
 */
package com.zallelin.nologin.utils;

import android.content.Context;

import com.zallelin.nologin.R;

public class ReportDetail {
    /**
     * Five bands on hrv: up to 0.4, below 0.8, up to 1.5, up to 3.9, above 3.9. The float is
     * widened to double before comparing, so 0.4f (0.40000000596...) lands in the second band and
     * 3.9f in the fifth; only NaN matches no band and yields an empty string.
     */
    public static String getSympathetic(float hrv, Context mActicity){
        float LF = hrv;
        String Sympathetic="";
        if (LF<=0.4){
            Sympathetic=mActicity.getString(R.string.Sympathetic1);
        }
        else if((LF>0.4) &(LF<0.8)){
            Sympathetic=mActicity.getString(R.string.Sympathetic2);
        }
        else if ((LF>=0.8)&(LF<=1.5)){
            Sympathetic=mActicity.getString(R.string.Sympathetic3);
        }
        else if((LF>1.5) & (LF<=3.9)){
            Sympathetic=mActicity.getString(R.string.Sympathetic4);
        }
        else if(LF>3.9){
            Sympathetic=mActicity.getString(R.string.Sympathetic5);
        }
        return Sympathetic;
    }
    /**
     * Bands on HRV_des[3] in steps of 20: up to 20, 40, 60, 80, then above 80; every int lands in
     * exactly one, e.g. 41 gives Compression3.
     */
    public static String getCompression(int[] HRV_des, Context mActivity){
        String Compression="";
        if (HRV_des[3]<=20){
            Compression=mActivity.getString(R.string.Compression1);
        }
        else if((HRV_des[3]<=40)&(HRV_des[3]>20)){
            Compression=mActivity.getString(R.string.Compression2);
        }
        else if ((HRV_des[3]<=60)&(HRV_des[3]>40)){
            Compression=mActivity.getString(R.string.Compression3);
        }
        else if((HRV_des[3]<=80) & (HRV_des[3]>60)){
            Compression=mActivity.getString(R.string.Compression4);
        }
        else if(HRV_des[3]>80){
            Compression=mActivity.getString(R.string.Compression5);
        }
        return Compression ;
    }
    /**
     * Bands on HRV_des[1] at 25, 50 and 75; e.g. 50 gives body_pressure2 and 51 gives
     * body_pressure3.
     */
    public static String getBody_pressure(int[] HRV_des,Context mActicity){
        String Body_pressure="";
        if (HRV_des[1]<=25){
            Body_pressure=mActicity.getString(R.string.body_pressure1);
        }
        else if((HRV_des[1]<=50)&(HRV_des[1]>25)){
            Body_pressure=mActicity.getString(R.string.body_pressure2);
        }
        else if ((HRV_des[1]<=75)&(HRV_des[1]>50)){
            Body_pressure=mActicity.getString(R.string.body_pressure3);
        }
        else if(HRV_des[1]>75){
            Body_pressure=mActicity.getString(R.string.body_pressure4);
        }
        return Body_pressure;
    }
    /**
     * Uneven bands on HRV_des[0] at 13, 51 and 75; e.g. 13 gives mental_pressure1 and 14 gives
     * mental_pressure2.
     */
    public static String getMental_pressure(int[] HRV_des,Context mActicity){
        String Mental_pressure ="";
        if (HRV_des[0]<=13){
            Mental_pressure=mActicity.getString(R.string.mental_pressure1);
        }
        else if((HRV_des[0]<=51)&(HRV_des[0]>13)){
            Mental_pressure=mActicity.getString(R.string.mental_pressure2);
        }
        else if ((HRV_des[0]<=75)&(HRV_des[0]>51)){
            Mental_pressure=mActicity.getString(R.string.mental_pressure3);
        }
        else if(HRV_des[0]>75){
            Mental_pressure=mActicity.getString(R.string.mental_pressure4);
        }
        return Mental_pressure ;
    }
    /**
     * Tests run in priority order and the first match wins: low hrv, then HRV_des[0] up to 13,
     * then hrv above 3.9, then HRV_des[1] above 50, each split by HRV_des[3] at 60; next the
     * balanced case with HRV_des[3] in (40, 80] or above 80; anything else gets Evaluation11.
     * Example: hrv 2.0 with HRV_des {30, 20, x, 70} fails the first eight tests and gives
     * Evaluation9; with HRV_des[3] at 30 it falls to Evaluation11.
     */
    public static String getHrvAdvice(float hrv,int[] HRV_des,Context mActicity){
        String Evaluation = "";
        float LF = hrv;
        if ((LF<=0.4)&(HRV_des[3]<=60)){
            Evaluation=mActicity.getString(R.string.Evaluation1);
        }
        else if ((LF<=0.4)&(HRV_des[3]>60)){
            Evaluation=mActicity.getString(R.string.Evaluation2);
        }
        else if((HRV_des[0]<=13)&(HRV_des[3]<=60)){
            Evaluation=mActicity.getString(R.string.Evaluation3);
        }
        else if ((HRV_des[0]<=13)&(HRV_des[3]>60)){
            Evaluation=mActicity.getString(R.string.Evaluation4);
        }
        else if ((LF>3.9)&(HRV_des[3]<=60)){
            Evaluation=mActicity.getString(R.string.Evaluation5);
        }
        else if ((LF>3.9)&(HRV_des[3]>60)){
            Evaluation=mActicity.getString(R.string.Evaluation6);
        }
        else if (((HRV_des[1]>50)&(HRV_des[3]<=60))){
            Evaluation=mActicity.getString(R.string.Evaluation7);
        }
        else if (((HRV_des[1]>50)&(HRV_des[3]>60))){
            Evaluation=mActicity.getString(R.string.Evaluation8);
        }
        else if (((LF>=0.8)&(LF<=3.9)&(HRV_des[0]>13)&(HRV_des[0]<=51)&(HRV_des[1]<=50)&(HRV_des[3]<=80)&(HRV_des[3]>40))){
            Evaluation=mActicity.getString(R.string.Evaluation9);
        }
        else if (((LF>=0.8)&(LF<=3.9)&(HRV_des[0]>13)&(HRV_des[0]<=51)&(HRV_des[1]<=50) & (HRV_des[3]>80))){
            Evaluation=mActicity.getString(R.string.Evaluation10);
        }
        else{
            Evaluation=mActicity.getString(R.string.Evaluation11);
        }
        return Evaluation;
    }

    public static String getHrvReportTips(float hrv,int[] HRV_des,Context mActicity){
        // The result has the shape sympathetic,mental,body,compression;advice, with commas between
        // the four band strings and a semicolon before the advice.
        return getSympathetic(hrv,mActicity)+","+getMental_pressure(HRV_des,mActicity)
                +","+getBody_pressure(HRV_des,mActicity)+","+getCompression(HRV_des,mActicity)+";"
                +getHrvAdvice(hrv,HRV_des,mActicity);//报告提示“您的，协同性较好，压力值正常，
                //但是躯体压力的疲劳贡献较高，转氨酶（躯体压力指数）升高，建议您…，针对躯体压力较高，建议…方法，减轻躯体压力。”

    }
}
