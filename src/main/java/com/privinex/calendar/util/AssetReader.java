/*
 * Reads a text asset as UTF-8 and returns its content with every line, the last one included,
 * ending in '\n'. A null context, a null or empty name, or an IOException while opening or reading
 * all give "". The IOException is logged before falling through.
 */
package com.privinex.calendar.util;

import android.content.Context;

import com.privinex.calendar.core.FlurryWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {

    public static String readAssetText(Context context, String assetname){
        if(context != null && assetname != null && assetname.length() > 0){
            // Serves as the per-line buffer. It ends null after the loop and is never returned.
            String htmlcontent = "";
            try{
               InputStream inputfileReader = context.getResources().getAssets().open(assetname); 
               if(inputfileReader != null ){
                   try{
                   BufferedReader reader = new BufferedReader(new InputStreamReader(inputfileReader, "UTF-8"));
                   StringBuilder stringincontent = new StringBuilder();
                   while((htmlcontent = reader.readLine()) != null ){
                       stringincontent.append(htmlcontent).append('\n');
                   }
                   return stringincontent.toString();
                   } finally {
                       // Runs even when reading throws, so the asset stream is released before the
                       // catch logs the error.
                       inputfileReader.close();
                   }
               }                   
            }
            catch(IOException e){
                FlurryWrapper.logError("AssetsUtil", "geAssetFileContent", e);
                e.printStackTrace();
            }
        }
        return "";
    }
}
