package com.fenrivio.utils;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class UIHelper {

	/**
	 * Its works for widget having text like Text View, Edit View. (Its get Text Of that Widgets)
	 * @param id
	 * @param ref
	 * @return String 
	 */
	public static String getText(int id,Activity ref){
		View v = ref.findViewById(id);
		String s = null; 
		if(v instanceof TextView){
			TextView tv = (TextView) v;
			s = tv.getText().toString();
		}
		else if(v instanceof EditText){
			EditText et = (EditText) v;
			s = et.getText().toString();
		}
		
		return s;
	}

	/**
	 * Its works for widget having text like Text View, Edit View. (Its get Text Of that Widgets)
	 * @param id
	 * @param ref
	 * @return String 
	 */

	public static String getText(int id,View ref) {
		View v = ref.findViewById(id);
		String s = null; 
		if(v instanceof TextView){
			TextView tv = (TextView) v;
			s = tv.getText().toString();
		}
		else if(v instanceof EditText){
			EditText et = (EditText) v;
			s = et.getText().toString();
		}
		
		return s;

	}
	
	/**
	 * Its works for Widgets Having Text Like Text View, Edit View.Button. (Its Set Text On That Widget like TextView,Edit Text)
	 * @param id
	 * @param ref
	 * @param text
	 */

	public static void setText(int id,Activity ref,String text){
		View v = ref.findViewById(id);
		if(v instanceof TextView){
			TextView tv = (TextView) v;
			tv.setText(text);
		}
		else if(v instanceof EditText){
			EditText et = (EditText) v;
			et.setText(text);
		}
	}
	
	/**
	 * Its works for Widgets Having Text Like Text View, Edit View, Button. (Its Set Text On That Widget like TextView,Edit Text)
	 * @param id
	 * @param ref
	 * @param text
	 */

	public static void setText(int id,View ref, String text) {
		View v = ref.findViewById(id);
		if(v instanceof TextView){
			TextView tv = (TextView) v;
			tv.setText(text);
		}
		else if(v instanceof EditText){
			EditText et = (EditText) v;
			et.setText(text);
		}

	}


}
