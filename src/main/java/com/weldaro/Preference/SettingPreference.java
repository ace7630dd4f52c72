/*
 * Stores the app's reading settings and a few saved values in the private SharedPreferences file
 * "SettingPre". Each setter opens an editor, writes one key and commits it at once, so a getter
 * called right after sees the new value. Each getter falls back to a fixed default when its key
 * was never written.
 */
package com.weldaro.Preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldaro.AppSt;
import com.weldaro.kog;

public class SettingPreference {
	
    Context context;
    SharedPreferences mPreference;
    
    public SettingPreference(Context context) 
    {
        this.context = context;
        // MODE_PRIVATE keeps the file to this app, and every SettingPreference built from any of
        // the app's Contexts reads and writes this same file.
        mPreference =  context.getSharedPreferences("SettingPre", Context.MODE_PRIVATE);
    }
 
    public void setMem_idx(String id){
    	
    	kog.e("KDH", "SAVE !!! ===  setMem_idx = " + id);
    	
		SharedPreferences.Editor sf = mPreference.edit();
		sf.putString ("Mem_idx", id);
		// commit writes synchronously on the calling thread, unlike apply, so the value is on disk
		// before the method returns.
		sf.commit();
    }
 
    public String getMem_idx(){
    	return mPreference.getString ("Mem_idx", "");
    }
    
    public void setFirst(boolean isFirst){
		SharedPreferences.Editor sf = mPreference.edit();
		sf.putBoolean ("isFrist", isFirst);
		sf.commit();
    }
 
    public boolean getFirst(){
    	// The key is spelled "isFrist" in both methods, and the two must stay identical. If one is
    	// renamed alone, reads miss the stored value and return the default true.
    	return mPreference.getBoolean ("isFrist", true);
    }
   
    public void setFont(int Font){
		SharedPreferences.Editor sf = mPreference.edit();
		sf.putInt ("Font", Font);
		sf.commit();
    }
 
    public int getFont(){
    	// Font, Background, bright, LineSpc and TextSize all read as 2 when never set.
    	return mPreference.getInt ("Font", 2);
    }
    
    public void setBackground(int background){
		SharedPreferences.Editor sf = mPreference.edit();
		sf.putInt ("Background", background);
		sf.commit();
    }
 
    public int getBackground(){
    	return mPreference.getInt ("Background", 2);
    }
    
    public void setBright(int bright){
		SharedPreferences.Editor sf = mPreference.edit();
		sf.putInt ("brihgt", bright);
		sf.commit();
    }
 
    public int getBright(){
    	return mPreference.getInt ("brihgt", 2);
    }
    public void setLineSpc(int LineSpc){
		SharedPreferences.Editor sf = mPreference.edit();
		sf.putInt ("LineSpc", LineSpc);
		sf.commit();
    }
 
    public int getLineSpc(){
    	return mPreference.getInt ("LineSpc", 2);
    }
    public void setTextSize(int TextSize){
		SharedPreferences.Editor sf = mPreference.edit();
		sf.putInt ("TextSize", TextSize);
		sf.commit();
    }
 
    public int getTextSize(){
    	return mPreference.getInt ("TextSize", 2);
    }
    
    public void setNote(String note){
		SharedPreferences.Editor sf = mPreference.edit();
		sf.putString ("note", note);
		sf.commit();
    }
 
    public String getNote(){
    	return mPreference.getString ("note", "");
    }
    
    public void setPos(int pos){
		SharedPreferences.Editor sf = mPreference.edit();
		sf.putInt ("pos", pos);
		sf.commit();
    }
 
    public int getPos(){
    	return mPreference.getInt ("pos", AppSt.EMPTY);
    }
    
    public void setYYMMDD(String yy){
		SharedPreferences.Editor sf = mPreference.edit();
		sf.putString ("YYMMDD", yy);
		sf.commit();
    }
 
    public String getYYMMDD(){
    	return mPreference.getString ("YYMMDD", "");
    }

	

}
