/*
 * Input filter that limits an edit field by both UTF-8 bytes and characters: it rejects input when
 * the field is already full, and trims text that would overflow both limits to the longest prefix
 * that fits either one.
 */
package com.privinex.calendar.core;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public class ByteLengthFilter implements InputFilter {

    private int maxBytes;
    private int maxChars;
    
    final ScheduleForm owner;

    ByteLengthFilter(ScheduleForm owner, int maxBytes, int maxChars) {
    	this.owner = owner;
        this.maxBytes = maxBytes;
        this.maxChars = maxChars;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
    		Spanned dest, int dstart, int dend) {
       String srcString = source.toString();
       String destString = dest.toString();

       // 挿入する位置で分割して文字列を結合する
       String resultString = destString.substring(0, dstart) + destString.substring(dend);
       
       // resultString is the field text with the replaced range removed; -1 marks a count that
       // could not be measured, though every Java platform supports UTF-8.
       int resultBytes = -1;
       try {
       	   resultBytes = resultString.getBytes("UTF-8").length;
       } catch (UnsupportedEncodingException e) {
		  FlurryWrapper.logError("ByteLengthFilter", "filter", e);
       	  e.printStackTrace();
       }

       int srcBytes = -1;
       try {
           srcBytes = srcString.getBytes("UTF-8").length;
       } catch (UnsupportedEncodingException e) {
       		FlurryWrapper.logError("ByteLengthFilter", "filter", e);
        	e.printStackTrace();
       }

       //既に文字数がいっぱいで、バイト数もいっぱい(または不明)なら変更不可
     if(resultString.length() >= maxChars
        && (resultBytes == -1 || resultBytes >= maxBytes)){
    	 // Per the InputFilter contract, "" drops the input, null keeps it and a subsequence
    	 // replaces it.
    	 return "";
     }else if((resultBytes + srcBytes > maxBytes) && (resultString.length() + srcString.length() > maxChars)){
        //バイト数と文字数がオーバーする場合、入力された文字列を範囲内だけにする。
        for(int i = end - start; i > 0; i--){
           // Example: maxChars 5, maxBytes 6, dest "ab", source "あいうえ" (12 bytes): four characters
           // give 6 > 5 and 14 > 6, three give 5 <= 5, so "あいう" is kept.
           int endpoint = start+i;
           String output = null;
           try {
              output = srcString.substring(start, endpoint);

              //入力された文字列に含まれるcharを数え、文字数の範囲内かどうか。
              if((output.length() + resultString.length()) <= maxChars){
                 return source.subSequence(start, start + i);
              }

              //入力された文字列をバイトで数える
              if(output.getBytes("UTF-8").length + resultBytes <= maxBytes){
                 return source.subSequence(start, start + i);
              }

           } catch (UnsupportedEncodingException e) {
        	  FlurryWrapper.logError("ByteLengthFilter", "filter", e);
           	  e.printStackTrace();
           }
        }
        // Reached when no prefix fits either limit.
        return "";
     }
       // 無変換
       return null;
    }
}
